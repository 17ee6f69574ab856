/*
 * Defines one integer request code, named for barcode reading.
 */
package kr.or.jaldavo.ebookread.common.domain;

public class RequestCode {
	public final static int READ_BARCODE = 10;
}
