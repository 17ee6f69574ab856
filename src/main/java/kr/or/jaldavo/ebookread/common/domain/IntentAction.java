/*
 * Defines fixed, package-qualified action strings for refreshing lent books, reserved books and
 * account data, and for enabling or disabling GPS.
 */
package kr.or.jaldavo.ebookread.common.domain;

public class IntentAction {
    public static final String LENTBOOK_REFRESH = "kr.or.jaldavo.ebookread.LENTBOOK_REFRESH";
    public static final String RESERVEDBOOK_REFRESH = "kr.or.jaldavo.ebookread.RESERVEDBOOK_REFRESH";
    public static final String GPS_ENABLE = "kr.or.jaldavo.ebookread.GPS_ENABLE";
    public static final String GPS_DISABLE = "kr.or.jaldavo.ebookread.GPS_DISABLE";
    public static final String ACCOUNT_REFRESH = "kr.or.jaldavo.ebookread.ACCOUNT_REFRESH";
}
