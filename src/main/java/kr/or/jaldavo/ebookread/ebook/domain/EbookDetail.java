/*
 * Adds detail-page data to an Ebook: a page number, an author introduction and index text, held as
 * unchecked mutable properties alongside every inherited Ebook and Book field.
 */
package kr.or.jaldavo.ebookread.ebook.domain;

/**
 * e-book 상세정보 클래스
 */
public class EbookDetail extends Ebook{
	private int page;
	private String authorIntrd;
	private String indexInfo;
	
	public int getPage() {
		return page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public String getAuthorIntrd() {
		return authorIntrd;
	}
	
	public void setAuthorIntrd(String authorIntrd) {
		this.authorIntrd = authorIntrd;
	}
	
	public String getIndexInfo() {
		return indexInfo;
	}
	
	public void setIndexInfo(String indexInfo) {
		this.indexInfo = indexInfo;
	}
}
