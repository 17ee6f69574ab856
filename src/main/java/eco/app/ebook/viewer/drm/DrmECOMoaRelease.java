/*
 * Decrypts MOA-protected book content with a license string and this device's id. releaseDrmByte
 * turns one encrypted file into plain bytes, and setImageWithoutDrm walks the extracted book and
 * rewrites its image files through it. The image pass expects the <name>/<name>/ layout that
 * FileManager.unzip produces, with that folder name passed in as epubFileName.
 */
package eco.app.ebook.viewer.drm;

import android.app.Activity;

import com.inn.moadrmlib.MoaDrmWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

/**
 * ECO(MOA DRM) 해제: 이 기기에 발급된 MOA 라이선스로 본문과 그림을 복호화한다.
 * 다운로드 직후에는 세 번째 값이 책 폴더 이름이고 (그림 해제), 뷰어에서는 사용자 아이디다 (본문 해제).
 */
public class DrmECOMoaRelease {

	public boolean isInitialized = false;

	private Activity activity;
	private String epubFileName;
	private String license;
	private String deviceId;

	public DrmECOMoaRelease(Activity activity, String photoPath, String epubFileName, String license) {
		this.activity = activity;
		this.epubFileName = epubFileName;
		this.license = license;
		this.deviceId = Util.getDeviceId(activity);
		// A null or blank license leaves isInitialized false, which callers can check before
		// trying to decrypt.
		isInitialized = license != null && license.trim().length() > 0;
	}

	public byte[] releaseDrmByte(String absPath) throws Exception {
		// The whole file is read into memory. A null result from the library becomes an exception
		// naming the path, so callers never receive null.
		byte[] plain = MoaDrmWrapper.moadrmDecrypt(license, deviceId, Files.readAllBytes(new File(absPath).toPath()));
		if (plain == null) {
			throw new Exception("MOA DRM release failed: " + absPath);
		}
		return plain;
	}

	public boolean setImageWithoutDrm(EBookImageDrmEcoMoaAsyncTask task) throws Exception {
		File root = new File(activity.getFilesDir().getAbsolutePath() + "/" + Util.getString(activity, R.string.sdcard_dir_name)
				+ "/" + epubFileName, epubFileName);
		if (!new File(root, "META-INF/container.xml").exists()) {
			return false;
		}
		releaseImages(root);
		return true;
	}

	private void releaseImages(File dir) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				releaseImages(f);
			} else if (f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif)$")) {
				byte[] plain = releaseDrmByte(f.getAbsolutePath());
				try (OutputStream out = new FileOutputStream(f)) {
					out.write(plain);
				}
			}
		}
	}
}
