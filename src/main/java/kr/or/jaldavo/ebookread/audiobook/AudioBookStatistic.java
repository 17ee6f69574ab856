package kr.or.jaldavo.ebookread.audiobook;

import android.app.Activity;
import android.util.Log;

import eco.app.com.util.DataNetwork;

import kr.or.jaldavo.ebookread.R;

/**
 * Sends log requests to the audiobook service. Failures are only printed and never reach the
 * caller.
 */
public class AudioBookStatistic {
	public static void insertStreamLog(Activity activity, String volumeid,
			String installmentid, String userid) {
		StringBuffer sb = new StringBuffer();
		sb.append(activity.getResources().getString(
				R.string.audiobook_service_url)
				+ "/audio/api/streamLog.php");
		try {
			// Values are appended without URL encoding, so ids must already be URL-safe.
			sb.append("?paid="
					+ activity.getResources().getString(R.string.audiobook_paid));
			sb.append("&volumeid=" + volumeid);
			sb.append("&installmentid=" + installmentid);
			sb.append("&userid=" + userid);
			Log.v("요청", sb.toString());
			Log.v("결과", new DataNetwork().getJsonStr(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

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
			Log.v("결과", new DataNetwork().getJsonStr(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same addLog.php endpoint as addLog. Only mode=del distinguishes removal.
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
			Log.v("결과", new DataNetwork().getJsonStr(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
