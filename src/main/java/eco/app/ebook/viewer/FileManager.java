package eco.app.ebook.viewer;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import eco.app.ebook.viewer.download.EBookDownLoadAsyncTask;
import kr.or.jaldavo.ebookread.common.Util;

/**
 * 전자책 폴더 관리: 내려받은 epub 압축 해제, 폴더 삭제.
 */
public class FileManager {

	public static boolean deleteFolder(File folder) {
		return Util.deleteFileAndDirectory(folder);
	}

	/**
	 * zip 파일을 같은 폴더 아래 &lt;이름&gt;/&lt;이름&gt;/ 에 풀고 그 이름을 돌려준다. 이름은 파일 이름(확장자 제외)과
	 * 내용의 CRC 로 만들어 책마다 다르다 (ECO 는 늘 book.epub 으로 받는다). 다 풀면 zip 파일은 지운다.
	 */
	public static String unzip(Activity activity, File zipFile, String fileName, EBookDownLoadAsyncTask task) throws Exception {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[8192];
		try (InputStream in = new FileInputStream(zipFile)) {
			for (int n; (n = in.read(buf)) > 0; ) {
				crc.update(buf, 0, n);
			}
		}
		int dot = fileName.lastIndexOf('.');
		String name = (dot > 0 ? fileName.substring(0, dot) : fileName) + "_" + Long.toHexString(crc.getValue());

		File outer = new File(zipFile.getParentFile(), name);
		if (outer.exists()) {
			deleteFolder(outer);
		}
		File root = new File(outer, name);
		String base = root.getCanonicalPath() + File.separator;
		try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				File out = new File(root, e.getName());
				if (!out.getCanonicalPath().startsWith(base)) {
					throw new IOException("zip entry outside the book folder: " + e.getName());
				}
				if (e.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					for (int n; (n = zip.read(buf)) > 0; ) {
						os.write(buf, 0, n);
					}
				}
			}
		}
		zipFile.delete();
		return name;
	}
}
