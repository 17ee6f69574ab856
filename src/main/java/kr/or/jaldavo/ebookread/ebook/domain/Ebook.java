/*
 * Carries the lending data of one e-book on top of what Book supplies. The file size is kept as
 * text, the volume, lent and reserve counts as ints, and there are two flags and an introduction
 * text. Each sits behind a plain getter and setter with no checks or derived values.
 */
package kr.or.jaldavo.ebookread.ebook.domain;

import kr.or.jaldavo.ebookread.common.domain.Book;

/**
 * e-book 정보 클래스
 */
public class Ebook extends Book{
	private String fileSize;
	private int volumeCnt;
	private int lentCnt;
	private int reserveCnt;
	/**
	 * The flags are free strings; nothing here limits which values they may hold.
	 */
	private String lendingFlag;
	private String reserveFlag;
	private String bookIntrd;
	
	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	 
	public int getVolumeCnt() {
		return volumeCnt;
	}

	public void setVolumeCnt(int volumeCnt) {
		this.volumeCnt = volumeCnt;
	}

	public int getLentCnt() {
		return lentCnt;
	}

	public void setLentCnt(int lentCnt) {
		this.lentCnt = lentCnt;
	}

	public int getReserveCnt() {
		return reserveCnt;
	}

	public void setReserveCnt(int reserveCnt) {
		this.reserveCnt = reserveCnt;
	}

	public String getLendingFlag() {
		return lendingFlag;
	}

	public void setLendingFlag(String lendingFlag) {
		this.lendingFlag = lendingFlag;
	}

	public String getReserveFlag() {
		return reserveFlag;
	}

	public void setReserveFlag(String reserveFlag) {
		this.reserveFlag = reserveFlag;
	}

	public String getBookIntrd() {
		return bookIntrd;
	}

	public void setBookIntrd(String bookIntrd) {
		this.bookIntrd = bookIntrd;
	}
}
