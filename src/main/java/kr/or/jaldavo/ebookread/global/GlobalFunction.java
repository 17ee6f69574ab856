/*
 * Provides static helpers used across the app: session identity, alert dialogs, HTTP client
 * factories, XML parsing into BookInfo, URL encoding, a due-date check and a device identifier.
 * The member ID and user name are kept in two places, static fields and a SharedPreferences file.
 * Parsing runs in two stages: parsingData reads the response envelope and hands each list entry to
 * parsingBook, which first rewrites it with bookCut. Every member shown is static; extending
 * Activity supplies MODE_PRIVATE and TELEPHONY_SERVICE.
 */
package kr.or.jaldavo.ebookread.global;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GlobalFunction extends Activity {
	public static ImageManager imageManager;
	/**
	 * The no-Context accessors read and write these in-memory statics, which last only as long as
	 * the process. They are never synced with the preference-backed overloads, so setting one does
	 * not update the other.
	 */
	public static String memberid="";
	public static String username="";
	public static String getMemberID()
	{
		return memberid;
	}
	public static String getMemberID(Context context)
	{
		// The Context overloads all use one private preferences file, with keys currentMemberID
		// and currentUserName, and return an empty string when nothing is stored.
		SharedPreferences pref = context.getSharedPreferences("hanbitgil.courtlibrary", MODE_PRIVATE);
		return pref.getString("currentMemberID", "");
	}
	public static String getUserName()
	{
		return username;
	}
	public static String getUserName(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("hanbitgil.courtlibrary", MODE_PRIVATE);
		return pref.getString("currentUserName", "");
		
	}	
	public static void setMemberID(String memberid)
	{
		GlobalFunction.memberid=memberid;
	}
	public static void setMemberID(Context context,String memberid)
	{
		SharedPreferences pref = context.getSharedPreferences("hanbitgil.courtlibrary", MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("currentMemberID", memberid);
		e.commit();
	}
	public static void setUserName(String username)
	{
		GlobalFunction.username=username;
	}
	public static void setUserName(Context context,String username)
	{
		SharedPreferences pref = context.getSharedPreferences("hanbitgil.courtlibrary", MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("currentUserName", username);
		e.commit();
	}
	public static void showAlert(Context cxt, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setTitle(title).setMessage(msg).setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public static void showCustomAlert(Context cxt, String title, String msg, String button) {
		CustomDialog.Builder builder = new CustomDialog.Builder(cxt);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The dialog does not block: this method returns right after show. YesNo, a static result
	 * shared by every yes/no dialog, starts at 0 and is set only when a button is tapped: 0 for
	 * the yes button, 1 for the no button. Reading it right after the call gives the previous
	 * choice.
	 */
	public static void showCustomAlert(Context cxt, String title, String msg, String yesText, String noText) {
		CustomDialog.Builder builder = new CustomDialog.Builder(cxt);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateYesNo(0);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateYesNo(1);
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	static int YesNo;

	protected static void updateYesNo(int val) {
		YesNo = val;
	}

	/**
	 * The first client exists only to supply its scheme registry and params. These are then handed
	 * to a ThreadSafeClientConnManager, so one returned client can run requests from several
	 * threads.
	 */
	public static DefaultHttpClient getThreadSafeClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		return client;
	}

	// http 연결 안될때 종료 처리
	public static DefaultHttpClient getThreadSafeClientWithTimeOut() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000); // 커넥션 타임아웃 10초
		HttpConnectionParams.setSoTimeout(params, 10000); // 소켓 타임아웃 10초
		DefaultHttpClient client = new DefaultHttpClient(params);
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params2 = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params2,
				mgr.getSchemeRegistry()), params2);
		return client;
	}

	/**
	 * Parses the response envelope. It waits for a ResultCode whose text is exactly "Y", then
	 * treats the text of each ParameterValue under a Parameter named odp.main.list as one book's
	 * XML and passes it to parsingBook. The ResultCode must come before the list, or every list
	 * entry is skipped.
	 */
	public static  ArrayList<BookInfo> parsingData(InputStream is) {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new InputStreamReader(is));
			int eventType = parser.getEventType();
			Boolean resultOk = false;
			Boolean isListCount = false;
			Boolean isList = false;			
			
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = parser.getName(); 
					if (resultOk && tagName.equals("Parameter")) {
						if (parser.getAttributeValue(null, "Name").equals("odp.main.listCount")) {
							isListCount = true;
							isList = false;
						} else if (parser.getAttributeValue(null, "Name")
								.equals("odp.main.list")) {
							isList = true;
							isListCount = false;
						}
					} else if (!tagName.equals("ParameterValue")) {
						isList = false;
						isListCount = false;
					}
				} else {
					// End tags and other non-text events reset tagName, so whitespace text after a
					// closing tag is not read as the content of that element.
					if (tagName.equals("") || eventType != XmlPullParser.TEXT)
						tagName = "";
					else if (tagName.equals("ResultCode")) {
						resultOk = parser.getText().equals("Y");
					} else if (resultOk && tagName.equals("ParameterValue")) {
						if (isListCount) {
							Integer.parseInt(parser.getText());
						} else if (isList) {
							books.add(parsingBook(parser.getText()));
						}						
					} 				
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return books;
	}
	/**
	 * Wraps the free-text fields of a book fragment in CDATA, so characters such as & or < in
	 * titles, names or introductions do not break the second parse. Only exact tag strings without
	 * attributes are matched.
	 */
	private static String bookCut(String str){
		String ret = str;
		
		// The incoming element name thumbnamil is rewritten to thumbnail here, which is what lets
		// parsingBook's thumbnail branch match.
		ret = ret.replace("<thumbnamil>", "<thumbnail><![CDATA[");
		ret = ret.replace("</thumbnamil>", "]]></thumbnail>");
		
		ret = ret.replace("<pdName>", "<pdName><![CDATA[");
		ret = ret.replace("</pdName>", "]]></pdName>");

		ret = ret.replace("<author>", "<author><![CDATA[");
		ret = ret.replace("</author>", "]]></author>");
		
		ret = ret.replace("<publisher>", "<publisher><![CDATA[");
		ret = ret.replace("</publisher>", "]]></publisher>");
		
		ret = ret.replace("<bookIntrd>", "<bookIntrd><![CDATA[");
		ret = ret.replace("</bookIntrd>", "]]></bookIntrd>");
		
		ret = ret.replace("<ebookYMD>", "<ebookYMD><![CDATA[");
		ret = ret.replace("</ebookYMD>", "]]></ebookYMD>");
		
		return ret;
	}
	/**
	 * Remembers the name of the last opened element and copies each following text event into the
	 * matching BookInfo field. END_TAG clears the name, so text between elements is dropped. CDATA
	 * sections from bookCut arrive as TEXT through next(), and parser errors propagate to
	 * parsingData's catch.
	 */
	public static BookInfo parsingBook(String xmlString) throws XmlPullParserException, IOException {
		BookInfo book=new BookInfo();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		String tagName = "";
		xpp.setInput(new StringReader(bookCut(xmlString)));
		int eventType = xpp.getEventType();
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        switch(eventType){
	            case XmlPullParser.START_DOCUMENT:
	                break;
	            case XmlPullParser.START_TAG:
	            	tagName = xpp.getName();
	                break;
	            case XmlPullParser.TEXT:
	            	if(tagName.equals(""))
	            		break;
	            	else if(tagName.equals("thumbnail")){
	            		book.set_String("thumbnail", xpp.getText());
	            	}
	            	else if(tagName.equals("goods_id")){
	            		book.set_String("goods_id", xpp.getText());
	            	}
	            	else if(tagName.equals("pdName")){
	            		book.set_String("pdName", xpp.getText());
	            	}
	            	else if(tagName.equals("author")){
	            		book.set_String("author", xpp.getText());
	            	}
	            	else if(tagName.equals("publisher")){
	            		book.set_String("publisher", xpp.getText());
	            	}
	            	else if(tagName.equals("lentCNT")){
	            		book.set_String("lentCNT", xpp.getText());
	            	}
	            	else if(tagName.equals("reserveCNT")){
	            		book.set_String("reserveCNT", xpp.getText());
	            	}
	            	else if(tagName.equals("volumeCNT")){
	            		book.set_String("volumeCNT", xpp.getText());
	            	}
	            	else if(tagName.equals("ebookYMD")){
	            		book.set_String("ebookYMD", xpp.getText());
	            	}
	            	else if(tagName.equals("bookIntrd")){
	            		book.set_String("bookIntrd", xpp.getText());
	            	}
	            	break;
	            case XmlPullParser.END_TAG:
	            	tagName = "";
	            	break;
	        }
	        eventType = xpp.next();
	    }
	    return book;
	}
	/**
	 * Turns Java's form encoding into RFC 3986 percent-encoding. For example, "a b*~" becomes
	 * "a+b*%7E" from URLEncoder, then "a%20b%2A~" after the replacements. Null is returned only if
	 * UTF-8 were unsupported.
	 */
	public static String urlencode(String param) {
		try {
			return URLEncoder.encode(param, "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	/**
	 * Returns true when the parsed due moment is at or before now; a null argument or a string the
	 * pattern cannot parse gives false. A date-only pattern parses to the start of that day in the
	 * default time zone, so the due day itself already counts as over.
	 */
	public static boolean isDueDateOver(String dueDateStr, String inputPattern) {
        if (dueDateStr == null || inputPattern == null)
            return false;
        Date dDate = null;
        try {
            dDate = new SimpleDateFormat(inputPattern).parse(dueDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dDate != null && dDate.getTime() <= System.currentTimeMillis())
            return true;
        else
            return false;
    }
	/**
	 * getDeviceId : 안드로이드 디바이스의 ID를 가져온다
	 * @param activity
	 * @return String
	 */
	public static String getDeviceId(Activity activity) {    
		String did = null;
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(TELEPHONY_SERVICE);
        String imei = tm.getDeviceId(); 
        
        // With no usable telephony ID, the loop keeps overwriting imei, so the name of the last
        // account is returned; with no accounts, the null or blank value is returned as is.
        if (imei == null ||  imei.trim().length() == 0) {
            AccountManager am = AccountManager.get(activity);
            Account[] accounts = am.getAccounts();
            for (Account account : accounts) {
                imei = account.name;
            }
        }
        did = imei;
        
        return did;
    }
}
