package kr.or.jaldavo.ebookread.ebook.domain;

/**
 * e-book 대분류 카테고리. 목록에서 펼쳐져 중분류를 보이는지(open)를 함께 가진다.
 */
public class EbookMainCategory {
	private String name;
	private String id;
	private String cnt;
	private boolean open = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
