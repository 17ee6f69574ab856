/*
 * Static helpers for an Android app: looking up drawables by name, reading a cached location,
 * fetching and decoding images, deriving device identifiers, showing dialogs, and storing login,
 * push and sound settings in private SharedPreferences files. Each preference getter reads the
 * same file and key its setter commits, so it returns the last saved value or a fixed default.
 * Date helpers cut fixed-width strings ("yyyyMMdd" or "yyyy-MM-dd") by character position and
 * rebuild them through Calendar. getCalculation formats its result through the Date overload of
 * getNumberByPattern. The image download and the version lookup do synchronous network reads on
 * the calling thread, and setEbookUserId also updates a static field on LogonInfo.
 */
package eco.app.com.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Has no fields; all lasting state lives in SharedPreferences files or in the static LogonInfo
 * field.
 */
public class CommonUtil {

	/**
	 * drawable 리소스의 이미지를 이름으로 가져오는 메소드
	 * @param strName
	 * @return 리소스가 없을 경우 null
	 */
	public static Drawable getImageDrawable(Activity activity, String strName) {
		
		int iIconResId = 0;
		Resources res  = activity.getResources();
		
		// getIdentifier returns 0 when the app's package has no drawable with this name, which is
		// the case that makes the method return null.
		iIconResId = res.getIdentifier(strName, "drawable", activity.getPackageName());
		
		if ( 0 != iIconResId ) {
			return res.getDrawable(iIconResId);
		}		
		
		return null;
	}
	
	
	public static double roundToOneDecimal(double degree) {
		// The pattern keeps at most one fractional digit and drops a trailing zero, using
		// DecimalFormat's default HALF_EVEN rounding; for example 23.46 formats as "23.5" and 23.0
		// as "23".
		DecimalFormat df = new DecimalFormat("###.#");
		String msg = df.format(degree);

		// Parsing the formatted text back gives the rounded value as a double again.
		return Double.parseDouble(msg);
	}
	
	
	/**
	 * 현재 사용자 들어와 있는 위치의 좌표를 반환한다.
	 * @param activity
	 * @return
	 */
	public static Location getLocation( Activity activity ) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);  
        
        // With no accuracy, power, altitude or cost requirement, getBestProvider may choose any
        // provider.
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.NO_REQUIREMENT);
        c.setPowerRequirement(Criteria.NO_REQUIREMENT);
        c.setAltitudeRequired(false);
        c.setCostAllowed(false);
        
        // Passing true limits the choice to enabled providers; the result is null when none is
        // enabled.
        String provider = manager.getBestProvider(c, true);
        
        Location location = null;
        
        // Before Android 6.0 (M), permissions are granted at install time, so no runtime check is
        // made on that branch.
        if  ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
        	if(provider != null && manager.isProviderEnabled(provider)){
        		location = manager.getLastKnownLocation(provider);
            }
        } else {
	        // From Android 6.0 on, fine location must be granted at runtime; without it the method
	        // skips the lookup and returns null.
	        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
	        
	        if(permissionCheck == PackageManager.PERMISSION_GRANTED && (provider != null && manager.isProviderEnabled(provider))) {
	        	//provider := 디바이스가 위도,경도 등을 얻기 위한 방법을 가져온다.
	        	location = manager.getLastKnownLocation(provider);
	        } 
        }
        
        // Null when there is no provider, no permission, or no cached fix; the method only reads
        // the last known fix and never requests a new one.
        return location;
	}
	
	
	
	/**
	 * Base64로 인코딩된 이미지 데이터를 디코딩한다. (commons-codec을 리플렉션으로 호출)
	 * @param decodeImage
	 * @return 실패할 경우 null
	 */
	public static byte[] getDecodeImage(final byte[] decodeImage) {
		byte[] decoded = null;
		try {
			// The Base64 class is loaded by name, so a missing codec library shows up here as
			// ClassNotFoundException and the method returns null.
			Class<?> cl = Class.forName("org.apache.commons.codec.binary.Base64");
			Method m = cl.getMethod("decodeBase64", new Class[] { byte[].class });
			// decodeBase64 is static, so the receiver passed to invoke is not used.
			Object obj = m.invoke(cl, new Object[] { decodeImage });
			decoded = (byte[]) obj; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decoded;
	}

	/*************************
	 * 이미지 다운로드 (String -> Image)
	 * @param path
	 * @return
	 */
	public static Bitmap getImageUsingUrl(String path) {
		// The connection is read synchronously, so callers on Android must run this off the main
		// thread.
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// decodeStream returns null when the bytes are not a decodable image, so a null result
			// can mean either a failed request or data that is not an image.
			Bitmap bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 단말기 ID, SIM 시리얼, ANDROID_ID로 단말기 고유 UUID를 생성한다.
	 */
	public static String getDeviceId(Activity activity) { 
        // The identifier is built from the telephony device ID, the SIM serial and ANDROID_ID;
        // missing telephony values are replaced by empty text.
        final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 

        String tmDevice = "", tmSerial = "", androidId = ""; 
        if (tm.getDeviceId() != null){
        	tmDevice =  "" + tm.getDeviceId(); 
        }else{
        	tmDevice =  "" + "";
        }
        if (tm.getSimSerialNumber() != null){
        	tmSerial = "" + tm.getSimSerialNumber();
        }else{
        	tmSerial = "";
        }
        
        // Concatenating with "" turns a null ANDROID_ID into the text "null" rather than failing.
        androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 

        // The UUID's high 64 bits come from the ANDROID_ID hash, and the low 64 bits combine the
        // device ID hash, shifted into the upper 32 bits, with the SIM serial hash.
        // String.hashCode is deterministic, so the same inputs give the same ID on every call.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
        String deviceId = deviceUuid.toString(); 
        
        return deviceId; 
    }
	
	/**
	 * Same derivation as the Activity overload, but it asks the given context directly instead of
	 * the activity's base context.
	 */
	public static String getDeviceId(Context context) { 
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 

        String tmDevice = "", tmSerial = "", androidId = ""; 
        if (tm.getDeviceId() != null){
        	tmDevice =  "" + tm.getDeviceId(); 
        }else{
        	tmDevice =  "" + "";
        }
        if (tm.getSimSerialNumber() != null){
        	tmSerial = "" + tm.getSimSerialNumber();
        }else{
        	tmSerial = "";
        }
        
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
        String deviceId = deviceUuid.toString(); 
        
        return deviceId; 
    }
	
	public static String getVersionName(Context context){
		PackageInfo pInfo = null;
		
		try {
			PackageManager pm = context.getPackageManager();
			pInfo = pm.getPackageInfo( context.getPackageName() , 0 );
			
			// versionName comes from the installed package's manifest; a failed package lookup
			// returns null.
			return pInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	} 
	
	public static String getPushId(Context context) {
		String userId = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 디바이스 아이디 -> 푸쉬 아이디
		userId = tm.getDeviceId() + "||" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return userId;
	}
	
	/**
	 * 디바이스 ID(IMEI)를 반환한다.
	 * 디바이스 ID가 없을 경우 단말에 등록된 마지막 계정명을 반환한다.
	 * 
	 * @param context
	 * @return
	 */
	public static String getPushPW(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String pushPw = tm.getDeviceId();//디바이스 아이디는 imei 이다.
		
		// Falls back to account names only when the device ID is null or blank.
		if ( pushPw == null || pushPw.trim().length() == 0 ) {
			Account[] accounts = AccountManager.get( context ).getAccounts();
	        // Each pass overwrites pushPw, so the last account returned wins; with no accounts the
	        // original null or blank value is returned.
	        for( Account account : accounts) {
	            pushPw = account.name;
	        }
		}
		
		return pushPw;
	}
	
	public static String getConvertedString(String convertStr) {
		String result = null;
		try {
			// Null or empty input is decoded as empty text, so the result is never null unless
			// decoding fails.
			if(convertStr == null || convertStr.length() == 0) convertStr = "";
			
			// URLDecoder turns '+' into a space and %XX sequences into UTF-8 bytes, e.g. " a%20b+c
			// " becomes "a b c"; a malformed % sequence throws IllegalArgumentException, which
			// this catch does not handle.
			result = URLDecoder.decode(convertStr.trim(), "UTF-8");
		} catch(UnsupportedEncodingException ue) {
			ue.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * BookSound 사용 여부를 저장한다.
	 * @param ctx
	 * @param bookSoundYN
	 */
	public static void setBookSoundInfo(final Context ctx, final String bookSoundYN) {
		// Sound usage has its own preferences file; getBookSoundInfo returns "N" until a value has
		// been saved.
		SharedPreferences pref = ctx.getSharedPreferences("booksound_yn", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putString("bookSoundYN", bookSoundYN);
        // commit writes to disk before returning; its boolean result is not checked.
        editor.commit();
	}
	
	public static String getBookSoundInfo(final Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("booksound_yn", Context.MODE_PRIVATE);
		return pref.getString("bookSoundYN", "N");
	}
	
	public static void setPushInfo(final Context ctx, final String pushUseYN) {
		SharedPreferences pref = ctx.getSharedPreferences("LIBROPIA_PUSH_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putString("pushUseYN", pushUseYN);
        editor.commit();
	}
	
	public static String getPushInfo(final Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("LIBROPIA_PUSH_INFO", Context.MODE_PRIVATE);
		// An empty string means the push setting was never saved.
		return pref.getString("pushUseYN", "");
	}
	
	/**
	 * 푸시 토큰값을 저장한다.
	 * @param ctx
	 * @param pushToken
	 */
	public static void setPushToken(final Context ctx, final String pushToken) {
		SharedPreferences pref = ctx.getSharedPreferences("LIBROPIA_PUSH_TOKEN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putString("pushToken", pushToken);
        editor.commit();
	}
	
	public static String getPushToken(final Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("LIBROPIA_PUSH_TOKEN", Context.MODE_PRIVATE);
		// Returns an empty string until setPushToken has stored a token.
		return pref.getString("pushToken", "");
	}

	/**
	 * 로그인 아이디를 리턴한다. 없을 경우 '' 빈문자열을 리턴한다.
	 * @param ctx
	 * @return
	 */
	public static String getEbookUserId(final Context ctx) {
		// "property_value" is the shared file for e-book and audio IDs, passwords, USER_ID and
		// LIB_CODE, so these keys must stay distinct.
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		return pref.getString("EBOOK_USER_ID", "");
	}
	
	/**
	 * Reads the same file and key as the Context overload.
	 */
	public static String getEbookUserId(final Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		return pref.getString("EBOOK_USER_ID", "");
	}

	public static void setEbookUserId(Context ctx, String ebookUserId) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putString("EBOOK_USER_ID", ebookUserId);
        editor.commit();
        // The static field gets null for an empty ID while the preference keeps the empty string;
        // a null argument throws NullPointerException here after the commit has already happened.
        kr.or.jaldavo.ebookread.common.LogonInfo.EBOOK_USER_ID = ebookUserId.length() > 0 ? ebookUserId : null;
	}

	public static String getUserPw(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		// Returns the stored value as it was saved, or empty text if none.
		return pref.getString("USER_PW", "");
	}

	public static void setUserPw(Context ctx, String userPw) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putString("USER_PW", userPw);
        editor.commit();
	}

	public static String getAudioBookUserId(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		// Audio-book credentials use their own keys in the same file as the e-book login.
		return pref.getString("AUDIO_ID", "");
	}

	public static void setAudioBookUserId(Context ctx, String audioId) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putString("AUDIO_ID", audioId);
        editor.commit();
	}
	
	public static void setAudioBookUserPw(Context ctx, String audioPw) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putString("AUDIO_PW", audioPw);
        editor.commit();
	}

	public static String getAudioBookUserPw(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		return pref.getString("AUDIO_PW", "");
	}

	public static void setOrigenalUserId(final Activity activity, String userId) {
		SharedPreferences pref = activity.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        // USER_ID is a separate key from EBOOK_USER_ID, so setting one leaves the other unchanged.
        editor.putString("USER_ID", userId);
        editor.commit();
	}
	
	public static String getOrigenalUserId(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		return pref.getString("USER_ID", "");
	}

	/**
	 * User가 현재 로그인을 한 도서관 코드값을 셋팅한다.
	 * @param activity
	 * @param libCode -> 도서관 코드
	 */
	public static void setLoginLibCode(final Activity activity, String libCode) {
		SharedPreferences pref = activity.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        // Read back by getLoginLibCode, which returns empty text until a code is saved.
        editor.putString("LIB_CODE", libCode);
        editor.commit();
	}
	
	public static String getLoginLibCode(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("property_value", Context.MODE_PRIVATE);
		return pref.getString("LIB_CODE", "");
	}

	/**
	 * 단말기 ID, SIM 시리얼, ANDROID_ID로 앱에서 사용할 단말기 고유 UUID를 생성한다.
	 */
	public static String getAppDeviceId(Activity activity) { 
        // Uses the same formula and inputs as getDeviceId(Activity), so both return the same
        // string on a given device.
        final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 

        String tmDevice = "", tmSerial = "", androidId = ""; 
        if (tm.getDeviceId() != null){
        	tmDevice =  "" + tm.getDeviceId(); 
        }else{
        	tmDevice =  "" + "";
        }
        if (tm.getSimSerialNumber() != null){
        	tmSerial = "" + tm.getSimSerialNumber();
        }else{
        	tmSerial = "";
        }
        
        androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
        String deviceId = deviceUuid.toString(); 
        
        return deviceId; 
    }
	
	/**
	 * 제목, 메시지, 닫기 버튼이 있는 알림창을 띄우는 메소드
	 * @param activity
	 * @param sTitle
	 * @param sMsg
	 * @param sBtnTxt
	 */
	public static void showMsgWindow(final Activity activity, final String sTitle, final String sMsg, final String sBtnTxt) {
		// A single negative button closes the dialog; the builder shows it immediately and nothing
		// is returned to the caller.
		new AlertDialog.Builder(activity)
		.setTitle(sTitle)
	    .setMessage(sMsg)
	    .setNegativeButton(sBtnTxt, new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int which) {
	    	 dialog.dismiss();
	     }
	     }).show();
	}
	
	/**
	 * 실행된 액티비티를 종료시키는 메소드
	 * @param activity
	 */
	public static void showCloseMsgWindow(final Activity activity) {
		// The confirm button finishes only the given activity, while cancel just closes the
		// dialog.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
		customBuilder.setTitle("프로그램 종료");
		customBuilder.setMessage("프로그램을 종료하시겠습니까?");
		customBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
             	 @Override
             	 public void onClick(DialogInterface dialog, int which) {
            		 dialog.dismiss();
            		 // Dismissing before finish removes the dialog window while the activity is
            		 // still alive.
            		 activity.finish();
             	 }
                 });
		customBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
             	 @Override
             	 public void onClick(DialogInterface dialog, int which) {
            		 dialog.dismiss();
             	 }
                 });
		customBuilder.create().show();
	}
	
	
	/**
	 * 문자열을 날짜포멧대로 변경해준다.
	 * @param pattern
	 * @param date
	 * @return
	 */
	public static String setDateFormat(String pattern, String date) {
		// Only input of exactly eight characters is split as year, month and day, e.g. "YYYYMMDD"
		// with pattern "." gives "YYYY.MM.DD". The characters are not checked to be digits, and
		// any other length returns "".
		if(date != null && date.length() == 8) {
			String year = date.substring(0, 4);
			String month = date.substring(4, 6);
			String day = date.substring(6);
			
			return year + pattern + month + pattern + day;
		}
		
		return "";
	}
	
	/**
	 * 현재날짜를 주어진 패턴으로 포맷한 값을 int 로 반환한다.
	 * @param pattern
	 * @return int
	 */
	public static int getNumberByPattern(String pattern) {
		// Korean locale formatting writes ASCII digits, which parseInt can read; a pattern that
		// produces non-digits, such as "yyyy-MM", makes parseInt throw NumberFormatException.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.KOREA);
		return Integer.parseInt(sdf.format(new Date()));
	}
	
	public static int getYear() {
		return CommonUtil.getNumberByPattern("yyyy");
	}

	public static int getMonth() {
		return CommonUtil.getNumberByPattern("MM");
	}
	
	public static int getDay() {
		return CommonUtil.getNumberByPattern("dd");
	}
	
	public static String getDateString() {
		String year = "" + getYear();
		String month = "" + getMonth();
		String day = "" + getDay();
		
		// The int values lose leading zeros, so one-digit months and days are padded back, e.g.
		// month 3 becomes "03".
		if(month.length() == 1) month = "0" + month;
		if(day.length() == 1) day = "0" + day;
		
		return year + "-" + month + "-" + day;
	}
	
	/**
	 * 두개의 날자 텀[일단위] 
	 * (parameter1) (날자포멧)yyyy-MM-dd
	 * (parameter2) (날자포멧)yyyy-MM-dd
	 * (return) 두 날자 텀[일단위]
	 */
	public static int getTerm(String fromDate, String toDate) throws Exception {
		
		// Both dates must be exactly ten characters; otherwise the method logs the values and
		// throws a plain Exception.
		if(fromDate == null || fromDate.equals("") || fromDate.length()!=10 ||
				toDate == null || toDate.equals("") || toDate.length()!= 10) {
			System.out.println("[DateTimeUtil.getTerm()] - parameter error!! ["+fromDate+"],["+toDate+"]");
			throw new Exception();	
		}
		
        // Substring positions assume "yyyy-MM-dd"; the separator characters themselves are not
        // checked.
        String sYear1 = fromDate.substring (0, 4) ;
        String sMonth1 = fromDate.substring (5, 7) ;
        String sDate1 = fromDate.substring (8) ;
        String sYear2 = toDate.substring (0, 4);
        String sMonth2 = toDate.substring (5, 7) ;
        String sDate2 = toDate.substring (8) ;
        // getInstance starts at the current time of day and set keeps that time, so only the date
        // fields differ between the two calendars.
        Calendar cal1 = Calendar.getInstance() ;
        Calendar cal2 = Calendar.getInstance() ;
        int Year1 = Integer.parseInt (sYear1) ;
        int Month1 = Integer.parseInt (sMonth1) ;
        int Date1 = Integer.parseInt (sDate1) ;
        int Year2 = Integer.parseInt (sYear2) ;
        int Month2 = Integer.parseInt (sMonth2) ;
        int Date2 = Integer.parseInt (sDate2) ;
        // Calendar months are zero-based, hence the minus one.
        cal1.set(Year1, Month1-1, Date1) ;
        cal2.set(Year2, Month2-1, Date2) ;
        Date ndate = cal1.getTime() ;
       
        long d1 = ndate.getTime() ;
        ndate = cal2.getTime() ;
        long d2 = ndate.getTime() ;
        // Divides by 86,400,000 milliseconds per day; integer division drops any partial day.
        long diff = (d2 - d1) / (1000 * 60 * 60 * 24) ;
        
        // Adding one counts both end dates, so equal dates give 1 and consecutive days give 2.
        return (int) diff + 1 ;
	}
	
	/**
	 * dateFormat이 지정되는 형태
	 * @param date -> 비교날짜 => 현재 시간 이전이거나 같을 경우 true 반환
	 * @param dateFormat -> 변환 포멧 형태
	 */
	public static boolean isDueDateOver(String date, String dateFormat) {
		// A null date or format counts as not overdue.
		if(date == null || dateFormat == null) return false;
		
		Date strToDate = null;
		try {
			// Unparseable input is logged and leaves strToDate null, which also returns false.
			strToDate = new SimpleDateFormat(dateFormat).parse(date);
		} catch(ParseException e) {
			e.printStackTrace();
		}
		
		// A date equal to the current moment already counts as overdue.
		if(strToDate != null && strToDate.getTime() <= System.currentTimeMillis()) return true;
		
		return false;
	}

	/**
	 * 일자에 따른 날짜 계산기
	 * (parameter1) (날자포멧)yyyy-MM-dd
	 * (parameter2) 수
	 * (parameter3) ADD : 더하기, MIN : 빼기
	 * (return) 계산 날자[(날짜포멧)yyyy-MM-dd]
	 */
	public static String getCalculation(String fromDate, int days, String op){
		// fromDate must be non-null and exactly ten characters in "yyyy-MM-dd" form.
		if(fromDate.length()!=10) {
			System.out.println("[DateTimeUtil.getCalculation()] - Date 형태가 조건에 맞지 않습니다.");
			return "";
		}	
		
		if(op == null || op.length() == 0) {
			System.out.println("[DateTimeUtil.getCalculation()] - Command형식이 맞지 않습니다.");
			return "";
		}
		// op is case-sensitive; only "ADD" and "MIN" are handled and anything else returns "".
		if(op.equals("ADD")) {
			String sYear1 = fromDate.substring (0, 4) ;
	        String sMonth1 = fromDate.substring (5, 7) ;
	        String sDate1 = fromDate.substring (8) ;
	
	        Calendar cal1 = Calendar.getInstance() ;
	
	        int Year1 = Integer.parseInt (sYear1) ;
	        int Month1 = Integer.parseInt (sMonth1) ;
	        int Date1 = Integer.parseInt (sDate1) ;
	
	        cal1.set(Year1, Month1-1, Date1) ;
	        
	        // Calendar.add rolls across month and year ends, e.g. adding 3 days to the 30th of a
	        // 31-day month gives the 2nd of the next month; a negative count moves back.
	        cal1.add(Calendar.DATE, days);
	       
	        // Uses the Date overload, which returns the formatted text instead of an int.
	        String reStr = CommonUtil.getNumberByPattern(cal1.getTime(), "yyyy-MM-dd");
	        
	        System.out.println("getCalculation return_date =  "+reStr);
	        
	        return reStr;
		}else if(op.equals("MIN")){
			String sYear1 = fromDate.substring (0, 4) ;
	        String sMonth1 = fromDate.substring (5, 7) ;
	        String sDate1 = fromDate.substring (8) ;
	
	        Calendar cal1 = Calendar.getInstance() ;
	
	        int Year1 = Integer.parseInt (sYear1) ;
	        int Month1 = Integer.parseInt (sMonth1) ;
	        int Date1 = Integer.parseInt (sDate1) ;
	
	        cal1.set(Year1, Month1-1, Date1) ;
	        
	        // MIN negates the count and reuses the same add, so MIN with n equals ADD with -n.
	        cal1.add(Calendar.DATE, days*-1);
	       
	        String reStr = CommonUtil.getNumberByPattern(cal1.getTime(), "yyyy-MM-dd");
	        return reStr;
		}else{
			return "";
		}
	}
	
	/**
	 * 해당 데이터 type에 따라 숫자 데이터를 반환해준다.
	 * @param date 
	 * @param pattern
	 * @return date 포멧을 셋팅된 패턴에 따라 반환해줌
	 */
	public static String getNumberByPattern(Date date, String pattern) {
		// A new formatter is created on each call, so the method holds no shared formatter state.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.KOREA);
		return sdf.format(date);
	}
	
	public static String getValueFromXmlString(String xmlString, String elementName) {
        // Finds the first plain opening tag; a tag written with attributes does not match.
        int nextStart = xmlString.indexOf("<"+elementName+">");
        // Skips past "<", the name and ">", e.g. "<a>7</a>" with name "a" gives start 3 and end 4,
        // so the result is "7".
        int startIndex = nextStart + elementName.length() + 2;
        int endIndex = xmlString.indexOf("</"+elementName+">");
        // Either tag missing gives ""; a closing tag placed before the opening one makes substring
        // throw StringIndexOutOfBoundsException.
        if(nextStart == -1 || endIndex == -1) return "";
        String resultStr = xmlString.substring(startIndex, endIndex);
        return resultStr;
	}
	
	public static int getIntValueFromXmlString(String xmlString, String elementName) {
        String returnValueStr = getValueFromXmlString(xmlString, elementName);
        // -1 stands for a missing or non-integer value, so it cannot be told apart from a real -1.
        if(returnValueStr.equals("")) return -1;
        int returnValue = -1;
        // The value is not trimmed, so text with spaces around it also gives -1.
        try { returnValue = Integer.valueOf(returnValueStr); }
        catch(Exception e) { return -1; }
        
        return returnValue;
	}
	
	public static int[] getNewVersion(Context context) throws IOException, XPatherException {
		int[] result;
		String marketInfo = "0";
		
		HtmlCleaner cleaner = new HtmlCleaner();
		// The page address is the url_store string resource followed by this app's package name;
		// HtmlCleaner fetches and parses it synchronously.
		URL targetUrl = new URL(context.getString(kr.or.jaldavo.ebookread.R.string.url_store) + context.getPackageName());
		TagNode rootNode = cleaner.clean(targetUrl);
		
		Object[] myNodes = rootNode.evaluateXPath("//div[@class='content'][@itemprop='softwareVersion']");
		
		// Keeps the text of the last matching node; with no match marketInfo stays "0".
		for(Object item : myNodes) marketInfo = ((TagNode) item).getText().toString().trim();
		
		// Splits on a literal dot, e.g. "1.2.3" gives three parts.
		String[] marketInfoToken = marketInfo.split("\\.");
		
		result = new int[marketInfoToken.length];
		
		// Fewer than three parts, such as "0" or "2.1", returns {0, 0, 0}.
		if(marketInfoToken.length < 3) return new int[] { 0, 0, 0 };
		
		for(int i = 0; i < marketInfoToken.length; i++) result[i] = Integer.valueOf(marketInfoToken[i]);
		
		return result;
	}
}
