package kr.or.jaldavo.ebookread.ebook.domain;

/**
 * e-book 대분류 카테고리: 중분류의 이름과 id에 더해, 목록에서 펼쳐져 중분류를 보이는지(open)를 함께 가진다.
 */
public class EbookMainCategory extends EbookMiddleCategory {
	private String cnt;
	private boolean open = false;

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	public boolean getOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
