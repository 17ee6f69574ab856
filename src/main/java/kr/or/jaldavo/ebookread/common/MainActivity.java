/*
 * Builds the app's main screen, a TabHost whose six tabs each host a child activity through a
 * LocalActivityManager, and runs a few startup checks. On creation it may send the user to NFC
 * settings, asks for storage permission, binds the shared progress dialog, reads the stored login
 * and wires up the tabs. Tapping the fourth tab opens a login-gated web page instead of switching
 * tabs. A QR scan result returned here is parsed for book and DID codes before book info opens.
 * Location is switched by broadcasts: on only while the audio tab is current, off on any other tab
 * and whenever the activity stops.
 */
package kr.or.jaldavo.ebookread.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.com.util.CommonUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.MethodName;
import kr.or.jaldavo.ebookread.common.domain.RequestCode;
import kr.or.jaldavo.ebookread.ebook.EbookActivity;
import kr.or.jaldavo.ebookread.ebook.EbookaudioActivity;
import kr.or.jaldavo.ebookread.library.LibraryActivity;
import kr.or.jaldavo.ebookread.library.MultimediaActivity;
import kr.or.jaldavo.ebookread.myshelf.MyShelfActivity;
import kr.or.jaldavo.ebookread.setting.SettingActivity;

/**
 * 기능 : 메인
 * 설명 : 위치정보 on/off
 * */
public class MainActivity extends Activity {
    // 로그인 체크..
    private String loginUserId = null;
    private String loginPw = null;
    private String loginLibCode = null;
    /**
     * Used by goAppuserbookWebView to look up the library code; it is created in onCreate, so that
     * method relies on onCreate having run.
     */
    private AccountHelper dbHelper = null;

	private TabHost mTabHost;
	/**
	 * Hosts the tab activities; it must be passed to mTabHost.setup before any intent-based tab is
	 * added, and it must receive dispatchCreate so those activities get created.
	 */
	private LocalActivityManager mLocalActivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The NFC check runs only when the stored book-sound setting is "Y" (case ignored);
		// otherwise the whole block is skipped.
		if(CommonUtil.getBookSoundInfo(MainActivity.this).equalsIgnoreCase("Y")){
		//nfc사용 가능여부 확인.
		Object service=null;
		// If the NFC classes are absent, the lookup throws NoClassDefFoundError, which is
		// swallowed so service stays null and the check is skipped.
		try{
		service = getSystemService(Context.NFC_SERVICE);
		}catch (NoClassDefFoundError e){
			
		}
		if(service!=null){
			NfcManager manager = (NfcManager)service;
            if(manager!=null){
			NfcAdapter adapter = manager.getDefaultAdapter();
			if (adapter == null) {
			    Toast.makeText(MainActivity.this, "NFC를 지원하지 않는 기기입니다", Toast.LENGTH_LONG).show();
              }else if (!adapter.isEnabled()) {//사용 불가능이면 환경설정 창 호출
				// From API 16 on, the NFC settings screen opens directly and any launch error is
				// ignored; older versions get the general wireless settings instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					try{
						startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
					    }catch(Exception e){}
					}
				else { startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)); }
				Toast.makeText(MainActivity.this, "책소리서비스를 이용하기 위해서는 NFC설정을 체크해야합니다", Toast.LENGTH_LONG).show();
                }
            }
       }
	  }
	   
		// Requests storage write permission; both callbacks are empty, so the screen carries on
		// the same whether it is granted or denied.
		TedPermission.with(this)
				.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {

					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {

					}
				}).check();
		
		mTabHost = findViewById(android.R.id.tabhost);
		mLocalActivityManager = new LocalActivityManager(this, false);

		mTabHost.setup(mLocalActivityManager);
		// Passes the saved state so the embedded tab activities are created and can restore
		// themselves.
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		// Binds the shared static progress dialog to this activity; onStop dismisses it.
		Util.setDialog(this);

        // login check
        loginUserId = CommonUtil.getOrigenalUserId(this);
        // These stored login values are captured once at creation; the fourth-tab click below
        // rereads the id and password instead of using them.
        loginPw     = CommonUtil.getUserPw(this);
        loginLibCode = CommonUtil.getLoginLibCode(this);

        dbHelper = new AccountHelper(this);

		LinearLayout tabMenu = (LinearLayout) getLayoutInflater().inflate(
				R.layout.main_tabmenu, null);
		TextView tab1 = tabMenu.findViewById(R.id.main_tabmenu1);
		TextView tab2 = tabMenu.findViewById(R.id.main_tabmenu2);
		TextView tab3 = tabMenu.findViewById(R.id.main_tabmenu3);
		TextView tab4 = tabMenu.findViewById(R.id.main_tabmenu4);
		TextView tab5 = tabMenu.findViewById(R.id.main_tabmenu5);
		TextView tab6 = tabMenu.findViewById(R.id.main_tabmenu6);

		// The six TextViews are detached from the inflated layout so each can become a tab
		// indicator; a view that still has a parent cannot be added to another.
		tabMenu.removeAllViews();

		Intent libraryIntent = new Intent(this, LibraryActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent ebookIntent = new Intent(this, EbookActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent ebookaudioIntent = new Intent(this, EbookaudioActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent myShelfIntent = new Intent(this, MyShelfActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent settingIntent = new Intent(this, SettingActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The tags matter elsewhere: "qrcodeTab" drives the location broadcasts and "libraryTab"
		// is the starting tab.
		mTabHost.addTab(mTabHost.newTabSpec("libraryTab").setIndicator(tab1)
				.setContent(libraryIntent));
		mTabHost.addTab(mTabHost.newTabSpec("ebookTab").setIndicator(tab2).
				setContent(ebookIntent));
		mTabHost.addTab(mTabHost.newTabSpec("qrcodeTab").setIndicator(tab3)
				.setContent(ebookaudioIntent));
		mTabHost.addTab(mTabHost.newTabSpec("multimediaTab").setIndicator(tab4)
				.setContent(settingIntent));
		mTabHost.addTab(mTabHost.newTabSpec("myshelfTab").setIndicator(tab5).
				setContent(myShelfIntent));

		mTabHost.addTab(mTabHost.newTabSpec("settingTab").setIndicator(tab6).
				setContent(settingIntent));

		mTabHost.setCurrentTabByTag("libraryTab");

		// Child 3 is the fourth indicator, tagged "multimediaTab"; setting a listener on it
		// replaces the widget's own tab switching, so a tap opens the web page instead of changing
		// tabs.
		mTabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {

	            // login check
	            String origenalUserId = CommonUtil.getOrigenalUserId(MainActivity.this);
	            String userPW         = CommonUtil.getUserPw(MainActivity.this);

	            // A null or empty stored id means nobody is logged in, so an alert is shown and
	            // nothing opens.
	            if( (origenalUserId != null) && (origenalUserId.length() != 0) ) {
			        // The stored id is sent as both user_id and user_name after the resource
			        // prefix; for example, id "abc" gives prefix + "user_id=abc&user_name=abc".
			        String url = getResources().getString(R.string.Citizenbook) + "user_id="+origenalUserId+"&user_name="+origenalUserId;
					goAppuserbookWebView(url);

	            } else {
	                new AlertDialog.Builder(MainActivity.this)
                    .setTitle("알림")
                    .setMessage("로그인을 해주세요.")
                    .setPositiveButton("확인", null)
                    .show();
	            }
	        }
	    });

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Intent gpsIntent = new Intent();
				// Only the audio tab turns location on; switching to any other tab turns it off.
				if(tabId.equals("qrcodeTab"))
					gpsIntent.setAction("kr.or.jaldavo.ebookread.GPS_ENABLE");
				else
					gpsIntent.setAction("kr.or.jaldavo.ebookread.GPS_DISABLE");
				sendBroadcast(gpsIntent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only barcode-read results that carry data are handled; other request codes are ignored.
		if (requestCode == RequestCode.READ_BARCODE && intent != null) {
			String qrCode = intent.getStringExtra("SCAN_RESULT");
			int idStart = qrCode.indexOf("goods_id=");
			int didStart = qrCode.indexOf("didcode=");
			// Each value's end is found in the substring that starts at its key, then shifted back
			// to an absolute index; a key at index 0 or absent leaves its value empty. For
			// "a?goods_id=12&didcode=7", idStart is 2, the relative & is at 11, so idEnd is 13 and
			// id is "12"; didStart is 14 with no &, so didcode is the rest, "7".
			int idEnd = -1; if (idStart > 0) idEnd = qrCode.substring(idStart).indexOf("&");
			int didEnd = -1; if (didStart > 0) didEnd = qrCode.substring(didStart).indexOf("&");
			idEnd = idEnd > 0 ? idEnd+idStart : idEnd;
			didEnd = didEnd > 0 ? didEnd + didStart : didEnd;

			String id = "";
			// The offsets 9 and 8 skip the key text itself, "goods_id=" and "didcode=".
			if (idStart > 0 && idEnd > 0) id = qrCode.substring(idStart+9, idEnd);
			else if (idStart > 0 && idEnd == -1) id = qrCode.substring(idStart+9);
			String didcode = "";
			if (didStart > 0 && didEnd > 0) didcode = qrCode.substring(didStart+8, didEnd);
			else if (didStart > 0 && didEnd == -1) didcode = qrCode.substring(didStart+8);
			// Without a goods_id only the error toast appears; a missing didcode is still sent as
			// an empty value.
			if (id != null && !id.equals("")) {
				final Properties param = new Properties();
				param.setProperty("goods_id", id);
				param.setProperty("didcode", didcode);
				// The statistics request runs on its own thread and is not awaited; its response
				// is closed unread and failures are only printed, so book info opens regardless.
				new Thread() { public void run() {
				HttpMessage httpMsg;
				try {
					URL url = new URL(getString(R.string.ebook_service_url) + MethodName.DID_STATISTICS);
					httpMsg = new HttpMessage(url);
					InputStream is = httpMsg.sendGetMessage(param);
					is.close();
				}
				catch (Exception e) { e.printStackTrace(); }
				} }.start();
				Intent intent_ei = new Intent(this, EbookInfoActivity.class);
				intent_ei.putExtra("goodsId", id);
				intent_ei.putExtra("didcode", didcode);
				startActivity(intent_ei);
			}
			else {
				Toast.makeText(this,"QR코드를 잘못 인식 하였습니다." + "\n" + "DID의 " +
						"QR코드만 인식합니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		// Re-enables location when returning with the audio tab already current, since onStop
		// turned it off and onTabChanged fires only on a change.
		if(mTabHost.getCurrentTabTag().equals("qrcodeTab"))
			sendBroadcast(new Intent("kr.or.jaldavo.ebookread.GPS_ENABLE"));
		super.onResume();
	}

	@Override
	public void onStop() {
		Util.dismissDialog();
		// Location is always turned off when the activity stops, whatever tab is current.
		sendBroadcast(new Intent("kr.or.jaldavo.ebookread.GPS_DISABLE"));
		super.onStop();
	}


	/**
	 * 도서관별 마이페이지 화면 끌올
	 *
	 * @param url
	 */
	private void goAppuserbookWebView(String url) {
        // Uses the library row whose _id is 0 from the account database; its code goes with the
        // URL to the web view screen.
        Library lib = dbHelper.getLib("_id", 0);

        Intent intent_singlewebview = new Intent(MainActivity.this, MultimediaActivity.class);
        intent_singlewebview.putExtra("firstParam", "selector");                   //request type
        intent_singlewebview.putExtra("libCode", lib.getCode());                   //도서관 코드
        intent_singlewebview.putExtra("url", url);                                 //mypage url
        startActivity(intent_singlewebview);
	}
}
