/*
 * Downloads a JSON document over HTTP and flattens it into a list of EBooknewaudioListVO entries.
 * getEbookList accepts only a 200 response and reads the whole body as UTF-8. It parses the body
 * as an array whose elements each hold an "mdvolumelist" array, and every object in those inner
 * arrays becomes one entry filled by setData. Errors are logged, not thrown.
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

public class EbookmdaudioListJson {
	/**
	 * Blocks until the whole body has arrived. Returns null for a non-200 status, a bad URL, an
	 * I/O failure or a body that is not a JSON array, because the list is only created after the
	 * outer array parses.
	 */
	public ArrayList<EBooknewaudioListVO> getEbookList(String url) {
		InputStream is = null;
		ArrayList<EBooknewaudioListVO> newaudioList = null;
		String result = "";
		
		try{
			URL u = new URL(url);	
			HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();	
			urlConn.setDoInput(true);			//인터넷에서 가져올 것이라고 설정
			urlConn.setDoOutput(false);			//우리에게서 인터넷으로 보낼 것이 없다고 설정
			urlConn.connect();					//서버에 연결한다.
			
			if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = urlConn.getInputStream();
			}
			else{
				return null;
			}
			
			/* byte 형식으로 읽어와서 그대로 바이트 형식으로 result 를 만든다 */
			byte[] tmpContent = new byte[1024];
			// 20480 is only the starting capacity: the buffer grows as 1024-byte chunks are
			// appended, so larger bodies are still read whole.
			ByteArrayBuffer content_byte = new ByteArrayBuffer(1024 * 20);
			while(true){
				int rsize = is.read(tmpContent);
				if(rsize > -1){
					content_byte.append(tmpContent, 0, rsize);
				}
				else{
					break;
				}
			}
			result = new String(content_byte.toByteArray(), "UTF-8");
			
			try{
				JSONArray jArray = new JSONArray(result);
				newaudioList = new ArrayList<EBooknewaudioListVO>();
				for(int i = 0; i<jArray.length(); i++){
					JSONObject json_data = jArray.getJSONObject(i);
					// An element without "mdvolumelist" throws JSONException, which ends parsing
					// while keeping the entries already added.
					JSONArray jArray2 = json_data.getJSONArray("mdvolumelist");
					for(int j=0; j<jArray2.length();j++){
						EBooknewaudioListVO ebook = new EBooknewaudioListVO();
						JSONObject json_data2 = jArray2.getJSONObject(j);
						
						for(Iterator iterator = json_data2.keys(); iterator.hasNext();) {
							String key = (String) iterator.next();
							setData(ebook, key, json_data2.getString(key) );
						}
						newaudioList.add(ebook);
					}
				}
				
			}catch(JSONException e){
				Log.e("log_tag", "Error parsing data "+e.toString());
				Log.e("log_tag", "Failed data was:\n" + result);
			}
			
			
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				if(is != null){
					is.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return newaudioList;
	}
	
	/**
	 * Keys match whole and ignoring case, so "VOTITLE" sets the title; any other key is dropped.
	 */
	private void setData(EBooknewaudioListVO ebook, String key, String value) {
		if(key.equalsIgnoreCase("imageUrl")) {
			ebook.setImageUrl(value);
		} else if(key.equalsIgnoreCase("voId")) {
			ebook.setVoId(value);
		} else if(key.equalsIgnoreCase("voTitle")) {
			ebook.setVoTitle(value);
		} else if(key.equalsIgnoreCase("voWriterNm")) {
			ebook.setVoWriterNm(value);
		} else if(key.equalsIgnoreCase("voPublisherNm")) {
			ebook.setVoPublisherNm(value);
		} else if(key.equalsIgnoreCase("voPlaytime")) {
			ebook.setVoPlayTime(value);
		}
	}
	
	private JSONArray getJSonArray(String result) {
		JSONArray jArray =null;
		try {
			jArray = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jArray;
		
	}
}
