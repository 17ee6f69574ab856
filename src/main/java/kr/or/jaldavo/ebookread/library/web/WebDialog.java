/*
 * Opens the survey page in a separate activity with a dimmed background, keeping each link the
 * user follows inside the same WebView.
 */
package kr.or.jaldavo.ebookread.library.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.or.jaldavo.ebookread.R;

public class WebDialog extends Activity implements
		android.view.View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("설문지");
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// With a dimAmount of 0.7, the content behind this window is darkened to 70 percent.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.7f;
		this.getWindow().setAttributes(lp);

		setContentView(R.layout.webview_pop);
		WebView myWebView = (WebView) this.findViewById(R.id.webPopup);
		myWebView.setWebViewClient(new myWebViewClient());
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		myWebView.loadUrl(getString(R.string.url_survey));
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Loading the clicked URL here and returning true keeps navigation inside this WebView instead
	 * of handing it to another app.
	 */
	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	
	
}
