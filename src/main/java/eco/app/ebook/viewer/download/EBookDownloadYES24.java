/*
 * Fetches a YES24 epub bound to the customer, user, epub id and this device's id. It stores the
 * file in a folder named <epubId>.epub under the app's book directory and extracts it with the IDS
 * zip helper into a subfolder named by the text before the first dot. epubFileDownload must run
 * first, because setImageWithoutDrm looks in that same subfolder, checks for
 * META-INF/container.xml and then overwrites every image file in the tree with its IDS-decrypted
 * bytes. Both methods rebuild the path through bookDir, so they must be given the same fileName.
 */
package eco.app.ebook.viewer.download;

import android.app.Activity;

import eco.app.com.util.CommonUtil;
import eco.app.ebook.viewer.drm.AndroidZipUtil4IDS;
import eco.app.ebook.viewer.drm.IDSClientDecrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;

/**
 * YES24 전자책 다운로드: Path.YES24_URL 에서 사용자와 기기에 묶인 epub 을 받아 &lt;파일명&gt;/&lt;이름&gt;/ 에 풀고,
 * 그림 파일은 IDS 로 미리 복호화해 둔다 (본문은 읽을 때 복호화한다).
 */
public class EBookDownloadYES24 {

    private Activity activity;
    private String customerId;
    private String userId;
    private String epubId;

    public EBookDownloadYES24(Activity activity, String customerId, String userId, String epubId) {
        this.activity = activity;
        this.customerId = customerId;
        this.userId = userId;
        this.epubId = epubId;
    }

    /**
     * Returns a path only and does not create it. For fileName 42.epub this is <files>/<book
     * dir>/42.epub, a folder that also holds the downloaded file of the same name.
     */
    private File bookDir(String fileName) {
        return new File(activity.getFilesDir().getAbsolutePath() + "/" + Util.getString(activity, R.string.sdcard_dir_name), fileName);
    }

    public String epubFileDownload(EBookDownLoadAsyncTask task) throws Exception {
        String fileName = epubId + ".epub";
        File dir = bookDir(fileName);
        dir.mkdirs();
        File epubFile = new File(dir, fileName);

        // Each value is URL-encoded, so ids containing & or spaces cannot break the query string.
        HttpURLConnection conn = (HttpURLConnection) new URL(Path.YES24_URL + "download.asp?customer_id=" + URLEncoder.encode(customerId, "UTF-8")
                + "&user_id=" + URLEncoder.encode(userId, "UTF-8") + "&epub_id=" + URLEncoder.encode(epubId, "UTF-8")
                + "&device_id=" + URLEncoder.encode(Util.getDeviceId(activity), "UTF-8")).openConnection();
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // A refused download removes the folder just made, so no empty book folder remains.
            // Network and write errors instead propagate as exceptions.
            Util.deleteFileAndDirectory(dir);
            return null;
        }
        try (InputStream input = conn.getInputStream(); OutputStream output = new FileOutputStream(epubFile)) {
            byte[] data = new byte[1024];
            for (int count; (count = input.read(data)) != -1; ) {
                output.write(data, 0, count);
            }
        }
        // Splitting on a literal dot keeps only the text before the first dot, so 42.epub extracts
        // into 42.epub/42/. The epub itself is deleted afterwards, and the folder name is returned
        // rather than the extracted path.
        AndroidZipUtil4IDS.decompressFile(epubFile, new File(dir, fileName.split("\\.")[0]));
        epubFile.delete();
        return fileName;
    }

    public boolean setImageWithoutDrm(EBookImageDrmYES24AsyncTask task, String fileName) throws Exception {
        File root = new File(bookDir(fileName), fileName.split("\\.")[0]);
        // container.xml marks a completed extraction. Without it there is nothing to decrypt, and
        // false tells the caller so.
        if (!new File(root, "META-INF/container.xml").exists()) {
            return false;
        }
        IDSClientDecrypt ids = new IDSClientDecrypt(activity, CommonUtil.getEbookUserId(activity), Util.getDeviceId(activity), root.getAbsolutePath());
        releaseImages(ids, root);
        return true;
    }

    private void releaseImages(IDSClientDecrypt ids, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                releaseImages(ids, f);
            } else if (f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif)$")) {
                byte[] plain = ids.getDecryptedContent("drm", f.getAbsolutePath());
                try (OutputStream out = new FileOutputStream(f)) {
                    out.write(plain);
                }
            }
        }
    }
}
