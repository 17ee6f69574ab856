/*
 * Shows the library membership sign-up page from R.string.url_join in a WebView with JavaScript
 * enabled, under the title 회원가입. The left button closes the screen, and so does a back press when
 * the page has no history left.
 */
package kr.or.jaldavo.ebookread.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;

/**
 * 도서관 회원가입 화면 (환경설정, 로그인 화면의 회원가입 버튼)
 */
public class LibraryJoinActivity extends FragmentActivity {
	private WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_app);

		((TextView) findViewById(R.id.btnSelectLib)).setText("회원가입");
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.libWebView);
		// 가입 양식의 이동과 전송은 이 화면 안에서
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Stops the WebView from offering to store passwords typed into the form.
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		webView.loadUrl(getResources().getString(R.string.url_join));
	}

	@Override
	public void onBackPressed() {
		// Back first walks the sign-up page's own history, so a user partway through the form
		// returns to the previous step instead of leaving the screen.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
