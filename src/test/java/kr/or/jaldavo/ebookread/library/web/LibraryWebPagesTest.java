/*
 * Opens the web pages of the settings and library tabs and checks where their special links lead,
 * how they handle back presses, SSL errors and popups, and that they come back after recreation.
 * The helpers reach into each web view through Robolectric shadows and reflection. open taps a
 * settings control and returns the fragment on top, and web finds whichever of three web view ids
 * a fragment has. page fetches what that view last loaded, follow hands the page's first link of a
 * scheme to the web view client as a click would, and back delivers a back key to the view's key
 * listener.
 */
package kr.or.jaldavo.ebookread.library.web;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.press;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.library.LibraryActivity;
import kr.or.jaldavo.ebookread.library.card.LibCardFragment;
import kr.or.jaldavo.ebookread.library.login.dialog.LoginDialog;
import kr.or.jaldavo.ebookread.library.map.LibraryMapActivity;
import kr.or.jaldavo.ebookread.library.web.homepage.HomePageWebViewFragment;
import kr.or.jaldavo.ebookread.setting.SettingActivity;
import kr.or.jaldavo.ebookread.setting.SettingFragment;
import kr.or.jaldavo.ebookread.setting.SettingTabRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The settings' web pages, served by the stand-in, and the pseudo-links in them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryWebPagesTest {
	private SettingActivity activity;

	@Before
	public void openTab() throws Exception {
		activity = SettingTabRig.openSettingTab();
	}

	/** Taps a control of the settings screen. */
	private Fragment open(int id) {
		// The settings screen is taken to be the first fragment in the manager; the tap's queued
		// work runs before the top is read.
		activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return top(activity);
	}

	private static WebView web(Fragment f) {
		// The page fragments use one of these three ids for their web view; the first one present
		// wins.
		for (int id : new int[] {R.id.libWebView, R.id.webViewApp, R.id.webViewHome}) {
			if (f.getView().findViewById(id) != null) {
				return f.getView().findViewById(id);
			}
		}
		throw new AssertionError("no web view");
	}

	/** The page the fragment's web view loaded, fetched from the stand-in server. */
	private static String page(Fragment f) throws Exception {
		return TestRig.page(shadowOf(web(f)).getLastLoadedUrl());
	}

	/** Follows the page's link with that scheme the way the web view hands it to its client. */
	private void follow(Fragment f, String page, String scheme) {
		// The pattern takes the first href starting with the scheme, up to the closing quote; for
		// scheme tel: and href="tel:123" it yields tel:123.
		Matcher m = Pattern.compile("href=\"(" + scheme + "[^\"]*)\"").matcher(page);
		assertTrue(scheme, m.find());
		WebView web = web(f);
		// True means the client handled the link itself instead of letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
		ShadowLooper.idleMainLooper();
	}

	/** A back key press as the web view hands it to its key listener. */
	private static void back(WebView web) {
		// ListenerInfo is private inside View, so reflection is the way to reach the key listener
		// the page set.
		Object info = ReflectionHelpers.callInstanceMethod(web, "getListenerInfo");
		View.OnKeyListener keys = ReflectionHelpers.getField(info, "mOnKeyListener");
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void noticeUsageAndQnaPagesAndTheirLinks() throws Exception {
		Fragment notice = open(R.id.setup1);
		assertTrue(notice instanceof AppWebnetViewFragment);
		assertEquals("공지사항", text(notice, R.id.btnSelectLib));
		String page = page(notice);
		assertTrue(page.contains("전자책 서비스 정기 점검 안내"));
		follow(notice, page, "homepage:");
		Fragment home = top(activity);
		assertTrue(home instanceof HomePageWebViewFragment);
		assertEquals("인천광역시립수봉도서관", text(home, R.id.btnSelectLib));
		assertTrue(page(home).contains("인천광역시립수봉도서관 홈페이지에 오신 것을 환영합니다."));
		boolean[] proceeded = {false};
		// The handler only records whether the client lets the load go on despite the untrusted
		// certificate.
		shadowOf(web(home)).getWebViewClient().onReceivedSslError(web(home), new SslErrorHandler() {
			@Override
			public void proceed() {
				proceeded[0] = true;
			}
		}, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));
		press(DialogInterface.BUTTON_POSITIVE);
		// Even after the dialog's positive button, proceed must not have been called.
		assertFalse(proceeded[0]);

		Fragment use = open(R.id.setup3);
		assertEquals("이용안내", text(use, R.id.btnSelectLib));
		page = page(use);
		// A nextpage: link pushes another page, with its own title, on top of the usage page.
		follow(use, page, "nextpage:");
		Fragment next = top(activity);
		assertTrue(next instanceof AppWebViewFragment);
		assertEquals("회원 자격 안내", text(next, R.id.btnSelectLib));
		assertTrue(page(next).contains("준회원: 온라인으로 가입한 회원"));
		follow(use, page, "tel:");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:032-880-0001", call.getDataString());
		// A tel: link opens the dialer with the number rather than calling it.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertTrue(shadowOf(web(use)).getWebViewClient().shouldOverrideUrlLoading(web(use),
				"intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end"));

		Fragment qna = open(R.id.setup4);
		assertTrue(qna instanceof AppWebqandaViewFragment);
		// With no user signed in, the Q&A address carries an empty user_id.
		assertTrue(shadowOf(web(qna)).getLastLoadedUrl().endsWith("/lib/qna.asp?user_id="));
		assertTrue(page(qna).contains("질문하기"));
		// While no user is saved, the login: link asks for a sign-in; once one is saved it hands
		// the id to the page by running setId through a javascript: URL.
		follow(qna, page(qna), "login:");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		new AccountHelper(activity).updateUserId("128017", "reader1", "Y");
		follow(qna, page(qna), "login:");
		assertEquals("javascript:setId('reader1')", shadowOf(web(qna)).getLastLoadedUrl());
	}

	@Test
	public void pagesBuiltWithoutTheirArgumentsCloseThemselves() {
		// Built with null arguments, each page must remove itself and leave the settings screen on
		// top; the class name labels a failure.
		Fragment[] pages = {new AppWebnetViewFragment(null, null, null), new AppWebqandaViewFragment(null, null, null),
				new AppWebuseViewFragment(null, null, null), new AppWebLibraryFragment(null, null, null),
				new AppWebViewFragment(null, null, null), new AppWebuserbookViewFragment(null, null, null),
				new HomePageWebViewFragment(null, null), new LibCardFragment("모바일회원증", null, null)};
		for (Fragment page : pages) {
			Util.startFragment(activity, R.id.fragment_container, page);
			ShadowLooper.idleMainLooper();
			assertTrue(page.getClass().getSimpleName(), top(activity) instanceof SettingFragment);
		}
	}

	@Test
	public void pagesComeBackWhenTheLibraryTabIsRecreated() throws Exception {
		ActivityController<LibraryActivity> screen = Robolectric.buildActivity(LibraryActivity.class);
		// Util.setDialog is given the built activity before setup runs its lifecycle.
		Util.setDialog(screen.get());
		FragmentActivity tab = screen.setup().get();
		// The home's requests finish first, so the pages stack on a settled tab.
		TestRig.waitFor("the home", () -> ((AdapterView<?>) tab.findViewById(R.id.mainBookList)).getCount() == 5
				&& ((AdapterView<?>) tab.findViewById(R.id.gallery1)).getCount() > 3 && text(tab, R.id.noticeTitle).length() > 0);
		String url = "http://127.0.0.1:18089/lib/qna.asp";
		Fragment[] pages = {new AppWebnetViewFragment("selector", "128017", url), new AppWebqandaViewFragment("selector", "128017", url),
				new AppWebuseViewFragment("selector", "128017", url), new AppWebLibraryFragment("selector", "128017", url),
				new AppWebuserbookViewFragment("selector", "128017", url), new HomePageWebViewFragment("수봉도서관", url)};
		for (Fragment page : pages) {
			Util.startFragment(tab, R.id.fragment_container, page);
		}
		ShadowLooper.idleMainLooper();
		FragmentActivity again = screen.recreate().get();
		ShadowLooper.idleMainLooper();
		List<Fragment> shown = again.getSupportFragmentManager().getFragments();
		for (int i = 0; i < pages.length; i++) {
			// The restored pages are the last fragments in the manager, in the order they were
			// pushed, each reloading the address it was given.
			Fragment page = shown.get(shown.size() - pages.length + i);
			assertEquals(pages[i].getClass(), page.getClass());
			assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
		}
	}

	@Test
	public void findIdPageClosesItsPopupThenAsksBeforeLeaving() throws Exception {
		Fragment find = open(R.id.idpass);
		assertEquals("아이디/비밀번호찾기", text(find, R.id.btnSelectLib));
		assertTrue(page(find).contains("window.open('find.asp?popup=Y')"));
		WebView web = web(find);
		LinearLayout popups = find.getView().findViewById(R.id.layout_popup);
		// A Message carrying a WebViewTransport is what onCreateWindow receives when a page opens
		// a window; the new view ends up as child 0 of the popup layout.
		Message opened = Message.obtain(new Handler(Looper.getMainLooper()));
		opened.obj = web.new WebViewTransport();
		shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, opened);
		WebView popup = (WebView) popups.getChildAt(0);

		// With a popup open, back runs window.close() in the popup instead of leaving the page.
		back(web);
		assertEquals("javascript:window.close();", shadowOf(popup).getLastLoadedUrl());
		// Reporting the close through onCloseWindow removes the popup view from the layout.
		shadowOf(web).getWebChromeClient().onCloseWindow(popup);
		assertEquals(0, popups.getChildCount());

		// With no popup left, back asks for confirmation, and confirming returns to the settings
		// screen.
		back(web);
		assertEquals("정말로 종료하시겠습니까?", alert());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(top(activity) instanceof SettingFragment);
	}

	@Test
	public void libraryInfoSwitchesLibraryAndHandsItToThePage() throws Exception {
		Fragment info = open(R.id.menuLibInfo);
		assertTrue(info instanceof AppWebLibraryFragment);
		assertEquals("인천광역시립수봉도서관", text(info, R.id.btnSelectLib));
		String page = page(info);
		assertTrue(page.contains("인천광역시 중구 율목로 31"));

		info.getView().findViewById(R.id.btnSelectLib).performClick();
		// Choosing the second library in the selector changes the shown name and the library code
		// later given to the page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("인천광역시립율목도서관", text(info, R.id.btnSelectLib));
		WebView web = web(info);
		// Finishing the page load makes the fragment pass the selected code 128046 to the page's
		// selectedLib function.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:selectedLib('128046'"));
		follow(info, page, "librarylist:");
		// The librarylist: link calls selectedLib again, now with false as its third argument.
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("javascript:selectedLib\\('128046', '.*', false\\)"));
		follow(info, page, "map:");
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibraryMapActivity.class.getName(), map.getComponent().getClassName());
		// The map intent's libcode is 128017, the saved library, not the 128046 picked on the
		// page.
		assertEquals("128017", map.getStringExtra("libcode"));
	}
}
