/*
 * Holds a file path and service URLs as mutable static strings, null until something assigns them.
 */
package kr.or.jaldavo.ebookread.common.domain;

public class Path {
	public static String FILE_PATH;
	public static String YES24_URL;
	public static String LIB_SERVICE_URL;
	public static String LIB_INFO_URL;
	public static String SERVICE_URL;
	public static String DID_INFO_URL;
	public static String OPMS_EBOOK_URL;
	public static String OPMS_JOIN_URL;
}
