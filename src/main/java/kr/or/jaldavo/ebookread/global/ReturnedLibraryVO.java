/*
 * Holds one returned-loan record as plain strings: item code, title, author, publisher,
 * publication date, EPUB serial, thumbnail URL, and the lending and return dates. Callers fill it
 * through setters and read it through getters. Nothing is validated or converted, so dates keep
 * whatever text format the caller supplies.
 */
package kr.or.jaldavo.ebookread.global;

public class ReturnedLibraryVO {

	private String goodsId;			//상품코드
	private String pdName;			//상품명
	private String author;			//작가
	private String publisher;		//출판사
	/**
	 * Kept as a raw string, like the lending and return dates below; none of them is parsed or
	 * checked for order.
	 */
	private String ebookYMD;		//출판일
	private String epubId;			//Epub시리얼번호
	private String lendingDate;	//대출일자
	private String returnedDate;	//반납일자
	private String thumbNail;		//섬네일이미지 url
	
	public String getThumbNail() {
		return thumbNail;
	}
	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getPdName() {
		return pdName;
	}
	public void setPdName(String pdName) {
		this.pdName = pdName;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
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
	
	
}
