/*
 * Reports audiobook activity to the configured service: each method builds a GET URL from the base
 * URL and partner id held in resources, appends its query values, and hands the URL to send, which
 * requests it on a new thread and logs the response. apiUrl moves a URL written for a fixed host
 * onto the configured host and partner id.
 */
package kr.or.jaldavo.ebookread.audiobook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import eco.app.com.util.DataNetwork;

import kr.or.jaldavo.ebookread.R;

public class AudioBookStatistic {
	/**
	 * Records a stream of one installment; the values are appended as given.
	 */
	public static void insertStreamLog(Activity activity, String volumeid,
			String installmentid, String userid) {
		StringBuffer sb = new StringBuffer();
		sb.append(activity.getResources().getString(
				R.string.audiobook_service_url)
				+ "/audio/api/streamLog.php");
		// Errors while building the URL are printed, not rethrown; send returns at once, so
		// network failures surface only on its thread.
		try {
			sb.append("?paid="
					+ activity.getResources().getString(R.string.audiobook_paid));
			sb.append("&volumeid=" + volumeid);
			sb.append("&installmentid=" + installmentid);
			sb.append("&userid=" + userid);
			Log.v("요청", sb.toString());
			send(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Uses the same endpoint as delLog and differs only by mode=add.
	 */
	public static void addLog(Activity activity, String volumeid,
			String userid) {
		StringBuffer sb = new StringBuffer();
		sb.append(activity.getResources().getString(
				R.string.audiobook_service_url)
				+ "/audio/api/addLog.php");
		try {
			sb.append("?paid="
					+ activity.getResources().getString(R.string.audiobook_paid));
			sb.append("&volumeid=" + volumeid);
			sb.append("&userid=" + userid);
			sb.append("&mode=add");
			Log.v("요청", sb.toString());
			send(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses addLog's endpoint with mode=del.
	 */
	public static void delLog(Activity activity, String volumeid,
			String userid) {
		StringBuffer sb = new StringBuffer();
		sb.append(activity.getResources().getString(
				R.string.audiobook_service_url)
				+ "/audio/api/addLog.php");
		try {
			sb.append("?paid="
					+ activity.getResources().getString(R.string.audiobook_paid));
			sb.append("&volumeid=" + volumeid);
			sb.append("&userid=" + userid);
			sb.append("&mode=del");
			Log.v("요청", sb.toString());
			send(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a log request on a worker thread: the callers run on the UI thread, where network I/O
	 * is refused.
	 */
	private static void send(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The response is only logged; no caller receives it.
					Log.v("결과", new DataNetwork().getJsonStr(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The vendor API address for a path the screens write under a fixed host: the host and the
	 * partner id come from the settings audiobook_service_url and audiobook_paid.
	 */
	public static String apiUrl(Context context, String url) {
		String path = url.substring(url.indexOf("/audio/api/"));
		return context.getString(R.string.audiobook_service_url)
				+ path.replaceFirst("paid=[^&]*", "paid=" + context.getString(R.string.audiobook_paid));
	}
}
