/*
 * Tests SettingminiFragment, the login screen that the library tab's my-info button opens, which
 * signs a member in to the library, e-book and audiobook services in one chain. openLogin opens
 * the tab and waits for that screen. login picks a library, types the credentials and waits for
 * the dialog that ends the chain, and message reads that dialog's text. The tests follow a full
 * login and logout, a wrong password, an associate member whose audiobook login fails, an e-book
 * server refusal, and the find id page.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import eco.app.com.util.CommonUtil;
import eco.app.ebook.viewer.EBookDBHelper;

import java.io.File;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.library.LibraryActivity;
import kr.or.jaldavo.ebookread.library.LibraryTabRig;
import kr.or.jaldavo.ebookread.library.LibrarynewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingminiFragmentTest {
	private LibraryActivity activity;

	@Before
	public void openLogin() throws Exception {
		activity = LibraryTabRig.openLibraryTab();
		activity.findViewById(R.id.seg_myinfo).performClick();
		// Both conditions are needed: the fragment can be on top before its view exists, and the
		// tests look views up in it at once.
		waitFor("the login screen", () -> top(activity) instanceof SettingminiFragment && top(activity).getView() != null);
	}

	/** Picks a library from the popup, types the id and password and presses the login button; gives the dialog that ends the chain. */
	private AlertDialog login(int library, String id, String pw) {
		View screen = choose(library);
		((TextView) screen.findViewById(R.id.userid)).setText(id);
		((TextView) screen.findViewById(R.id.userpw)).setText(pw);
		// The latest dialog before the click is kept so the wait can tell the chain's final dialog
		// from any earlier one. If no dialog was shown before, this is null and any new dialog
		// that is showing ends the wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.booklogin).performClick();
		waitFor("the end of the login", () -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks a library from the popup; gives the login screen. */
	private View choose(int library) {
		View screen = top(activity).getView();
		screen.findViewById(R.id.btnLibCombo).performClick();
		((LinearLayout) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(library).performClick();
		return screen;
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loginChainStoresTheIdsAndLogoutClearsThem() {
		AlertDialog done = login(0, "reader1", "pass1");
		assertEquals("로그인 되었습니다.", message(done));
		// Each of the six request paths asserted here must have been asked during the chain, each
		// checked by part of its path and one or more parameters.
		assertTrue(asked("/kolas/auth.asp", "libCode=128017", "userId=reader1"));
		assertTrue(asked("reader_login.asp", "user_id=128017reader1"));
		assertTrue(asked("eco_login_SSO.asp", "id=128017reader1"));
		assertTrue(asked("device_check.asp", "udid="));
		assertTrue(asked("RegDevice.aspx", "mb_id=128017reader1"));
		assertTrue(asked("userLogin.php", "usid=reader1", "usname=incheon_reader1_128017"));
		// Four ids are stored: the bare user id, the library code, the e-book id that joins them
		// (128017 + reader1), and the audiobook id, which is again the bare user id.
		assertEquals("reader1", CommonUtil.getOrigenalUserId(activity));
		assertEquals("128017", CommonUtil.getLoginLibCode(activity));
		assertEquals("128017reader1", CommonUtil.getEbookUserId(activity));
		assertEquals("reader1", CommonUtil.getAudioBookUserId(activity));
		// The dialog's own button is pressed, because login returned the dialog itself.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the home", () -> top(activity) instanceof LibrarynewFragment && top(activity).getView() != null);

		// The book row is stored with ECO, and its folder is made under the app's sdcard_dir_name
		// directory. mkdirs must succeed, or the later exists check would prove nothing about the
		// logout.
		BookInfoForm book = new BookInfoForm();
		book.setEpubFileName("book700001");
		book.setEpubId("700001");
		new EBookDBHelper(activity).insertDownloadedEpub(book, "ECO", 1);
		File folder = new File(activity.getFilesDir(), activity.getString(R.string.sdcard_dir_name) + "/book700001");
		assertTrue(folder.mkdirs());
		top(activity).getView().findViewById(R.id.seg_myinfo).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("로그아웃 하시겠습니까?", message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends once the e-book id is empty and the top fragment has its view again.
		waitFor("the home logged out", () -> top(activity).getView() != null && CommonUtil.getEbookUserId(activity).isEmpty());
		assertEquals("", CommonUtil.getOrigenalUserId(activity));
		assertEquals("", CommonUtil.getAudioBookUserId(activity));
		assertNull(new EBookDBHelper(activity).getEpubFile1());
		assertFalse(folder.exists());
		ImageButton myInfo = top(activity).getView().findViewById(R.id.seg_myinfo);
		// The my-info button's drawable is checked by the resource it was built from,
		// btn_login_selector, after the logout.
		assertEquals(R.drawable.btn_login_selector, shadowOf(myInfo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void wrongPasswordIsRefused() {
		// The library refuses the password, so the chain never reaches reader_login.asp.
		assertEquals("아이디나 비밀번호가 맞지 않습니다.", message(login(0, "reader1", "wrong")));
		assertFalse(asked("reader_login.asp"));
		assertEquals("", CommonUtil.getEbookUserId(activity));
	}

	/** An associate member (the library answers L) whose audiobook password is not the library one. */
	@Test
	public void failedAudiobookLoginOffersEbookOnlyLogin() {
		// The positive button of the offer accepts a login to the e-book service alone. After it,
		// 128017assoc1 is stored as the e-book id, no audiobook id is stored, and the id field of
		// the returned login screen is disabled.
		AlertDialog offer = login(0, "assoc1", "pass2");
		assertTrue(message(offer).startsWith("오디오북 인증 정보가 올바르지 않습니다."));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the login screen again", () -> top(activity) instanceof SettingminiFragment && top(activity).getView() != null);
		assertEquals("128017assoc1", CommonUtil.getEbookUserId(activity));
		assertEquals("", CommonUtil.getAudioBookUserId(activity));
		assertFalse(top(activity).getView().findViewById(R.id.userid).isEnabled());
	}

	/** The library accepts the member but the e-book server refuses: nothing is stored and no device is registered. */
	@Test
	public void ebookServerRefusalStopsTheLogin() {
		// Here the e-book refusal gives the same alert as a wrong password, unlike the settings
		// tab, and the chain still stops before eco_login_SSO.asp.
		TestRig.server.route("/ebooksite/action/reader_login.asp", r -> StandInServer.Reply.text("false"));
		assertEquals("아이디나 비밀번호가 맞지 않습니다.", message(login(0, "reader1", "pass1")));
		assertFalse(asked("eco_login_SSO.asp"));
		assertEquals("", CommonUtil.getEbookUserId(activity));
	}

	@Test
	public void findIdOpensTheChosenLibrarysPage() {
		// The libraries must be saved before the popup opens, so that choose(1) picks the second
		// library, whose full name the find page then shows.
		TestRig.libraries(TestRig.servedLibraries());
		choose(1).findViewById(R.id.idpass).performClick();
		waitFor("the find page", () -> top(activity) instanceof AppWebViewFragment && top(activity).getView() != null);
		assertEquals("인천광역시립율목도서관", text(top(activity), R.id.btnSelectLib));
	}
}
