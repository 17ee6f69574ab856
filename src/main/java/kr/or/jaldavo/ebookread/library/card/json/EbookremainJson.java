/*
 * Requests a status over HTTP and turns the returned JSON array of flat objects into
 * EBooknewaudioListVO entries. Each entry carries only the remaining count, the download limit and
 * the return code. getEbookList accepts only a 200 response, reads the body as UTF-8 and parses
 * it. It then hands each key to setData.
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

public class EbookremainJson {

    /**
     * Returns null for a non-200 status, an I/O or URL failure, or a body that is not a JSON
     * array. If a later element is not an object, it returns the entries built before it.
     */
    public ArrayList<EBooknewaudioListVO> getEbookList(String url) {
        InputStream is = null;
		ArrayList<EBooknewaudioListVO> lEbooknewaudioListVO = null;

		String result = "";
		//인터넷 접속 하기
		try{
			URL u = new URL(url);							//URL 을 들고 와라
			HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();	//URL 연결을 연다

			urlConn.setDoInput(true);			//인터넷에서 가져올 것이라고 설정
			urlConn.setDoOutput(false);			//우리에게서 인터넷으로 보낼 것이 없다고 설정
			urlConn.connect();					//서버에 연결한다.
			
			if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = urlConn.getInputStream();
			}
			else{
				return null;
			}
			
			
			//데이터를 읽를 것이다. (byte 형식으로 읽어와 UTF-8 문자열로 만든다)
			byte[] tmpContent = new byte[1024];
			// The capacity only sets the starting size, and the buffer grows as 1024-byte chunks
			// arrive.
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
			
			//데이터를 자르는 것이다
			try{
				JSONArray jArray = new JSONArray(result);
				// One entry is added per array element, in order, even when an element has none of
				// the expected keys. For example, three elements always give three entries.
				lEbooknewaudioListVO = new ArrayList<EBooknewaudioListVO>();

				for(int i = 0; i<jArray.length(); i++){
					JSONObject json_data = jArray.getJSONObject(i);
					EBooknewaudioListVO lEbook = new EBooknewaudioListVO();

					for(Iterator iterator = json_data.keys(); iterator.hasNext();) {
				        String key = (String) iterator.next();
				        setData(lEbook, key, json_data.getString(key) );
				    }
					lEbooknewaudioListVO.add(lEbook);
				}
			}
			catch(JSONException e){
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
		return lEbooknewaudioListVO;
	}
	//해당값중 필요한 부분채워주기
	private void setData(EBooknewaudioListVO ebook, String key, String value) {
		// Matching ignores case, so "RETCODE" sets the return code, and every other key is
		// ignored.
		if(key.equalsIgnoreCase("remainvolumeCnt")) {
			ebook.setRemainvolumeCnt(value);
		} else if(key.equalsIgnoreCase("downLimit")) {
			ebook.setDownLimit(value);
		} else if(key.equalsIgnoreCase("retCode")) {
			ebook.setRetCode(value);
		}
	}
	
	//데이터를 jsonarray 로 변환시키기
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
