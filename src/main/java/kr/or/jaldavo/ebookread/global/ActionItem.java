package kr.or.jaldavo.ebookread.global;

/**
 * One choice of a QuickAction popup: its title, and whether it shows as selected.
 */
public class ActionItem {
	private String title;
	private boolean selected;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	boolean isSelected() {
		return selected;
	}
}
