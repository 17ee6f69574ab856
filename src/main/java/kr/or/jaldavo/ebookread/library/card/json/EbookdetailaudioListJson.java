/*
 * Downloads a JSON array over HTTP and flattens it into a list of EBookdetailaudioVO objects. Each
 * getEbookList overload reads the whole response body and decodes it, as UTF-8 or with a charset
 * the caller names. It then walks the "detailvolume" array inside every top-level object and
 * passes each key/value pair of each inner object to setData to fill one VO. Each call opens its
 * own connection and returns a new list or null, with no state kept between calls.
 */
package kr.or.jaldavo.ebookread.library.card.json;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import kr.or.jaldavo.ebookread.library.card.model.EBookdetailaudioVO;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookdetailaudioListJson {

	public EbookdetailaudioListJson() {
		
	}
	
	/**
	 * Returns null if the URL is malformed, the connection fails or the status is not 200. If the
	 * JSON text cannot be parsed at all, data is still null and null is returned.
	 */
	public ArrayList<EBookdetailaudioVO> getEbookList(String string_url){
		InputStream is = null;
		String result = "";
		JSONArray jArray = null;
		ArrayList<EBookdetailaudioVO> data = null;
		URL url;

		try {
			url = new URL(string_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.connect();
			int responseCode = conn.getResponseCode();
			// Returning here leaves is null, so the finally block has no stream to close.
			if( responseCode != HttpURLConnection.HTTP_OK ) {
				return null;
			}
			is = conn.getInputStream();
			byte[] buffer = new byte[1024];
	        // 20480 is only the starting capacity, and the buffer grows as chunks are appended.
	        ByteArrayBuffer baf = new ByteArrayBuffer(20480);
	        int current = 0;
	        // All bytes are collected before decoding, so a multi-byte UTF-8 character split
	        // across two 1024-byte reads still decodes correctly.
	        while ((current = is.read(buffer)) > -1) {
	              baf.append(buffer, 0, current);
	        }
	        
	        result = new String(baf.toByteArray(), "UTF-8");

	        try{
	        	// Parsing data          
	        	jArray = new JSONArray(result);
	        	// The list is created only after the top-level array parses, so a later
	        	// JSONException returns the VOs added so far instead of null.
	        	data = new ArrayList<EBookdetailaudioVO>(); 
	        	JSONObject json_data=null;
	        	for(int i=0;i < jArray.length();i++){
	        		json_data = jArray.getJSONObject(i);
	        		// Throws JSONException if an element has no "detailvolume" array, which stops
	        		// parsing of all later elements. For example, with three top-level objects
	        		// where the second lacks the key, the list holds only the first object's
	        		// volumes.
	        		JSONArray jsonArray = json_data.getJSONArray("detailvolume"); 
	        		for (int j = 0; j < jsonArray.length(); ++j) {
	        			EBookdetailaudioVO vo = new EBookdetailaudioVO(); 
	        			JSONObject jsonObject = jsonArray.getJSONObject(j);  
	        			Iterator<String> iter = jsonObject.keys();
	        			while (iter.hasNext()) { 
	        				String key = iter.next(); 
	        				// getString also returns numbers and booleans as their text, so every
	        				// VO field is filled with a string.
	        				String value = jsonObject.getString(key); 
	        				
	        				setData(vo, key, value);
	        			}
	        			// One VO is added per inner object, and keys that setData does not match
	        			// are dropped.
	        			data.add(vo);  
	        		}
	        	}
	        } catch(JSONException e){
	        	Log.e("log_tag", "Error parsing data "+e.toString());
	        	Log.e("log_tag", "Failed data was:\n" + result);
	        }
        }
        catch (Exception e) {
            // IOException and other failures end up here, and the method returns whatever data
            // held at that point.
            e.printStackTrace(); 
        }
        finally{
        	try{
        		if (is!=null) {
        			is.close(); 
				}
        		
        	}catch(IOException e){
        		e.printStackTrace(); 
        	}
        }
        return data;
	}
	
	/**
	 * Same flow as the UTF-8 overload, except that enc selects the charset used to decode the
	 * body.
	 */
	public ArrayList<EBookdetailaudioVO> getEbookList(String string_url, String enc){
		InputStream is = null;
		String result = "";
		JSONArray jArray = null;
		ArrayList<EBookdetailaudioVO> data = null;
		URL url;

		try {
			url = new URL(string_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.connect();
			int responseCode = conn.getResponseCode();
			if( responseCode != HttpURLConnection.HTTP_OK ) {
				return null;
			}
			is = conn.getInputStream();
			byte[] buffer = new byte[1024];
	        ByteArrayBuffer baf = new ByteArrayBuffer(20480);
	        int current = 0;
	        while ((current = is.read(buffer)) > -1) {
	              baf.append(buffer, 0, current);
	        }
	        
	        // An unknown charset name throws UnsupportedEncodingException before data is created,
	        // so this overload then returns null.
	        result = new String(baf.toByteArray(), enc);

	        try{
	        	// Parsing data          
	        	jArray = new JSONArray(result);
	        	data = new ArrayList<EBookdetailaudioVO>(); 
	        	
	        	JSONObject json_data=null;
	        	for(int i=0;i < jArray.length();i++){
	        		json_data= jArray.getJSONObject(i); 
	        		JSONArray jsonArray = json_data.getJSONArray("detailvolume");
	        		for (int j = 0; j < jsonArray.length(); ++j) {
	        			EBookdetailaudioVO vo = new EBookdetailaudioVO(); 
	        			JSONObject jsonObject = jsonArray.getJSONObject(j);  
	        			Iterator<String> iter = jsonObject.keys();
	        			while (iter.hasNext()) { 
	        				String key = iter.next(); 
	        				String value = jsonObject.getString(key); 
	        				
	        				setData(vo, key, value);
	        			}
	        			data.add(vo);  
	        		}
	        	}
	        } catch(JSONException e){
	        	Log.e("log_tag", "Error parsing data "+e.toString());
	        	Log.e("log_tag", "Failed data was:\n" + result);
	        }
        }
        catch (Exception e) {
            e.printStackTrace(); 
        }
        finally{
        	try{
        		if (is!=null) {
        			is.close(); 
				}
        		
        	}catch(IOException e){
        		e.printStackTrace(); 
        	}
        }
        return data;
	}
	
	/**
	 * Keys are matched regardless of case, so "VOID" and "voId" both set the same field, and a key
	 * that matches nothing leaves vo unchanged.
	 */
	private void setData(EBookdetailaudioVO vo, String key, String value) {
		if (key.equalsIgnoreCase("detailvolume")) {
			vo.setDetailvolume(value);
		} else if (key.equalsIgnoreCase("imageUrl")) {
			vo.setImageUrl(value);
		} else if (key.equalsIgnoreCase("isHold")) {
			vo.setIsHold(value);
		} else if (key.equalsIgnoreCase("lvTypeUrl")) {
			vo.setLvTypeUrl(value);
		} else if (key.equalsIgnoreCase("previewUrl")) {
			vo.setPreviewUrl(value);
		} else if (key.equalsIgnoreCase("voCompose")) {
			vo.setVoCompose(value);
		} else if (key.equalsIgnoreCase("voId")) {
			vo.setVoId(value);
		} else if (key.equalsIgnoreCase("voPlayTime")) {
			vo.setVoPlayTime(value);
		} else if (key.equalsIgnoreCase("voPreview")) {
			vo.setVoPreview(value);
		} else if (key.equalsIgnoreCase("voPublisherNm")) {
			vo.setVoPublisherNm(value);
		} else if (key.equalsIgnoreCase("voTitle")) {
			vo.setVoTitle(value);
		} else if (key.equalsIgnoreCase("voTotalSize")) {
			vo.setVoTotalSize(value);
		} else if (key.equalsIgnoreCase("voTotalStory")) {
			vo.setVoTotalStory(value);
		} else if (key.equalsIgnoreCase("voWriterNm")) {
			vo.setVoWriterNm(value);
		}
	}
	
	/**
	 * Parses its argument directly as JSON text rather than fetching it, and returns null when the
	 * text is not a valid JSON array.
	 */
	@SuppressWarnings("unused")
	private JSONArray getJSonArray(String url) {
		JSONArray jArray = null;
		try{
			// Parsing data
			jArray = new JSONArray(url);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		
		return jArray;
	}
}
