/*
 * Fetches a JSON array over HTTP, decodes it as UTF-8, and flattens the "streamContentsList" array
 * of each element into EBooknewaudioListVO items. getEbookList downloads and parses the data, then
 * passes every key/value pair of each stream entry to setData, which copies the recognised stream
 * fields onto the item.
 */
package kr.or.jaldavo.ebookread.library.card.json;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookstreamaudioListJson {
	/**
	 * Returns null on a non-200 response or on a failure before parsing. Otherwise returns one
	 * item per stream entry, in order, possibly cut short by a parse error.
	 */
	public ArrayList<EBooknewaudioListVO> getEbookList(String Url) {
		InputStream is = null;
		ArrayList<EBooknewaudioListVO> itemlist = null;
		try {
			// URL에 전송하고 결과를 받는다.
			URL url = new URL(Url);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(false);
			con.connect();

			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
			}else{
				return null;
			}

			// json 받아오기
			final int BUFFER_SIZE = 1024 ; 
			byte [] baf = new byte[BUFFER_SIZE];
			ByteArrayBuffer baos = new ByteArrayBuffer(BUFFER_SIZE * 20); 
			int read = 0;
			while ((read = is.read(baf)) > -1)
				baos.append(baf, 0, read);

			// Bytes are always decoded as UTF-8 here, whatever the response declares.
			String result = new String(baos.toByteArray(), "UTF-8");

			try {
				JSONArray list = new JSONArray(result);
				itemlist = new ArrayList<EBooknewaudioListVO>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject temp = list.getJSONObject(i);
					// Here the inner array key is "streamContentsList"; an element lacking it ends
					// parsing with a JSONException.
					JSONArray volumelist = temp.getJSONArray("streamContentsList");
					for (int j = 0; j < volumelist.length(); j++) {
						EBooknewaudioListVO item = new EBooknewaudioListVO();
						temp = volumelist.getJSONObject(j);
						Iterator it = temp.keys();
						while(it.hasNext()) {
							String str = (String) it.next();
							setData(item, str, temp.getString(str));
						}

						itemlist.add(item);
					}
				}
			} catch (JSONException e) {
				// 파싱 도중 실패하면 그때까지 읽은 항목만 돌려준다.
				Log.e("log_tag", "Error parsing data " + e.toString());
				Log.e("log_tag", "Failed data was:\n" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return itemlist;
	}

	/**
	 * Matches keys against the stream field names ignoring case and calls the matching setter;
	 * keys that match none are ignored.
	 */
	private void setData(EBooknewaudioListVO item, String key, String value) {
		if (key.equalsIgnoreCase("streamContentsList")) {
			item.setStreamContentsList(value);
		} else if (key.equalsIgnoreCase("downurl")) {
			item.setDownurl(value);
		} else if (key.equalsIgnoreCase("filesize")) {
			item.setFilesize(value);
		} else if (key.equalsIgnoreCase("installmentId")) {
			item.setInstallmentId(value);
		} else if (key.equalsIgnoreCase("intitle")) {
			item.setIntitle(value);
		} else if (key.equalsIgnoreCase("playtime")) {
			item.setPlaytime(value);
		} else if (key.equalsIgnoreCase("streamurl")) {
			item.setStreamurl(value);
		} else if (key.equalsIgnoreCase("voId")) {
			item.setVoId(value);
		}
	}

	/**
	 * Returns the parsed array, or null after printing the stack trace when result is not valid
	 * JSON array text.
	 */
	private JSONArray getJSonArray(String result) {
		JSONArray list = null;
		try {
			list = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
