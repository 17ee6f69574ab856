/*
 * Shared WebChromeClient for the app's web screens. It closes the loading dialog once a page
 * reaches 100 percent and shows script alert and confirm prompts as native dialogs. It also grants
 * location requests and routes window.open into the opening WebView.
 */
package kr.or.jaldavo.ebookread.library.web.webchromeclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.or.jaldavo.ebookread.common.Util;

/**
 * 웹뷰 공통 크롬 클라이언트: 페이지를 다 읽으면 진행 다이얼로그(Util.showDialog)를 닫고, 스크립트의 알림/확인 창을
 * 보여주며, 새 창(window.open) 요청은 같은 웹뷰에서 연다.
 */
public class AppWebChromeClient extends WebChromeClient {
	protected Activity activity = null;

	public AppWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100)
			Util.dismissDialog();
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Returning true means the app shows the dialog itself, so the page script waits until
		// result is answered. The dialog is not cancelable, which makes the button the only way
		// out and ensures result is always confirmed.
		new AlertDialog.Builder(activity)
			.setTitle("알림")
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// The script's confirm() receives true through result.confirm and false through
		// result.cancel.
		new AlertDialog.Builder(activity)
			.setTitle("알림")
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).show();
		return true;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Grants location to the asking origin for this request only; false means the grant is not
		// remembered.
		callback.invoke(origin, true, false);
	}

	/** 새 창의 첫 주소를 원래 웹뷰에 띄운다. */
	@Override
	public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// This WebView is never added to the screen. It only catches the first address the new
		// window tries to load and loads it into the original view, replacing that view's page.
		WebView newWindow = new WebView(activity);
		newWindow.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView w, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		((WebView.WebViewTransport) resultMsg.obj).setWebView(newWindow);
		resultMsg.sendToTarget();
		return true;
	}
}
