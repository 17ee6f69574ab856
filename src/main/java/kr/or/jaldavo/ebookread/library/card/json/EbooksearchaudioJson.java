/*
 * Downloads a JSON array over HTTP and flattens it into a list of EBooknewaudioListVO items, one
 * for each entry of each element's "volumelist" array. Both getEbookList overloads connect, read
 * the whole body into memory, decode it, parse it, and pass every key/value pair of each volume
 * object to setData. They differ only in decoding: one uses the platform default charset, the
 * other the charset the caller names.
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

public class EbooksearchaudioJson {
	/**
	 * Returns null when the server answers with anything but HTTP 200, or when an exception is
	 * thrown before parsing starts. Returns an empty list when the top-level array is empty, and
	 * otherwise one item per volume across all elements, in array order.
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
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
			} else
				return null;

			// json 받아오기
			final int BUFFER_SIZE = 1024;
			byte [] baf = new byte[BUFFER_SIZE];
			ByteArrayBuffer baos = new ByteArrayBuffer(BUFFER_SIZE * 20);
			int read = 0;
			// read returns -1 only at end of stream, so chunks of up to 1024 bytes are appended
			// until then. A 2500-byte body arrives as 1024, 1024 and 452 bytes, which fit in the
			// buffer's starting capacity of 20480; larger bodies make it grow.
			while ((read = is.read(baf)) > -1) {
				baos.append(baf, 0, read);
			}
			// Decodes with the platform default charset, unlike the overload below.
			String result = new String(baos.toByteArray());

			try {
				JSONArray list = new JSONArray(result);
				itemlist = new ArrayList<EBooknewaudioListVO>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject temp = list.getJSONObject(i);
					// Each top-level element must hold a "volumelist" array; an element without
					// one throws JSONException and ends parsing.
					JSONArray volumelist = temp.getJSONArray("volumelist");
					for (int j = 0; j < volumelist.length(); j++) {
						EBooknewaudioListVO item = new EBooknewaudioListVO();
						temp = volumelist.getJSONObject(j);
						for (Iterator localIterator = temp.keys(); localIterator
								.hasNext();) {
							String str = (String) localIterator.next();
							// Every key of the volume object is offered to setData; keys it does
							// not recognise are dropped.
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
			// Catches network and I/O failures, including a malformed URL; itemlist stays null
			// unless parsing had already begun.
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return itemlist;
	}

	/**
	 * URL을 통해 받은 인터넷자료를 지정한 캐릭터셋으로 읽어 JSON을 파싱한 뒤 항목 목록으로 변환한다.
	 *
	 * @param Url
	 *            읽어들일 자료의 URL
	 * @param charset
	 *            자료의 출처에 따라 인코등 변환에 사용되는 캐릭터셋
	 * @return 항목 목록
	 */
	public ArrayList<EBooknewaudioListVO> getEbookList(String Url, String charset) {
		InputStream is = null;
		ArrayList<EBooknewaudioListVO> itemlist = null;
		try {
			// URL에 전송하고 결과를 받는다.
			URL url = new URL(Url);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(false);
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
			} else
				return null;

			// json 받아오기
			final int BUFFER_SIZE = 1024;
			byte baf[] = new byte[BUFFER_SIZE];
			ByteArrayBuffer baos = new ByteArrayBuffer(BUFFER_SIZE * 20);

			int read = 0;
			while ((read = is.read(baf)) > -1) {
				baos.append(baf, 0, read);
			}
			// An unsupported charset name throws here and lands in the outer catch, so the method
			// returns null.
			String result = new String(baos.toByteArray(), charset);

			try {
				JSONArray list = new JSONArray(result);
				itemlist = new ArrayList<EBooknewaudioListVO>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject temp = list.getJSONObject(i);
					JSONArray volumelist = temp.getJSONArray("volumelist");
					for (int j = 0; j < volumelist.length(); j++) {
						EBooknewaudioListVO item = new EBooknewaudioListVO();
						temp = volumelist.getJSONObject(j);
						Iterator it = temp.keys();
						while (it.hasNext()) {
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
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return itemlist;
	}

	/**
	 * Matches key against the known field names ignoring case and calls the matching setter; a key
	 * that matches none leaves item unchanged. For imageUrl, replace rewrites every ":8082:8082"
	 * to ":8082", so "…:8082:8082/a.jpg" becomes "…:8082/a.jpg".
	 */
	private void setData(EBooknewaudioListVO item, String key, String value) {
		if (key.equalsIgnoreCase("imageUrl")) {
			// 포트가 두 번 붙은 주소를 바로잡는다.
			item.setImageUrl(value.replace(":8082:8082", ":8082"));
		} else if (key.equalsIgnoreCase("rnum")) {
			item.setRnum(value);
		} else if (key.equalsIgnoreCase("voCompose")) {
			item.setVoCompose(value);
		} else if (key.equalsIgnoreCase("voId")) {
			item.setVoId(value);
		} else if (key.equalsIgnoreCase("voPlayTime")) {
			item.setVoPlayTime(value);
		} else if (key.equalsIgnoreCase("voPublisherNm")) {
			item.setVoPublisherNm(value);
		} else if (key.equalsIgnoreCase("voTitle")) {
			item.setVoTitle(value);
		} else if (key.equalsIgnoreCase("voTotalSize")) {
			item.setVoTotalSize(value);
		} else if (key.equalsIgnoreCase("voWriterNm")) {
			item.setVoWriterNm(value);
		}
	}

	/**
	 * Parses result as a JSON array, printing the stack trace and returning null when the text is
	 * not a valid array.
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
