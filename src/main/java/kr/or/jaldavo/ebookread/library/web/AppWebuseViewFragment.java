/*
 * Shows a single web page in a fragment under a fixed "이용안내" heading. The creator passes a mode, a
 * library name or code, and a URL, which travel through the argument bundle so the screen can be
 * rebuilt. onCreateView reads them back, resolves the library name, wires the back button, WebView
 * client and chrome client, then percent-encodes and loads the URL.
 */
package kr.or.jaldavo.ebookread.library.web;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.library.web.webchromeclient.AppWebChromeClient;
import kr.or.jaldavo.ebookread.library.web.webviewclient.AppWebViewClient;

public class AppWebuseViewFragment extends Fragment {
	private WebView webView = null;
	private AppWebViewClient webViewClient = null;
	
	private TextView tvSelectLib = null;
	private AccountHelper dbHelper = null;
	
	private String mode = null;
	private String nameOrCode = null;
	private String pageUrl = null;

	private String libName = null;
	private String libCode = null;
	
	/** For the system, which recreates this screen with the arguments the constructor below set. */
	public AppWebuseViewFragment() {
	}

	/**
	 * The array order is the contract with onCreateView, which reads index 0 as the mode, 1 as the
	 * name or code and 2 as the URL.
	 */
	public AppWebuseViewFragment(String mode, String nameOrCode, String pageUrl) {
		Bundle args = new Bundle();
		args.putStringArray("params", new String[] {mode, nameOrCode, pageUrl});
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout layout =
				(LinearLayout) inflater.inflate(R.layout.webview_app,
						null);
		String[] params = getArguments().getStringArray("params");
		mode = params[0];
		nameOrCode = params[1];
		pageUrl = params[2];
		dbHelper = new AccountHelper(getActivity().getApplicationContext());
		
		// If any argument is missing, the fragment removes itself and returns the bare inflated
		// layout with no web view set up.
		if ( (mode == null) || (nameOrCode == null) || (pageUrl == null) ) {
			Util.removeFragment(getActivity(), this);
			return layout;
		}
		
		tvSelectLib = (TextView)layout.findViewById(R.id.btnSelectLib);
		
		ImageButton imgBack = (ImageButton)layout.findViewById(R.id.btnLeft);
		
		Util.enableBackButtonForFragment(getActivity(), this, imgBack);
		
		// "title" takes the value as the library name. "selector" treats it as a code and looks
		// the name up in the account database. Any other mode leaves both name and code null for
		// the client.
		if (mode.equals("title")) {
			libName = nameOrCode;
		} else if (mode.equals("selector")) {
			libCode = nameOrCode;
			libName = dbHelper.getLib("LIB_CODE", libCode).getName();
		}
		
		tvSelectLib.setText("이용안내");
		
		webView = (WebView) layout.findViewById(R.id.libWebView);
		webViewClient = new AppWebViewClient(getActivity(), libCode, libName);
		
		
		webView.setWebViewClient(webViewClient);
		Util.showDialog(); 
		
		webView.setWebChromeClient(new AppWebChromeClient(getActivity()));
		
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");	
		// Focusing the web view on press and release lets key input reach page fields, and
		// returning false leaves scrolling and clicks to the WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
		    @Override 
		    public boolean onTouch(View view, MotionEvent motionEvent) { 
		        switch (motionEvent.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		                view.requestFocus();
		                break;
		        } 
		        return false;
		    }
		});
		
		// URL 구분 문자(:/=&?@)는 그대로 두고 나머지만 인코딩
		String uri = Uri.encode( pageUrl,":/=&?@");
		webView.loadUrl(uri);

		return layout;
	}

	
	
}
