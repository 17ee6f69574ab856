/*
 * Stand-in for com.wiezon.android.common.util.Utils, from the NFC player vendor's common library, which no registry
 * serves: play times as text and the seek bar's percent scale (0-100).
 */
package com.wiezon.android.common.util;

public class Utils {

	/** 65000 ms gives "1:05", 3725000 ms gives "1:02:05". */
	public static String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	/** The position as a percent of the total, 0 when the total is not known yet. */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** A percent of the seek bar back to a position in ms of the total. */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
