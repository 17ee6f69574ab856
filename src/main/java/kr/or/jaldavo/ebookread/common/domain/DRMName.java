/*
 * Names four DRM schemes as static strings that are not final, so reassignable.
 */
package kr.or.jaldavo.ebookread.common.domain;

public class DRMName {
    public static String ECO_MOA = "ECO";
    public static String OPMS = "OPMS";
    public static String OPMS_MARKANY = "OPMS_MARKANY";
    public static String YES24 = "YES24";
}
