/*
 * Stand-in for the vendor EPUB3 viewer module's parameter helper (kr.co.smartandwise.eco_epub3_module): makes a
 * viewer parameter and turns it to and from the Base64 text the app hands the viewer as EPUB_BOOK_DATA.
 */
package kr.co.smartandwise.eco_epub3_module.Util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;

public class EpubViewerParamUtil {

    public static EpubViewerParam createNewObject(String contentId, String rootPath) {
        return new EpubViewerParam(contentId, rootPath);
    }

    public static String createNewBase64FromObject(EpubViewerParam param) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(param);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static EpubViewerParam createObjectFromBase64(String base64) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.NO_WRAP)))) {
            return (EpubViewerParam) in.readObject();
        }
    }
}
