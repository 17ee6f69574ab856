/*
 * Static HTTP helpers on Apache HttpClient, each building a new DefaultHttpClient per call. They
 * offer a GET whose body is parsed by JSONConvert_3.jsonToMap, a GET returning the raw body text,
 * and a form POST with Accept and Authorization headers whose 200 body is parsed the same way.
 * Transport exceptions are printed and rethrown to the caller.
 */
package com.soltaza.thechaek.v3.addin;

import android.net.ParseException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class JSONConn_3 {

	static String TAG = "JSONConnector";

	public static Map<String, Object> executeHttpGet(String urlStr, HashMap<String, String> header)	throws Exception {

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(urlStr);

		// Each header entry is set on the request, replacing any earlier value with the same name.
		if (header != null && header.size() > 0) {

			for (String sKey : header.keySet()) {
				get.setHeader(sKey, header.get(sKey));
			}
		}

		HttpResponse response = null;

		try {
			response = client.execute(get);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		HttpEntity he = response.getEntity();
		String data = "";


		// A missing entity or a failed body read leaves data empty, and that empty text is still
		// handed to the parser.
		if (he != null) {

			try {
				data = EntityUtils.toString(he);
				Log.w("SNSApp", "response: " + data);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return JSONConvert_3.jsonToMap(data);
	}
	
	/**
	 * Makes the same request as the GET above, but returns the body text unparsed.
	 */
	public static String executeHttpGet(String urlStr, HashMap<String, String> header, HashMap<String, String> param)	throws Exception {
         	
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(urlStr);

		if (header != null && header.size() > 0) {

			for (String sKey : header.keySet()) {
				get.setHeader(sKey, header.get(sKey));
			}
		}

		HttpResponse response = null;

		try {
			response = client.execute(get);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		HttpEntity he = response.getEntity();
		String data = "";
		if (he != null) {

			try {
				data = EntityUtils.toString(he);
				Log.w("SNSApp", "response: " + data);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public static Map<String, Object> getJasonFromUrl(String requestUrl,	UrlEncodedFormEntity params, String authorization) throws Exception {

		Log.d(TAG, "getJasonFromUrl Start" + requestUrl);
		String jsonstr = "";

		try {


			DefaultHttpClient client = new DefaultHttpClient();

			HttpPost post = new HttpPost(requestUrl);

			post.setEntity(params);
			post.addHeader("Accept", "application/json");
			post.addHeader("Authorization", authorization);
			
			// 타임아웃 설정
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			
			// The line above limits only connection setup, to 10000 ms (10 s); no limit on reading
			// the reply is set here.
			HttpResponse response = client.execute(post);
			StatusLine status = response.getStatusLine();

			// Any status other than 200 closes the body stream to free the connection and throws
			// an IOException with the reason phrase; JSONApiParser_v3 reports that as code 99.
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				response.getEntity().getContent().close();
				throw new IOException(status.getReasonPhrase());
			}

			ByteArrayOutputStream responseBody = new ByteArrayOutputStream();

			response.getEntity().writeTo(responseBody);
			responseBody.close();

			// toString decodes the bytes with the platform default charset.
			jsonstr = responseBody.toString();
			
		} catch (Exception e) {
			throw e;
		}

		Log.d(TAG, "HTTP_RESULT URL: " + requestUrl);

		return JSONConvert_3.jsonToMap(jsonstr);

	}
}
