package com.soltaza.thechaek.v3.common;

/**
 * 이미지 경로 변환: 이미지 로더(Universal Image Loader)가 읽을 수 있는 URI로 만든다.
 */
public class ImageUtil {

	/**
	 * URL(http://, https:// 등 스킴이 있는 주소)은 그대로, 단말의 파일 경로는 file:// URI로, 없으면 ""를 준다.
	 */
	public static String getPath(String path) {
		if (path == null || path.trim().length() == 0) {
			return "";
		}
		path = path.trim();
		if (path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}
}
