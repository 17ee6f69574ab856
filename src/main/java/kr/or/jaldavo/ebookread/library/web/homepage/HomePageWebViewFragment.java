/*
 * Shows an external homepage in a fragment with a title bar, a back button and bottom buttons that
 * step through the WebView's history. The title and URL travel in the argument bundle and are read
 * back in onCreateView, which configures zooming, wide viewport, JavaScript and geolocation, then
 * loads the URL. The activity field set there is shared with the chrome client and the SSL error
 * dialog, so those depend on onCreateView having run first.
 */
package kr.or.jaldavo.ebookread.library.web.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.library.web.webchromeclient.AppWebChromeClient;

public class HomePageWebViewFragment extends Fragment {
	private Activity activity = getActivity();
	private WebView webView = null;
	
	private String title = null;
	private String url = null;

	/** For the system, which recreates this screen with the arguments the constructor below set. */
	public HomePageWebViewFragment() {
	}

	/**
	 * Index 0 is the title and index 1 the URL, the order in which onCreateView reads them.
	 */
	public HomePageWebViewFragment(String title, String url) {
		Bundle args = new Bundle();
		args.putStringArray("params", new String[] {title, url});
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 생성 시점에는 아직 액티비티가 붙어 있지 않으므로 여기서 다시 가져온다
		activity = getActivity();
		String[] params = getArguments().getStringArray("params");
		this.title = params[0];
		this.url = params[1];
		LinearLayout layout =
				(LinearLayout) inflater.inflate(R.layout.webview_homepage,
						null);
		
		// Without a URL there is nothing to show, so the fragment removes itself and returns the
		// unwired layout. A missing title only becomes an empty heading.
		if (url == null) {
			Util.removeFragment(getActivity(), this);
			return layout;
		}
		
		if (title == null) {
			title = "";
		}
		
		TextView tvHomepageTitle = (TextView) layout.findViewById(R.id.btnSelectLib);
		tvHomepageTitle.setText(title);
		ImageButton imgBack = (ImageButton)layout.findViewById(R.id.btnLeft);
		
		ImageButton imgNextBtn = (ImageButton)layout.findViewById(R.id.bottomHistoryNextBtn);
		ImageButton imgPreBtn = (ImageButton)layout.findViewById(R.id.bottomHistoryPreBtn);
		
		Util.enableBackButtonForFragment(getActivity(), this, imgBack);
		
		imgNextBtn.setOnClickListener(onClick);
		imgPreBtn.setOnClickListener(onClick);											
		
		webView = (WebView) layout.findViewById(R.id.webViewHome);
		// Wide viewport plus overview mode makes a desktop-width page load zoomed out to fit the
		// screen, and the zoom settings let the user pinch back in.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new homePageWebViewClient());
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setGeolocationEnabled(true);
		
		Util.showDialog(); 
		
		webView.setWebChromeClient(new AppWebChromeClient(activity));
		
		webView.loadUrl(url);

		return layout;
	}

	// 하단 이전/다음 버튼으로 웹뷰 방문 기록 이동
	private View.OnClickListener onClick = new View.OnClickListener() {
		// Each move is guarded by canGoBack or canGoForward, so pressing at either end of the
		// history does nothing.
		public void onClick(View v) {
			switch ( v.getId() ) {
				
				case R.id.bottomHistoryPreBtn:
					if (webView != null) {
						if (webView.canGoBack()) {
							webView.goBack();
						}
					}

					break;
				case R.id.bottomHistoryNextBtn:
					if (webView != null) {
						if (webView.canGoForward()) {
							webView.goForward();
						}
					}
					
					break;
			}
		}
	};
	
	private class homePageWebViewClient extends WebViewClient {
		/**
		 * Delegates to the base class, which returns false, so the WebView itself loads every
		 * link.
		 */
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		// 인증서 오류 시 페이지를 열지 않고 사용자에게 알린다
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			
			// Both buttons call handler.cancel(), so the page is not loaded past a certificate
			// error, and either choice only closes the dialog.
			StringBuffer message = new StringBuffer();
			// The dialog is built on the activity field, so it relies on onCreateView having
			// assigned it.
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					handler.cancel();
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					handler.cancel();
				}
			});
			
			// Not-yet-valid, expired, host-mismatch and untrusted certificates all share one
			// message, and any other error code gets the general one. For example, an expired
			// certificate shows the untrusted text followed by the cannot-open line.
			switch(error.getPrimaryError()){
			case SslError.SSL_NOTYETVALID:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			case SslError.SSL_EXPIRED:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			case SslError.SSL_IDMISMATCH:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			case SslError.SSL_UNTRUSTED:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			default:
				message.append("보안 인증서에 오류가 있습니다.\n");
			}
			
			message.append("이 페이지를 열 수 없습니다.");
			
			dialog.setTitle("SSL 인증 오류");
			dialog.setMessage(message.toString());
			
			dialog.create().show();
		}
			
	}

	
	
}
