/*
 * Stand-in for com.wiezon.android.common.util.SimpleDate, from the NFC player vendor's common library, which no
 * registry serves: the current time in a date pattern.
 */
package com.wiezon.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleDate {

	/** The current time formatted with the pattern, e.g. "yyyyMMddHHmmss". */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
	}
}
