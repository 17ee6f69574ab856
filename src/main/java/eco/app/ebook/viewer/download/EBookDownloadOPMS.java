/*
 * Downloads an OPMS e-book over HTTP into the app's private book folder and reports up to 90
 * percent progress to the caller's task while bytes arrive. It then hands the file to
 * FileManager.unzip, which extracts it to <name>/<name>/ and deletes the archive. The returned
 * folder name is what later code opens. Null means a step failed, and in that case the downloaded
 * epub is deleted.
 */
package eco.app.ebook.viewer.download;

import android.app.Activity;
import android.net.Uri;

import eco.app.ebook.viewer.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

/**
 * OPMS(MarkAny) 전자책 다운로드: 주소의 epub 을 받아 전자책 폴더에 풀고 그 폴더 이름을 돌려준다. 실패하면 null.
 */
public class EBookDownloadOPMS {

    public String down(Activity activity, String url, EBookDownLoadAsyncTask epubDownLoadAsyncTask, String drmName) {
        File sdcardDir = new File(activity.getFilesDir().getAbsolutePath() + "/" + Util.getString(activity, R.string.sdcard_dir_name));
        if (!sdcardDir.exists()) {
            sdcardDir.mkdirs();
        }
        // The epub is named after the CID query parameter, so a URL with CID=123 writes 123.epub.
        // Without CID, every download writes to the same opms.epub.
        String cid = Uri.parse(url).getQueryParameter("CID");
        File epubFile = new File(sdcardDir, (cid == null ? "opms" : cid) + ".epub");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength returns -1 when the server sends no length, and the check below
            // then skips progress reports instead of dividing by it.
            int length = conn.getContentLength();
            try (InputStream input = conn.getInputStream(); OutputStream output = new FileOutputStream(epubFile)) {
                byte[] data = new byte[1024];
                long total = 0;
                for (int count; (count = input.read(data)) != -1; ) {
                    output.write(data, 0, count);
                    total += count;
                    if (length > 0) {
                        // The download fills 0 to 90 percent, leaving the rest for extraction:
                        // with length 2,000,000 and 1,000,000 bytes read, this reports 45. total
                        // is a long because total * 90 in int would overflow once more than about
                        // 23.8 MB had arrived.
                        epubDownLoadAsyncTask.onProgressUpdate((int) (total * 90 / length));
                    }
                }
            }
            return FileManager.unzip(activity, epubFile, epubFile.getName(), epubDownLoadAsyncTask);
        } catch (Exception e) {
            // Reached for network, write and unzip failures alike: the partly or fully downloaded
            // epub is removed and the caller gets null.
            epubFile.delete();
            return null;
        }
    }
}
