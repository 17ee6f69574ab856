/*
 * Two process-wide static strings, named for an e-book user ID and library code.
 */
package kr.or.jaldavo.ebookread.common;

public class LogonInfo {
    public static String EBOOK_USER_ID;
    public static String EBOOK_LIBRARY_CODE;
}
