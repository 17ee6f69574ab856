package eco.app.com.util;

import com.soltaza.thechaek.v3.addin.JSONConn_3;

/**
 * 서버에서 문자열(JSON/XML/텍스트) 응답을 받아오는 클래스: an HTTP GET whose reply body is returned as text.
 */
public class DataNetwork {

	public String getJsonStr(String url) throws Exception {
		return JSONConn_3.executeHttpGet(url, null, null);
	}
}
