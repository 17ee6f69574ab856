package kr.or.jaldavo.ebookread.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.domain.Book;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.global.MyProgressDialog;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Util {
	private static MyProgressDialog sDialog = null;

	/**
	 * 웹서비스를 요청한다. {@code params}가 비어 있을 경우 매개변수 없이 요청한다.
	 * 
	 * @param act
	 *            호출하는 Activity
	 * @param method
	 *            요청할 함수명
	 * @param params
	 *            매개변수 목록
	 * @param handler
	 *            응답 처리를 담당할 핸들러
	 * @param uiWorker
	 *            UI Thread에서 실행될 작업
	 */
	public static void requestWebservice(final Activity act, final String method,
			final List<WebParam> params, final ResponseHandler<Document> handler,
			final Runnable uiWorker) {

		final Runnable reqProcess = new Runnable() {

			@Override
			public void run() {
				AndroidHttpClient client = null;
				HttpGet httpget = null;
				try {
					String param = "";
					if (params != null && !params.isEmpty()) {
						param = "?";
						for (WebParam p : params) {
							if (p != null) {
								if (p.getName() != null && p.getValue() != null) {
									param += URLEncoder.encode(p.getName()) + "=";
									param += URLEncoder.encode(p.getValue()) + "&";
								}
							}
						}
						param = param.substring(0, param.length() - 1);
					}

					client = AndroidHttpClient.newInstance("imla_ebook");
					client.getParams().setParameter("http.protocol.expect-continue", false);
					client.getParams().setParameter("http.connection.timeout", 60000);
					client.getParams().setParameter("http.socket.timeout", 60000);
					httpget = new HttpGet(Path.SERVICE_URL + method + param);
					Log.d("IMLA", "URL : " + httpget.getURI().toString());

					client.execute(httpget, handler);
				} catch (MalformedURLException e) {
					Log.e("IMLA", "requestWebservice Malformed : " + e.getMessage());
				} catch (HttpHostConnectException e) {
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Util.dismissDialog();
							Toast.makeText(act, "서버와 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
						}
					});
					Log.e("IMLA", "Can't connect to server!");
				} catch (Exception e) {
					Log.e("IMLA", "requestWebservice Exception : " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (client != null) {
						try {
							client.getConnectionManager().shutdown();
							client.close();
						} catch (NullPointerException e) {
						}
					}
				}

				if (uiWorker != null)
					act.runOnUiThread(uiWorker);
			}
		};

		Thread reqThread = new Thread(reqProcess);
		reqThread.start();
	}

	/**
	 * 문자열로부터 Document객체를 생성한다.
	 * 
	 * @param src
	 *            xml형태를 가져야 한다
	 * @return 성공시, 문자열로부터 만들어진 Document<br/>
	 *         실패시, null
	 */
	public static Document makeXmlDocument(String src) {
		Document doc = null;
		
		src = Util.refineXml(src);
		ByteArrayInputStream is;
		try {
			is = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(is);

		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return doc;
	}

	/**
	 * 스트림으로부터 Document객체를 생성한다.
	 * 
	 * @param is
	 *            {@code InputStream} 객체로서, xml형태를 가져야 한다.
	 * @return 성공시, 문자열로부터 만들어진 Document<br/>
	 *         실패시, null
	 */
	public static Document makeXmlDocument(InputStream is) {
		InputStreamReader r = new InputStreamReader(is);
		char[] temp = new char[1024];
		int readCount = 0;
		String xml = "";
		try {
			while ((readCount = r.read(temp, 0, 1024)) != -1) {
				xml += String.valueOf(temp).substring(0, readCount);
			}
		} catch (IOException e) {
		}

		return makeXmlDocument(xml);
	}

	/**
	 * xml형태의 문서에서 태그사이의 값을 반환한다.
	 * 
	 * @param xml
	 *            xml형태를 가져야 한다.
	 * @param tagName
	 *            값을 가져오려는 XML 태그명
	 * @return 태그사이에 있는 문자열
	 */
	public static String getValueFromXmlString(String xml, String tagName) {
		int start = xml.indexOf("<" + tagName + ">") + tagName.length() + 2;
		int end = xml.indexOf("</" + tagName + ">");

		if (start == tagName.length() + 1 || end == -1)
			return "";
		else
			return xml.substring(start, end);
	}

	/**
	 * xml형태의 문서에서 태그사이의 값을 정수로 반환한다.
	 * 
	 * @param xml
	 *            xml형태를 가져야 한다.
	 * @param tagName
	 *            값을 가져오려는 XML 태그명
	 * @return 태그사이에 있는 정수, 실패시 -1
	 */
	public static int getIntValueFromXmlString(String xml, String tagName) {
		String value = getValueFromXmlString(xml, tagName);
		int out = -1;

		if (value.equals("")) {
			out = -1;
		} else {
			try {
				out = Integer.valueOf(value);
			} catch (Exception e) {
				out = -1;
			}
		}

		return out;
	}

	/**
	 * 문자열에서 탭, 캐리지리턴, 줄바꿈 문자를 제거한다.
	 * 
	 * @param tagged
	 *            처리할 문자열
	 * @return 위 조건으로 처리한 문자열
	 */
	private static String refineXml(String tagged) {
		return tagged.replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "");
	}

	/**
	 * 다른 프래그먼팅권 Activity나 Fragment를 시작한다.
	 * 
	 * @param act
	 *            Fragment Manager를 들고 있는 Activity
	 * @param contaniner
	 *            Fragment를 붙일 ViewGroup의 ID
	 * @param frag
	 *            해당 Fragment
	 */
	public static void startFragment(FragmentActivity act, int contaniner, Fragment frag) {
		FragmentTransaction trans = act.getSupportFragmentManager().beginTransaction();

		if (!frag.isAdded())
			trans = trans.add(contaniner, frag, null).setTransition(
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		trans.addToBackStack(frag.getClass().getName());
		trans.commit();
	}

	/**
	 * 해당 Fragment를 삭제한다.
	 * 
	 * @param act
	 *            Fragment Manager를 들고 있는 Activity
	 * @param frag
	 *            해당 Fragment
	 */
	public static void removeFragment(FragmentActivity act, Fragment frag) {
		FragmentTransaction trans = act.getSupportFragmentManager().beginTransaction();

		if (frag.isAdded())
			trans = trans.remove(frag);

		trans.commit();
	}

	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	/**
	 * 인자로 받은 Activity에 BackButton을 추가한다.
	 * 
	 * @param act
	 *            BackButton을 적용할 Activity
	 * @param btn
	 *            해당 Activity 재료가 되는 View
	 */
	public static void enableBackButtonForActivity(final Activity act, final View btn) {
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
	}

	/**
	 * 인자로 받은 Fragment에 BackButton을 추가한다.
	 * 
	 * @param act
	 *            Fragment Manager를 들고 있는 Activity
	 * @param frag
	 *            BackButton을 적용할 Fragment
	 * @param btn
	 *            해당 Activity 재료가 되는 View
	 */
	public static void enableBackButtonForFragment(final FragmentActivity act,
			final Fragment frag, final View btn) {
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction trans = act.getSupportFragmentManager()
						.beginTransaction();
				if (frag.isAdded())
					trans.remove(frag).commit();
			}
		});
	}

	/**
	 * 해당 이미지뷰에 커버이미지를 넣어준다.
	 * 
	 * @param act
	 *            메인스레드에서 실행될 수 있는 Activity 객체
	 * @param iv
	 *            커버 이미지를 넣고자 하는 ImageView 객체
	 * @param url
	 *            커버 이미지의 URL
	 */
	public static void setCoverImage(final Activity act, final ImageView iv, final String url) {
		iv.setImageResource(R.drawable.bookcover_default);
		Thread loader = new Thread() {
			private Activity activity = act;
			private ImageView imageView = iv;
			private String src = url;

			@Override
			public void run() {
				// 다운로드는 백그라운드 스레드에서 수행한다.
				Util.downloadBookCoverImage(activity, src);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						imageView.setImageDrawable(Util.getBookCoverImage(activity, src));
					}
				});
			}
		};
		loader.start();
	}

	/*
	 * 저장된 커버이미지를 반환한다. 커버이미지가 없을 경우, 기본 이미지를 반환한다. (UI 스레드에서 불리므로 다운로드하지 않는다.)
	 */
	private static Drawable getBookCoverImage(Context context, String imgUrl) {
		ImageView iv = new ImageView(context);
		iv.setImageURI(Uri.parse(Path.FILE_PATH + imgUrlToFilename(imgUrl)));
		if (iv.getDrawable() == null)
			iv.setImageResource(R.drawable.bookcover_default);
		return iv.getDrawable();
	}

	/*
	 * 처리1 : 서버로부터 커버이미지를 다운로드한다. 다운로드를 성공하면 해당 파일을 저장한다.
	 */
	private static void downloadBookCoverImage(Context context, String imgUrl) {
		File img = new File(Path.FILE_PATH + imgUrlToFilename(imgUrl));
		if (!img.exists()) {
			try {
				URL url = new URL(imgUrl);
				InputStream is = url.openConnection().getInputStream();
				OutputStream os = context.openFileOutput(
						Util.imgUrlToFilename(imgUrl), Context.MODE_PRIVATE);
				byte[] buf = new byte[1024 * 10];
				int readCount = 0;
				while ((readCount = is.read(buf)) != -1) {
					os.write(buf, 0, readCount);
				}
				os.flush();
				os.close();
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 이미지 URL에서 마지막 '/' 뒤의 파일명을 추출한다.
	 * 
	 * @param url
	 * @return 파일명
	 */
	private static String imgUrlToFilename(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static String readOneLine(Context c, int id) {
		InputStream is = c.getResources().openRawResource(id);
		InputStreamReader r = new InputStreamReader(is);
		BufferedReader rl = new BufferedReader(r);

		try {
			return rl.readLine();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				rl.close();
			} catch (IOException e) {
			}
		}
	}

	public static void setBook(String bookXml, Book book) {
		book.setThumbNail(getValueFromXmlString(bookXml, "thumbnail"));
		book.setGoodsId(getValueFromXmlString(bookXml, "goods_id"));
		book.setPdName(getValueFromXmlString(bookXml, "pdName"));
		book.setAuthor(getValueFromXmlString(bookXml, "author"));
		book.setPublisher(getValueFromXmlString(bookXml, "publisher"));
		book.setEbookYMD(getValueFromXmlString(bookXml, "ebookYMD"));
	}

	public static void setNewBook(String bookXml, BookInfoForm book) {
		book.setThumbNail(getValueFromXmlString(bookXml, "thumbnail"));
		book.setGoodsId(getValueFromXmlString(bookXml, "goods_id"));
		book.setPdName(getValueFromXmlString(bookXml, "pdName"));
		book.setAuthor(getValueFromXmlString(bookXml, "author"));
		book.setPublisher(getValueFromXmlString(bookXml, "publisher"));
		book.setEbookYMD(getValueFromXmlString(bookXml, "ebookYMD"));
	}

	public static void setDialog(Context comtext) {
		sDialog = new MyProgressDialog(comtext);
	}

	public static void showDialog() {
		if (sDialog != null)
			sDialog.show();
	}

	public static void dismissDialog() {
		if (sDialog != null)
			sDialog.dismiss();
	}

	public static MyProgressDialog getDialog() {
		return sDialog;
	}

	//안드로이드 버전별 안드로이드ID 가져오는 방법
	//29이상 android id,
	public static String getDeviceId(Activity act) {
		String androidId = "";
		if(Build.VERSION.SDK_INT >= 29) {
			androidId = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
			String serial = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
			return new UUID(androidId.hashCode(), serial.hashCode()).toString().replaceAll("-", "");
		} else {
			final TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial;
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
			return new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32 | tmSerial.hashCode())).toString().replaceAll("-", "");
		}
	}

	public static boolean deleteFileAndDirectory(File file){ 
	    // 디렉토리 안에 있는 파일들을 삭제 한다 
	    if (file.isDirectory()) { 
	        File[] files = file.listFiles(); 
	        for (int i=0; i<files.length; i++) { 
	            boolean result = deleteFileAndDirectory(files[i]); 
	            if (!result) return false; 
	        } 
	    } 
	    // 파일 또는 빈 디렉토리를 삭제 한다. 성공하면 true가 리턴됨 
	    return file.delete(); 
	} 
}
