/*
 * Holds one e-book category as three plain fields: a name, an id and a count. They are set and
 * read through accessors that do no checking, so the count is 0 and the strings null until their
 * setters run.
 */
package eco.app.ebook.viewer;

/**
 * 전자책 카테고리 하나 (EBookCategoryParser가 채운다).
 */
public class EBookCategoryVO {
	private String categoryName;
	private String categoryId;
	private int categoryCount;

	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public int getCategoryCount() {
		return categoryCount;
	}
	public void setCategoryCount(int categoryCount) {
		this.categoryCount = categoryCount;
	}
}
