/*
 * Gives each tab a fixed string tag: library, multimedia, ebook, shelf, QR code and settings.
 */
package kr.or.jaldavo.ebookread.common.domain;

public class TabTag {
    public static final String LIBRARY = "libraryTab";
    public static final String MULTIMEDIA = "multimediaTab";
    public static final String EBOOK = "ebookTab";
    public static final String MYSHELF = "myshelfTab";
    public static final String QRCODE = "qrcodeTab";
    public static final String SETTING = "settingTab";
}
