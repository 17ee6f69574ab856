/*
 * Holds the catalogue, lending and file details of one e-book or audiobook entry as a mutable bean
 * that callers fill through setters and read back through getters. Every instance field has a
 * getter and setter, and most of them only copy the value. Two accessors transform data:
 * setPlayTime rewrites slashes as colons, and getPublishData can replace the stored date the first
 * time it is read. Several fields hold similar data under different spellings. They are stored
 * independently, so writing one never changes the other.
 */
package kr.or.jaldavo.ebookread.audiobook.form;

import eco.app.com.util.CommonUtil;

public class BookInfoForm {
	/**
	 * Starts as "". The setter accepts any string, so nothing here checks it against BOOK or
	 * AUDIO.
	 */
	private String bookDivision="";
	private String bookKey="";
	private String bookImage = "";
	private String goodsId = "";
	/**
	 * Separate from ebookYMD below even though the names differ only in case. getEbookYmd and
	 * getEbookYMD read different fields, so setting one leaves the other at "".
	 */
	private String ebookYmd = "";
	/**
	 * Distinct from bookIntro further down. This one starts as "", while bookIntro starts as null.
	 */
	private String bookIntrd = "";
	private String title = "";
	private String author = "";
	private String publisher = "";
	/**
	 * Read through getPublishData, which may overwrite this field, so the value a caller set is
	 * not always the value it gets back.
	 */
	private String publishData = "";
	/**
	 * The counts are kept as text and the setters do no parsing, so non-numeric input is stored as
	 * given.
	 */
	private String hasCount = "";
	private String loanCount = "";
	private String reserveCount = "";
	private String comcode = "";

	private String loanDate="";			//대출일
	private String remainderDay=""; 	//남은 연체일(대출기간)
	private String returnDate="";		//반납일(연체일)
	private String reg_date = "";
	//오디오북
	private String thumbNail=""; 		//thumbnail
	
	private String pdName="";
	
	//epub ebook
	private String ebookYMD="";
	private String epubId="";
	private String lendingIdx="";
	/**
	 * Independent of lending_date, lentDate and loanDate. Each has its own accessor pair, and none
	 * is copied into another.
	 */
	private String lendingDate = "";
	private String returnedDate = "";
	private String lendingExpiredDate = "";
	private String lendingDueDate = "";
	private String extendingCount = "";
	
	//epub 파일명
	private String epubFileName = "";
	/**
	 * The only int field, starting at 0. It is stored without a range check, so a negative count
	 * is kept as is.
	 */
	private int fileCount = 0;
	/**
	 * Exposed as the bean property "downloaded" through isDownloaded() and setDownloaded(),
	 * because the field name already carries the "is" prefix.
	 */
	private boolean isDownloaded = false;
	
	//license
	private String firstLicense = "";
	private String moaLicense = "";
	
	private String page = ""; 		//페이지 수(콘텐츠 양)
	
	private String playTime = ""; 	//전체 재생시간
	
	/**
	 * These underscore-named fields parallel lendingDate, lendingExpiredDate, extendingCount and
	 * opmsLibcode but are separate storage. A value written through one spelling is not seen
	 * through the other.
	 */
	private String lending_date = "";
	private String lending_expired_date = "";
	private String extending_count = "";
	private String opms_lib_cd = "";
	
	private String drmName = "";
	private String opmsLibcode = "";
	
	//reserve
	private String reserveDate = "";
	
	private String lentDueDate = "";
	private String lentDate = "";
	
	//도서 구분
	public static final String BOOK = "book";
	public static final String AUDIO = "audio";
	
	/**
	 * 도서관 상세 정보
	 */
	private boolean lendingFlag;
	/**
	 * Like lendingFlag, this is a primitive with no initializer, so it reads false until set.
	 */
	private boolean reserveFlag;
	/**
	 * bookIntro, bookIndex and aboutAuthor have no initializer, so their getters return null until
	 * set, unlike the other string fields, which start as "".
	 */
	private String bookIntro; 		//도서 소개
	private String bookIndex; 		//도서 목차
	private String aboutAuthor; 	//저자 소개
	
	public String getLending_date() {
		return lending_date;
	}
	public void setLending_date(String lending_date) {
		this.lending_date = lending_date;
	}
	public String getLending_expired_date() {
		return lending_expired_date;
	}
	public void setLending_expired_date(String lending_expired_date) {
		this.lending_expired_date = lending_expired_date;
	}
	public String getExtending_count() {
		return extending_count;
	}
	public void setExtending_count(String extending_count) {
		this.extending_count = extending_count;
	}
	public String getOpms_lib_cd() {
		return opms_lib_cd;
	}
	public void setOpms_lib_cd(String opms_lib_cd) {
		this.opms_lib_cd = opms_lib_cd;
	}
	public String getDrmName() {
		return drmName;
	}
	public void setDrmName(String drmName) {
		this.drmName = drmName;
	}
	public String getOpmsLibcode() {
		return opmsLibcode;
	}
	public void setOpmsLibcode(String opmsLibcode) {
		this.opmsLibcode = opmsLibcode;
	}
	public String getReserveDate() {
		return reserveDate;
	}
	public void setReserveDate(String reserveDate) {
		this.reserveDate = reserveDate;
	}
	public String getLentDueDate() {
		return lentDueDate;
	}
	public void setLentDueDate(String lentDueDate) {
		this.lentDueDate = lentDueDate;
	}
	public String getLentDate() {
		return lentDate;
	}
	public void setLentDate(String lentDate) {
		this.lentDate = lentDate;
	}
	public String getBookDivision() {
		return bookDivision;
	}
	public void setBookDivision(String bookDivision) {
		this.bookDivision = bookDivision;
	}
	public String getReg_date() {
		return reg_date;
	}
	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		// Every "/" becomes ":"; for example, "01/25/30" is stored as "01:25:30". A null argument
		// throws NullPointerException before the field changes.
		this.playTime = playTime.replaceAll("/", ":");
	}
	public String getThumbNail() {
		return thumbNail;
	}
	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}
	public String getPdName() {
		return pdName;
	}
	public void setPdName(String pdName) {
		this.pdName = pdName;
	}
	public String getEbookYMD() {
		return ebookYMD;
	}
	public void setEbookYMD(String ebookYMD) {
		this.ebookYMD = ebookYMD;
	}
	public String getEpubId() {
		return epubId;
	}
	public void setEpubId(String epubId) {
		this.epubId = epubId;
	}
	public String getLendingIdx() {
		return lendingIdx;
	}
	public void setLendingIdx(String lendingIdx) {
		this.lendingIdx = lendingIdx;
	}
	public String getLendingDate() {
		return lendingDate;
	}
	public void setLendingDate(String lendingDate) {
		this.lendingDate = lendingDate;
	}
	public String getReturnedDate() {
		return returnedDate;
	}
	public void setReturnedDate(String returnedDate) {
		this.returnedDate = returnedDate;
	}
	public String getLendingExpiredDate() {
		return lendingExpiredDate;
	}
	public void setLendingExpiredDate(String lendingExpiredDate) {
		this.lendingExpiredDate = lendingExpiredDate;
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
	public String getReturnDate() {
		return returnDate;
	}
	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}
	public String getLoanDate() {
		return loanDate;
	}
	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}
	public String getRemainderDay() {
		return remainderDay;
	}
	public void setRemainderDay(String remainderDay) {
		this.remainderDay = remainderDay;
	}
	public String getBookKey() {
		return bookKey;
	}
	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}
	public String getPublishData() {
		// A null value is returned unchanged.
		if(null!=publishData){
			// Only a value of exactly eight characters goes to CommonUtil.setDateFormat. A value
			// of any other length, such as a six-character one, is returned as stored.
			if(8==publishData.length()){
				// The converted value overwrites the field, so this getter has a side effect.
				// After the first such read, the text originally set through setPublishData is
				// gone.
				publishData = CommonUtil.setDateFormat("-", publishData);
			}
		}
		return publishData;
	}
	public void setPublishData(String publishData) {
		this.publishData = publishData;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	
	public boolean isLendingFlag() {
		return lendingFlag;
	}
	public void setLendingFlag(boolean lendingFlag) {
		this.lendingFlag = lendingFlag;
	}
	public boolean isReserveFlag() {
		return reserveFlag;
	}
	public void setReserveFlag(boolean reserveFlag) {
		this.reserveFlag = reserveFlag;
	}
	
	/**
	 * @return the bookIntro
	 */
	public String getBookIntro() {
		return bookIntro;
	}
	/**
	 * @param bookIntro the bookIntro to set
	 */
	public void setBookIntro(String bookIntro) {
		this.bookIntro = bookIntro;
	}
	/**
	 * @return the bookIndex
	 */
	public String getBookIndex() {
		return bookIndex;
	}
	/**
	 * @param bookIndex the bookIndex to set
	 */
	public void setBookIndex(String bookIndex) {
		this.bookIndex = bookIndex;
	}
	/**
	 * @return the aboutAuthor
	 */
	public String getAboutAuthor() {
		return aboutAuthor;
	}
	/**
	 * @param aboutAuthor the aboutAuthor to set
	 */
	public void setAboutAuthor(String aboutAuthor) {
		this.aboutAuthor = aboutAuthor;
	}
	public String getBookImage() {
		return bookImage;
	}
	public void setBookImage(String bookImage) {
		this.bookImage = bookImage;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getEbookYmd() {
		return ebookYmd;
	}
	public void setEbookYmd(String ebookYmd) {
		this.ebookYmd = ebookYmd;
	}
	public String getBookIntrd() {
		return bookIntrd;
	}
	public void setBookIntrd(String bookIntrd) {
		this.bookIntrd = bookIntrd;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		// Each read unescapes "&lt;" and "&gt;" and stores the result back in the field. Other
		// entities such as "&amp;" are left as they are. author is never null here, because it
		// starts as "" and setAuthor throws before storing a null.
		author = author.replaceAll("&lt;", "<");
		author = author.replaceAll("&gt;", ">");
		return author;
	}
	public void setAuthor(String author) {
		this.author = author.replaceAll("&lt;", "<");
		this.author = this.author.replaceAll("&gt;", ">");
		// the raw value is kept; getAuthor() unescapes it when read
		this.author = author;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getHasCount() {
		return hasCount;
	}
	public void setHasCount(String hasCount) {
		this.hasCount = hasCount;
	}
	public String getLoanCount() {
		return loanCount;
	}
	public void setLoanCount(String loanCount) {
		this.loanCount = loanCount;
	}
	public String getReserveCount() {
		return reserveCount;
	}
	public void setReserveCount(String reserveCount) {
		this.reserveCount = reserveCount;
	}
	public String getComcode() {
		return comcode;
	}
	public void setComcode(String comcode) {
		this.comcode = comcode;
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
