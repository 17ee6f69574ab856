/*
 * Supplies a single constant tag string for log calls.
 */
package kr.or.jaldavo.ebookread.common.domain;

public class LoggingTag {
    public static final String TAG = "IMLA";
}
