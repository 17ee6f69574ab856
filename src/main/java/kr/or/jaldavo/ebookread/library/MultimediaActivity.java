/*
 * Shows a web page in a WebView using three intent extras: a mode, a library name or code, and the
 * page URL, and closes at once if any of them is missing. Mode "title" reads the second extra as
 * the library name, while mode "selector" reads it as a code and looks up the name through
 * AccountHelper. Both values are handed to AppWebViewClient. The URL is then percent-encoded with
 * Uri.encode, which leaves : / = & ? @ % # untouched so an existing query string keeps its shape,
 * and loaded.
 */
package kr.or.jaldavo.ebookread.library;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.library.web.webchromeclient.AppWebChromeClient;
import kr.or.jaldavo.ebookread.library.web.webviewclient.AppWebViewClient;

/**
 * 멀티미디어 도서관 화면을 보여주는 액티비티
 */
public class MultimediaActivity extends FragmentActivity {
	private WebView webView = null;
	private AppWebViewClient webViewClient = null;
	private TextView tvSelectLib = null;
	private AccountHelper dbHelper = null;
	/**
	 * mode decides how nameOrCode is read, and pageUrl holds the address before encoding.
	 */
	private String mode = null, nameOrCode = null, pageUrl = null;
	private String libName = null, libCode = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.webview_app);
    	
    	dbHelper = new AccountHelper(getApplicationContext());
    	tvSelectLib = (TextView) findViewById(R.id.btnSelectLib);
    	
    	mode = this.getIntent().getStringExtra("firstParam");
    	nameOrCode = this.getIntent().getStringExtra("libCode");
    	pageUrl = this.getIntent().getStringExtra("url");
    	
    	// This check runs before any use, because the mode.equals calls below would throw on a
    	// null mode.
    	if(mode == null || nameOrCode == null || pageUrl == null) {
    		finish();
    		return;
    	} 
    	
    	// With any other mode, both libName and libCode stay null and are passed to the web client
    	// that way.
    	if(mode.equals("title")) {
    		libName = nameOrCode;
    	} else if(mode.equals("selector")) {
    		libCode = nameOrCode;
    		libName = dbHelper.getLib("LIB_CODE", libCode).getName();
    	} 
    	
    	tvSelectLib.setText("동영상강좌");
    	findViewById(R.id.btnLeft).setVisibility(View.VISIBLE);
    	findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	webView = (WebView) findViewById(R.id.libWebView);
    	
        // The client is built only after libCode and libName are set, because it receives them at
        // construction.
        webViewClient = new AppWebViewClient(this, libCode, libName);
        webView.setWebViewClient(webViewClient);
        Util.showDialog();
        
        webView.setWebChromeClient(new AppWebChromeClient(this));
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSavePassword(false);
        // Remote debugging of the page content is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        
        // Pages that declare no charset are decoded as EUC-KR.
        webView.getSettings().setDefaultTextEncodingName("EUC-KR");
        
        // 터치 시 WebView로 포커스 이동
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both press and release request focus, so the WebView holds focus for input
                // inside the page.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    v.requestFocus();
                    break;
                }
                // Returning false leaves the event for the WebView itself, so scrolling and taps
                // still work.
                return false;
            }
        });
        
    	// 연결 사이트
    	String url = Uri.encode(pageUrl, ":/=&?@%#");
    	
    	// URL 등록   	
    	webView.loadUrl(url);
    }
    
}
