/*
 * Tests the settings tab itself, which openTab opens fresh for each test. The tests cover the book
 * sound switch and a login that reaches the library, e-book and audiobook servers in turn and
 * stores both ids. They also cover a logout that deletes a downloaded book's row and folder, two
 * refused logins, the find id page for a chosen library, and the program information dialog.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.press;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import eco.app.com.util.CommonUtil;
import eco.app.ebook.viewer.EBookDBHelper;

import java.io.File;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	/**
	 * Reassigned before each test, so no test sees another test's activity.
	 */
	private SettingActivity activity;

	@Before
	public void openTab() throws Exception {
		activity = SettingTabRig.openSettingTab();
	}

	/**
	 * Looks the view up in whichever fragment is on top at the time of the call, because a login
	 * replaces the settings fragment with a new one.
	 */
	private void click(int id) {
		top(activity).getView().findViewById(id).performClick();
	}

	@Test
	public void loginStoresTheIdsAndLogoutClearsThemWithTheStoredBooks() {
		Fragment setting = top(activity);
		assertEquals("1.0.0", text(setting, R.id.versionInfo));
		// Each radio tap stores its value at once. Both taps are checked so the setting is seen to
		// move both ways.
		click(R.id.booksoundY);
		assertEquals("Y", CommonUtil.getBookSoundInfo(activity));
		click(R.id.booksoundN);
		assertEquals("N", CommonUtil.getBookSoundInfo(activity));

		((EditText) setting.getView().findViewById(R.id.userid)).setText("reader1");
		((EditText) setting.getView().findViewById(R.id.userpw)).setText("pass1");
		click(R.id.booklogin);
		// The success alert comes only at the end of the chain. The e-book id joins the library
		// code and the user id (128017 + reader1 = 128017reader1), while the audiobook id is the
		// bare user id.
		waitFor("the login chain", () -> "로그인 되었습니다.".equals(alert()));
		assertTrue(asked("/kolas/auth.asp", "libCode=128017", "userId=reader1"));
		assertTrue(asked("/ebooksite/action/reader_login.asp", "user_id=128017reader1"));
		assertTrue(asked("/audio/api/userLogin.php", "usid=reader1", "passwd=pass1"));
		assertEquals("128017reader1", CommonUtil.getEbookUserId(activity));
		assertEquals("reader1", CommonUtil.getAudioBookUserId(activity));
		// Confirming the alert puts a new SettingFragment on top, which shows the signed-in user
		// and turns the button into logout.
		press(DialogInterface.BUTTON_POSITIVE);
		Fragment fresh = top(activity);
		assertTrue(fresh != setting && fresh instanceof SettingFragment);
		assertEquals("[ reader1 ]로 로그인 되셨습니다.", text(fresh, R.id.loginInfo));
		assertEquals("로그아웃", text(fresh, R.id.booklogin));

		// a downloaded book of this user
		BookInfoForm book = new BookInfoForm();
		book.setEpubFileName("book1");
		new EBookDBHelper(activity).insertDownloadedEpub(book, "NONE", 1);
		File folder = new File(activity.getFilesDir(), "ebook/book1");
		folder.mkdirs();
		click(R.id.booklogin);
		assertEquals("로그아웃 하시겠습니까?", alert());
		// Confirming the logout clears the original id, the e-book id and the library code, and
		// removes the book's folder and its database row, after which getEpubFile1 gives null.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", CommonUtil.getOrigenalUserId(activity));
		assertEquals("", CommonUtil.getEbookUserId(activity));
		assertEquals("", CommonUtil.getLoginLibCode(activity));
		assertFalse(folder.exists());
		assertNull(new EBookDBHelper(activity).getEpubFile1());
		assertEquals("로그인", text(top(activity), R.id.booklogin));
	}

	@Test
	public void wrongPasswordIsRefused() {
		Fragment setting = top(activity);
		((EditText) setting.getView().findViewById(R.id.userid)).setText("reader1");
		((EditText) setting.getView().findViewById(R.id.userpw)).setText("wrong");
		click(R.id.booklogin);
		// A wrong password stops the chain at the library, so no original id is stored.
		waitFor("the refusal", () -> "아이디나 비밀번호가 맞지 않습니다.".equals(alert()));
		assertEquals("", CommonUtil.getOrigenalUserId(activity));
	}

	@Test
	public void ebookServerRefusalStopsTheLogin() {
		// reader_login.asp is made to answer false, so the e-book server refuses after the library
		// has accepted. The chain must stop there: eco_login_SSO.asp is never asked and no id is
		// stored.
		TestRig.server.route("/ebooksite/action/reader_login.asp", r -> StandInServer.Reply.text("false"));
		Fragment setting = top(activity);
		((EditText) setting.getView().findViewById(R.id.userid)).setText("reader1");
		((EditText) setting.getView().findViewById(R.id.userpw)).setText("pass1");
		click(R.id.booklogin);
		waitFor("the refusal", () -> "전자책 로그인 실패".equals(alert()));
		assertFalse(asked("eco_login_SSO.asp"));
		assertEquals("", CommonUtil.getOrigenalUserId(activity));
	}

	/** The library popup picks the library that the find id/password page is opened for. */
	@Test
	public void findIdOpensTheChosenLibrarysPage() {
		click(R.id.btnLibCombo);
		((LinearLayout) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		assertEquals("율목도서관", text(top(activity), R.id.btnLibCombo));
		click(R.id.idpass);
		waitFor("the find page", () -> top(activity) instanceof AppWebViewFragment && top(activity).getView() != null);
		WebView page = top(activity).getView().findViewById(R.id.libWebView);
		// Robolectric's WebView does not finish a page on its own, so onPageFinished is called by
		// hand. The selectedLib script is then expected as the last URL loaded.
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:selectedLib('128046'"));
	}

	@Test
	public void programInfoShowsTheVersion() {
		click(R.id.propertyMenu5);
		// Only the title and the first two lines of the message, which include the version, are
		// checked.
		assertEquals("프로그램 정보", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(alert().startsWith("* 책 읽는 도시 인천\n* v1.0.0\n"));
	}
}
