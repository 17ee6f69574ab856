package eco.app.com.util;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.AudioBookMenuDownLoadPopupActivity;

/**
 * Downloads one audiobook part into the app's audiobook folder (files/<audiobook_file_path>),
 * reporting the percentage to the download task, and stops when the task's stop flag is cleared.
 */
public class FileDownLoad {

	/** Returns the absolute path of the downloaded file. */
	public String down(Activity activity, String url, String fileName,
			AudioBookMenuDownLoadPopupActivity.DownloadAsyncTask task) throws IOException {
		File dir = new File(activity.getFilesDir(), activity.getResources().getString(R.string.audiobook_file_path));
		dir.mkdirs();
		File file = new File(dir, fileName);

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("download failed: " + con.getResponseCode() + " " + url);
		}
		int length = con.getContentLength();
		InputStream in = con.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (!task.getEnterflag()) {
					throw new IOException("download stopped");
				}
				out.write(buf, 0, n);
				total += n;
				if (length > 0) {
					task.onProgressUpdate((int) (total * 100 / length));
				}
			}
		} finally {
			out.close();
			in.close();
		}
		return file.getAbsolutePath();
	}
}
