/*
 * Stand-in for com.wiezon.android.common.util.CommonUtil, from the NFC player vendor's common library, which no
 * registry serves: reads values of the server's JSON maps and the DB's rows as text, and the app's version.
 */
package com.wiezon.android.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Map;

public class CommonUtil {

	/** The value as text (numbers from the DB or JSON too), or "" when absent. */
	public static String getString(Map<String, Object> map, String key) {
		return getString(map, key, "");
	}

	/** The value as text, or def when the map has no value for the key. */
	public static String getString(Map<String, Object> map, String key, String def) {
		Object value = map == null ? null : map.get(key);
		return value == null ? def : String.valueOf(value);
	}

	public static String getAppVer(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getAppVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
