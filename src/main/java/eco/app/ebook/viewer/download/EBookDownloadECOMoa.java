/*
 * Fetches an ECO MOA protected epub. The DRM library turns the given value into a download URL,
 * the file is streamed into app storage as book.epub, a license tied to the device id is
 * requested, and the file is unzipped through FileManager. Call down before getLicenseInfo, which
 * returns the license from a successful request or null. down returns null if any of these steps
 * throws.
 */
package eco.app.ebook.viewer.download;

import android.app.Activity;

import com.inn.moadrmlib.MoaDrmJni;
import com.inn.moadrmlib.MoaDrmWrapper;

import eco.app.ebook.viewer.FileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

public class EBookDownloadECOMoa {

    /**
     * Assigned only when the license request returns 0.
     */
    private String toStoreLicence = null;

    public String down(Activity activity, String url, EBookDownLoadAsyncTask epubDownLoadAsyncTask, String drmName) {

        // The fixed name means each download replaces the previous book.epub, which is deleted
        // first below.
        String epubFileName = "book.epub";

        String sdcardDir = activity.getFilesDir().getAbsolutePath() + "/" + Util.getString(activity, R.string.sdcard_dir_name);
        File sdcardDirFile = new File(sdcardDir);

        // mkdir creates only the last directory level.
        if (!sdcardDirFile.exists()) {
            sdcardDirFile.mkdir();
        }

        File epubFile = new File(sdcardDir, epubFileName);
        if (epubFile.exists()) {
            epubFile.delete();
        }

        try {

            //=========================
            String sDownUrl = "";
            long _DrmResult = 0;

            // A result of 0 means success, and only then is the download URL read from a second
            // call.
            _DrmResult = MoaDrmWrapper.moadrmProcess(url);
            if (_DrmResult == 0) {
                MoaDrmWrapper.getMoadrmProcessResultRtn getMoadrmProcessResultRtn = new MoaDrmWrapper.getMoadrmProcessResultRtn();
                _DrmResult = MoaDrmWrapper.getMoadrmProcessResult(getMoadrmProcessResultRtn);
                sDownUrl = getMoadrmProcessResultRtn.DOWN_URL;
            }

            // Without a URL the download is skipped, but the license request and unzip still run.
            if (_DrmResult == 0 && sDownUrl != null && !sDownUrl.equals("")) {

                URL downloadUrl = new URL(sDownUrl);
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();
                // The content length scales progress into 0 to 80; for example, 512 of 1024 bytes
                // sends 40.
                int lengthOfFile = connection.getContentLength();

                // A second stream is opened from the URL, so the connection above supplies only
                // the length.
                InputStream input = new BufferedInputStream(downloadUrl.openStream());
                OutputStream output = new FileOutputStream(sdcardDir + "/" + epubFileName);
                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    output.write(data, 0, count);
                    epubDownLoadAsyncTask.onProgressUpdate((int) (total * 80 / lengthOfFile));
                }
                output.flush();
                output.close();
                input.close();
            }
            //=========================

            // 디바이스 ID로 MOADRM 라이선스 요청
            MoaDrmJni.moadrmLicenseRtn arrLicense = new MoaDrmJni.moadrmLicenseRtn();

            // A result of 0 means success, and the license bytes are then turned into a string.
            long result = MoaDrmWrapper.moadrmLicense(Util.getDeviceId(activity), arrLicense);

            if (result == 0) {
                toStoreLicence = new String(arrLicense.arrLicense);
            }

        } catch (Exception e) {
            return null;
        }

        try {
            // The task is passed in for progress updates, and unzip's return value replaces the
            // file name.
            epubFileName = FileManager.unzip(activity, epubFile, epubFileName, epubDownLoadAsyncTask);
        } catch (Exception e) {
            return null;
        }
        return epubFileName;
    }

    /**
     * Returns null until down has obtained a license.
     */
    public String getLicenseInfo() {
        return toStoreLicence;
    }
}
