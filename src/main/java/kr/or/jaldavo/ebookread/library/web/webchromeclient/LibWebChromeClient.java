/*
 * Variant for library pages in which window.open shows a real popup WebView, stacked into
 * layout_popup. The popup is set up so it can run scripts and open its own windows, and
 * onCloseWindow takes it out again.
 */
package kr.or.jaldavo.ebookread.library.web.webchromeclient;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import kr.or.jaldavo.ebookread.library.web.webviewclient.AppWebViewClient;

/**
 * 도서관 웹페이지용 크롬 클라이언트: 새 창(window.open)은 팝업 영역(layout_popup)에 웹뷰로 쌓고,
 * window.close()가 오면 그 웹뷰를 치운다.
 */
public class LibWebChromeClient extends AppWebChromeClient {
	private LinearLayout layoutPopup = null;

	public LibWebChromeClient(Activity activity, LinearLayout layoutPopup) {
		super(activity);
		this.layoutPopup = layoutPopup;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView popup = new WebView(activity);
		popup.getSettings().setJavaScriptEnabled(true);
		popup.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		popup.getSettings().setSupportMultipleWindows(true);
		popup.setWebViewClient(new AppWebViewClient((androidx.fragment.app.FragmentActivity) activity, null, null));
		// Reusing this client lets nested popups stack in the same layout and lets their
		// window.close calls reach onCloseWindow.
		popup.setWebChromeClient(this);
		layoutPopup.addView(popup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onCloseWindow(WebView window) {
		layoutPopup.removeView(window);
		// destroy after removeView frees the popup's resources, and the view must not be used
		// afterwards.
		window.destroy();
	}
}
