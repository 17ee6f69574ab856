/*
 * Adds to Book the two dates a returned-book history row shows, the lent date and the returned
 * date, both kept as unparsed strings.
 */
package kr.or.jaldavo.ebookread.myshelf.domain;

import kr.or.jaldavo.ebookread.common.domain.Book;

public class ReturnedBook extends Book {
	private String lentDate;
	private String returnedDate;
	
	public String getLentDate() {
		return lentDate;
	}
	public void setLentDate(String lentDate) {
		this.lentDate = lentDate;
	}
	public String getReturnedDate() {
		return returnedDate;
	}
	public void setReturnedDate(String returnedDate) {
		this.returnedDate = returnedDate;
	}
}
