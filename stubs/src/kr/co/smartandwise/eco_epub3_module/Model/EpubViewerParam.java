/*
 * Stand-in for the vendor EPUB3 viewer module's viewer parameter (kr.co.smartandwise.eco_epub3_module), which no
 * registry serves: the book's content id, its unpacked root folder and the spine item last read.
 */
package kr.co.smartandwise.eco_epub3_module.Model;

import java.io.Serializable;

public class EpubViewerParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String contentId;
    private final String bookRootPath;
    private String lastIdref;

    public EpubViewerParam(String contentId, String bookRootPath) {
        this.contentId = contentId;
        this.bookRootPath = bookRootPath;
    }

    public String getContentId() {
        return contentId;
    }

    public String getBookRootPath() {
        return bookRootPath;
    }

    public String getLastIdref() {
        return lastIdref;
    }

    public void setLastIdref(String lastIdref) {
        this.lastIdref = lastIdref;
    }
}
