/*
 * Adds to Book the two dates a reservation row shows, the reservation date and the expected
 * lending date, both kept as unparsed strings.
 */
package kr.or.jaldavo.ebookread.myshelf.domain;

import kr.or.jaldavo.ebookread.common.domain.Book;

public class ReservedBook extends Book {
	private String reserveDate;
	private String lentDueDate;
	
	public String getReserveDate() {
		return reserveDate;
	}
	public void setReserveDate(String reserveDate) {
		this.reserveDate = reserveDate;
	}
	public String getLentDueDate() {
		return lentDueDate;
	}
	public void setLentDueDate(String lentDueDate) {
		this.lentDueDate = lentDueDate;
	}
	
}
