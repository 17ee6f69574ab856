/*
 * Runs one request to the book service off the main thread and hands the parsed JSON map to a
 * ConnResultInf_v3 callback. A caller builds it (POST unless a method is given), adds form fields
 * with putParam, then executes it. onPreExecute shows a progress dialog shared by all instances,
 * doInBackground adds device and version fields and makes the call, and onPostExecute dismisses
 * the dialog and picks onSuccess or onError by result code. Local failures become maps with the
 * same code and message keys as server replies.
 */
package com.soltaza.thechaek.v3.addin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.wiezon.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;

/**
 * 
 * THE챕 서버 Json 통신
 * 
 */

public class JSONApiParser_v3 extends AsyncTask<String, Void, String> {
	public static String RESULT_CODE = "code";
	public static String RESULT_MSG = "message";
	String m_method;
	Context m_context;
	Map<String, String> m_param;
	Map<String, Object> m_resultMap = new HashMap<String, Object>();
	ConnResultInf_v3 m_resultInf;
	public String m_api;
	static ProgressDialog m_pDialog;
	/**
	 * The device ID is read once and reused by every later instance.
	 */
	static String m_androID;

	String TAG = JSONApiParser_v3.class.getName();

	public JSONApiParser_v3(Context _context, ConnResultInf_v3 _resultInf,
			String _api) {

		initClass(_context, _resultInf, _api, "POST");
	}

	public JSONApiParser_v3(Context _context, ConnResultInf_v3 _resultInf,
			String _api, String _method) {
		initClass(_context, _resultInf, _api, _method);
	}

	public void initClass(Context _context, ConnResultInf_v3 _resultInf,
			String _api, String _method) {

		m_api = _api;
		m_context = _context;
		m_resultInf = _resultInf;
		m_param = new HashMap<String, String>();
		if (m_androID == null)
			m_androID = Settings.Secure.getString(
					m_context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		m_method = _method;
	}

	public void putParam(String _key, String _value) {
		m_param.put(_key, _value);
	}

	protected void onPreExecute() {
		super.onPreExecute();

		try {

			// One dialog is shared by all running tasks: it is created only when none exists and
			// shown only if hidden, and display errors are ignored so the request still runs.
			if (m_pDialog == null) {
				m_pDialog = new ProgressDialog(m_context);
				m_pDialog.setMessage("네트워크 연결 중...");
				m_pDialog.setIndeterminate(true);
				m_pDialog.setCancelable(false);
			}

			if (!m_pDialog.isShowing())
				m_pDialog.show();
		} catch (Exception e1) {

		}
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>(3);

		// keySet is a live view, so the version, device and paging fields put below are also sent.
		Set<String> keys = m_param.keySet();
		String bookType = null;
		Log.d(TAG, "doInBackground Start");

		m_param.put("verName", CommonUtil.getAppVer(m_context));
		m_param.put("verCode", CommonUtil.getAppVerCode(m_context));
		m_param.put("deviceId", m_androID);

		bookType = m_param.get("bookType");

		// Paging defaults to page 1 with 200 items unless the caller set either field.
		if (!m_param.containsKey("pageUnit"))
			m_param.put("pageUnit", "200");

		if (!m_param.containsKey("pageIndex"))
			m_param.put("pageIndex", "1");

		for (String key : keys) {
			formParams.add(new BasicNameValuePair(key, m_param.get(key)));
			Log.d(TAG, "HTTP_RESULT :" + key + ":" + m_param.get(key));
		}

		// With neither mobile nor Wi-Fi connected, no request is made and code 88 is returned.
		if (!NetworkUtil_3.Is3GAvailable(m_context)
				&& !NetworkUtil_3.IsWifiAvailable(m_context)) {
			m_resultMap = new HashMap<String, Object>();
			m_resultMap.put(RESULT_CODE, "88");
			m_resultMap.put(RESULT_MSG, "네트워크에 연결되어 있지 않습니다.");
		} else {
			try {
				{
					String strUrl = "";
					if (m_api.contains("http://"))
						strUrl = m_api;
					else
						strUrl = m_context.getString(kr.or.jaldavo.ebookread.R.string.audiobook_service_url) + "/apis/" + m_api;

					Log.d(TAG, "HTTP_RESULT" + strUrl);

					if (m_method.equals("POST")) {
						m_resultMap = JSONConn_3.getJasonFromUrl(strUrl,
								(new UrlEncodedFormEntity(formParams, "UTF-8")),
								"QWxhZGRpbjpvcGVuIHNlc2FtZQ");
					} else {
						// No code in a GET reply is checked here, so 00 is set to route it to
						// onSuccess.
						m_resultMap = JSONConn_3.executeHttpGet(strUrl, null);
						m_resultMap.put(RESULT_CODE, "00");
					}

				}
			} catch (JsonParseException e) {
				m_resultMap = new HashMap<String, Object>();
				m_resultMap.put(RESULT_CODE, "88");
				m_resultMap.put(RESULT_MSG, "Data 변환 중 오류 발생");

			} catch (ClientProtocolException e) {
				m_resultMap = new HashMap<String, Object>();
				m_resultMap.put(RESULT_CODE, "99");
				m_resultMap.put(RESULT_MSG, "서버 프로토콜 오류");

			} catch (Exception e) {
				m_resultMap = new HashMap<String, Object>();
				m_resultMap.put(RESULT_CODE, "99");
				m_resultMap.put(RESULT_MSG, "서버연결 실패");
			}
		}

		// The API name, and any non-blank bookType, are added so one callback can tell which
		// request answered.
		m_resultMap.put("API", m_api);

		if (bookType != null && bookType.trim().length() > 0)
			m_resultMap.put("bookType", bookType);

		return (String) m_resultMap.get(RESULT_CODE);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			cancle();

			// Codes 00 and 10 count as success; a reply without a code gives a null result whose
			// exception is caught below, so neither callback runs.
			if (result.equals("00") || result.equals("10"))
				m_resultInf.onSuccess(m_resultMap);
			else {
				Log.e("JSONApiParser Error", m_api);
				m_resultInf.onError(m_resultMap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeDialog() {

	}

	/**
	 * The finally block clears the shared dialog even if dismiss fails, so the next onPreExecute
	 * builds a new one; one task finishing dismisses it for all tasks.
	 */
	public static void cancle() {
		try {

			synchronized (m_pDialog) {

				m_pDialog.dismiss();

				if (m_pDialog != null) {
					m_pDialog = null;
				}
			}

		} catch (Exception e) {

		} finally {
			m_pDialog = null;
		}

	}

}
