/*
 * Holds the fields of one lent book on top of the shared Book data, as plain getter and setter
 * pairs with no checks or logic between them. Every field is text except fileCount and the
 * isDownloaded flag, so dates and the extension count come in and go out unparsed.
 */
package kr.or.jaldavo.ebookread.myshelf.domain;

import kr.or.jaldavo.ebookread.common.domain.Book;

public class LentBook extends Book {
	private String epubId;
	private String drmName;
	private String returnedDate;
	private String lendingDate;
	private String lendingDueDate;
	/**
	 * The extension count is kept as a String, so the caller must parse it before any comparison
	 * or increment.
	 */
	private String extendingCount;
	private String epubFileName;
	private String opmsLibcode;
	/**
	 * Starts at 0 until it is set.
	 */
	private int fileCount;
	/**
	 * Stays false until setDownloaded(true) is called. The getter and setter follow the bean
	 * naming for booleans, isDownloaded and setDownloaded.
	 */
	private boolean isDownloaded;
	private String firstLicense;
	private String moaLicense;
	
	public String getEpubId() {
		return epubId;
	}
	public void setEpubId(String epubId) {
		this.epubId = epubId;
	}
	public String getDrmName() {
		return drmName;
	}
	public void setDrmName(String drmName) {
		this.drmName = drmName;
	}
	/**
	 * This returnedDate is a separate field from the one of the same name in ReturnedBook.
	 */
	public String getReturnedDate() {
		return returnedDate;
	}
	public void setReturnedDate(String returnedDate) {
		this.returnedDate = returnedDate;
	}
	public String getLendingDate() {
		return lendingDate;
	}
	public void setLendingDate(String lendingDate) {
		this.lendingDate = lendingDate;
	}
	public String getLendingDueDate() {
		return lendingDueDate;
	}
	public void setLendingDueDate(String lendingDueDate) {
		this.lendingDueDate = lendingDueDate;
	}
	public String getExtendingCount() {
		return extendingCount;
	}
	public void setExtendingCount(String extendingCount) {
		this.extendingCount = extendingCount;
	}
	public String getEpubFileName() {
		return epubFileName;
	}
	public void setEpubFileName(String epubFileName) {
		this.epubFileName = epubFileName;
	}
	public String getOpmsLibcode() {
		return opmsLibcode;
	}
	public void setOpmsLibcode(String opmsLibcode) {
		this.opmsLibcode = opmsLibcode;
	}
	public int getFileCount() {
		return fileCount;
	}
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
	public boolean isDownloaded() {
		return isDownloaded;
	}
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	public String getFirstLicense() {
		return firstLicense;
	}
	public void setFirstLicense(String firstLicense) {
		this.firstLicense = firstLicense;
	}
	public String getMoaLicense() {
		return moaLicense;
	}
	public void setMoaLicense(String moaLicense) {
		this.moaLicense = moaLicense;
	}
}
