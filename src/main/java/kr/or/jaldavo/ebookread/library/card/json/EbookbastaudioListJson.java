/*
 * Fetches a JSON array over HTTP and turns it into a list of EBooknewaudioListVO. Each top-level
 * element holds a "bestvolumelist" array, and each object in that array becomes one value object.
 * setData copies the fields, and the voId text sets the content flag. getEbookList returns null
 * when the response is not 200, when the connection or read throws, or when the body is not a JSON
 * array. After a later parsing error it returns the items collected so far.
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

public class EbookbastaudioListJson {
	public ArrayList<EBooknewaudioListVO> getEbookList(String uri)
	{
		InputStream is = null;
		String body = null;
		ArrayList<EBooknewaudioListVO> bestaudioList = null;

		try{
			URL url = new URL(uri);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(false);
			urlConn.connect();

			int responseCode = urlConn.getResponseCode();
			// Any status other than 200 returns null, because the list has not been created yet.
			if(responseCode != HttpURLConnection.HTTP_OK) {
				return bestaudioList;
			} else {
				is = urlConn.getInputStream();
			}

			byte[] data = new byte[1024];
			// 20480 bytes is only the starting capacity; the buffer grows as each 1024-byte chunk
			// is appended.
			ByteArrayBuffer buffer = new ByteArrayBuffer(20480);	
			while(true) {
				int readLength = is.read(data);
				if(readLength == -1) { 
					break;
				}
				else {
					buffer.append(data, 0, readLength);
				}
			} 
			
			// The body bytes are always decoded as UTF-8.
			body = new String(buffer.toByteArray(), "UTF-8");


			JSONArray bestLists = null;

			try {
				bestLists =  new JSONArray(body); //Json 파싱시작
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				Log.e("log_tag", "Failed data was:\n" + body);
				// A malformed body gives null, while a well-formed empty array gives an empty
				// list.
				return null;
			}

			int i = 0;
			JSONObject jsonData = null;
			bestaudioList = new ArrayList<EBooknewaudioListVO>();

			try{
			while(i < bestLists.length()) {
				JSONObject jsonObject = bestLists.getJSONObject(i);
				// A missing "bestvolumelist" key throws JSONException, which ends parsing and
				// keeps the items already added.
				JSONArray volumeList = jsonObject.getJSONArray("bestvolumelist");
				for(int j = 0; j < volumeList.length(); j++) {
					EBooknewaudioListVO value = new EBooknewaudioListVO();
					jsonData = volumeList.getJSONObject(j);
					Iterator keys = jsonData.keys();
					while (keys.hasNext()) {
					      String key = (String) keys.next();
					      final String fieldValue = jsonData.getString(key);
					      setData(value, key, fieldValue);
					}
					String voId = value.getVoId();
					// Both checks search the whole voId case-insensitively; if it contains both
					// "cs" and "ic", the flag ends as false because the "ic" check runs last.
					if(voId.matches("(?i).*cs.*")){
						//set cs type
						value.setIsContent(true);
					}

					if(voId.matches("(?i).*ic.*")){
						//set ic type
						value.setIsContent(false);
					}

					bestaudioList.add(value);
				}
				i++;
			}
					
			}catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				Log.e("log_tag", "Failed data was:\n" + body);
			}
		}catch(Exception e) {
			// Exceptions here are only printed, and the list is returned as it stands, or null if
			// it was never created.
			e.printStackTrace();
		}finally{
			// The stream is closed on every path, including the early returns inside the try.
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bestaudioList;
	}

	/**
	 * Keys match case-insensitively; "voWriter" is stored through setVoWriterNm, and any other
	 * unlisted key is ignored.
	 */
	private void setData(EBooknewaudioListVO out, String key, String data){
		if(key.equalsIgnoreCase("imageUrl")) {
			out.setImageUrl(data);
			return;
		}
		if(key.equalsIgnoreCase("voId")) {
			out.setVoId(data);
			return;
		}
		if(key.equalsIgnoreCase("voTitle")) {
			out.setVoTitle(data);
			return;
		}

		if(key.equalsIgnoreCase("voWriter")) {
			out.setVoWriterNm(data);
			return;
		}
		
		if(key.equalsIgnoreCase("voPublisherNm")) {
			out.setVoPublisherNm(data);
			return;
		}
		
		if(key.equalsIgnoreCase("voPlaytime")) {
			out.setVoPlayTime(data);
			return;
		}
	}

	/**
	 * Parses the text as a JSON array and returns null, after printing the trace, when it is
	 * malformed.
	 */
	private JSONArray getJSonArray(String data){
		JSONArray rtnObj = null;
		try {
			rtnObj = new JSONArray(data);
		} catch (JSONException e) {
			rtnObj = null;
			e.printStackTrace();
		}
		return rtnObj;
	}


}
