/*
 * Holds a middle-level e-book category's name and id; EbookMainCategory extends it with a count
 * and an open flag.
 */
package kr.or.jaldavo.ebookread.ebook.domain;

/**
 * e-book 중분류 카테고리
 */
public class EbookMiddleCategory {
	private String name;
	private String id;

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
}
