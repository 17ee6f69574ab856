/*
 * Holds remainvolumeCnt, downLimit and retCode as Strings with plain accessors; the counts stay
 * text, so comparing them requires parsing first.
 */
package kr.or.jaldavo.ebookread.library.card.model;

public class EBookremainaudioListVO {
	private String remainvolumeCnt;
	private String downLimit;
	private String retCode;
	
	public String getRemainvolumeCnt() {
		return remainvolumeCnt;
	}
	public void setRemainvolumeCnt(String remainvolumeCnt) {
		this.remainvolumeCnt = remainvolumeCnt;
	}
	public String getDownLimit() {
		return downLimit;
	}
	public void setDownLimit(String downLimit) {
		this.downLimit = downLimit;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	
	
}
