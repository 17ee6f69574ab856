/*
 * Downloads a category listing, decodes it as UTF-8 JSON and flattens it. Every row of every
 * object's categorylist array becomes one EBookcategoryaudioVO, which gets the object's retCode
 * copied onto it and each known key mapped through setData.
 */
package kr.or.jaldavo.ebookread.library.card.json;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import kr.or.jaldavo.ebookread.library.card.model.EBookcategoryaudioVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 오디오북 카테고리 목록 (listCategory): a JSON array of objects, each with its retCode and a "categorylist" of
 * category rows; one EBookcategoryaudioVO per row.
 */
public class EbookcategoryaudioJson {
	/**
	 * Returns null if the status is not 200 or the request fails; on a parse error, the rows read so far.
	 */
	public ArrayList<EBookcategoryaudioVO> getEbookList(String Url) {
		// Stays null when the request fails before parsing, so null means no usable reply while an
		// empty list means an empty one.
		ArrayList<EBookcategoryaudioVO> itemlist = null;
		String result = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(Url).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = con.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read;
			while ((read = is.read(buf)) > -1) {
				baos.write(buf, 0, read);
			}
			is.close();
			// Decoding only after all bytes are collected keeps multi-byte Korean characters
			// intact even when one is split across two reads.
			result = baos.toString("UTF-8");

			JSONArray list = new JSONArray(result);
			itemlist = new ArrayList<EBookcategoryaudioVO>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject temp = list.getJSONObject(i);
				// An object without categorylist throws here and ends the parse; the rows added
				// before it are still returned.
				JSONArray categorylist = temp.getJSONArray("categorylist");
				for (int j = 0; j < categorylist.length(); j++) {
					EBookcategoryaudioVO item = new EBookcategoryaudioVO();
					// Set before the row's own keys are read, so a retCode inside the row
					// overrides the outer one.
					item.setRetCode(temp.optString("retCode", null));
					JSONObject row = categorylist.getJSONObject(j);
					for (Iterator<String> it = row.keys(); it.hasNext();) {
						String key = it.next();
						setData(item, key, row.getString(key));
					}
					itemlist.add(item);
				}
			}
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString() + "\n" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemlist;
	}

	/**
	 * Keys match case-insensitively, and a key not listed here is ignored.
	 */
	private void setData(EBookcategoryaudioVO item, String key, String value) {
		if (key.equalsIgnoreCase("retCode")) {
			item.setRetCode(value);
		} else if (key.equalsIgnoreCase("caDepth")) {
			item.setCaDepth(value);
		} else if (key.equalsIgnoreCase("caHighLight")) {
			item.setCaHighLight(value);
		} else if (key.equalsIgnoreCase("caIndex")) {
			item.setCaIndex(value);
		} else if (key.equalsIgnoreCase("caName")) {
			item.setCaName(value);
		} else if (key.equalsIgnoreCase("caOnePlus")) {
			item.setCaOnePlus(value);
		} else if (key.equalsIgnoreCase("caParent")) {
			item.setCaParent(value);
		} else if (key.equalsIgnoreCase("caSeq")) {
			item.setCaSeq(value);
		} else if (key.equalsIgnoreCase("categoryCnt")) {
			item.setCategoryCnt(value);
		}
	}
}
