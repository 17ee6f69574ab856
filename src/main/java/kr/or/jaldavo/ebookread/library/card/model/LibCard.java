/*
 * Holds a library member card's data as nine String fields with plain getters and setters, each
 * described by the comment that follows it on the same line.
 */
package kr.or.jaldavo.ebookread.library.card.model;

/**
 * 회원증 VO
 */
public class LibCard {
	/**
	 * The card image is held as a String here, and nothing in this class decodes it.
	 */
	private String libCardImage;/** 회원증 바코드 이미지 */
	private String userName;/** 사용자 이름 */
	private String userNo;/** 사용자 번호 */
	/**
	 * The counts and the late fee are text, so callers must parse them before any arithmetic, and
	 * every field is null until it is set.
	 */
	private String loanCount;/** 대출현황 */
	private String reserveCount;/** 예약현황 */
	private String myState;/** 내정보 */
	private String possibleLoanCount;/** 연체되지 않은 자료실의 대출가능한 권수 */
	private String lateFee;/** 연체료 */
	private String libName;/** 도서관 이름 */
	
	public String getLibCardImage() {
		return libCardImage;
	}
	public void setLibCardImage(String libCardImage) {
		this.libCardImage = libCardImage;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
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
	public String getMyState() {
		return myState;
	}
	public void setMyState(String myState) {
		this.myState = myState;
	}
	public String getPossibleLoanCount() {
		return possibleLoanCount;
	}
	public void setPossibleLoanCount(String possibleLoanCount) {
		this.possibleLoanCount = possibleLoanCount;
	}
	public String getLateFee() {
		return lateFee;
	}
	public void setLateFee(String lateFee) {
		this.lateFee = lateFee;
	}
	public String getLibName() {
		return libName;
	}
	public void setLibName(String libName) {
		this.libName = libName;
	}
}
