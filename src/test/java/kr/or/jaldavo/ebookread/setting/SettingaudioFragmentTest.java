/*
 * Tests the login screen reached from the audiobook tab's my-info button. loginScreen starts the
 * app, opens EbookaudioActivity and waits for SettingaudioFragment. The tests sign in and out,
 * stop a login when the e-book server answers false, and open the find id page for the popup's
 * second library. After the login the tab returns to EbookaudioFragment, whose my-info button then
 * asks to log out.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import eco.app.com.util.CommonUtil;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.ebook.EbookaudioActivity;
import kr.or.jaldavo.ebookread.ebook.EbookaudioFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Signing in and out from the audiobook tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingaudioFragmentTest {

	/**
	 * Waits for an alert with exactly this message, using the message itself as the wait's label,
	 * then confirms it.
	 */
	private static void confirm(String message) {
		waitFor(message, () -> message.equals(alert()));
		TestRig.confirm();
	}

	private static EbookaudioActivity loginScreen() throws Exception {
		TestRig.start();
		EbookaudioActivity tab = TestRig.open(EbookaudioActivity.class);
		tab.findViewById(R.id.seg_myinfo).performClick();
		waitFor("the login screen", () -> top(tab) instanceof SettingaudioFragment);
		return tab;
	}

	@Test
	public void signsInToTheAudiobookServiceAndOut() throws Exception {
		EbookaudioActivity tab = loginScreen();
		((TextView) tab.findViewById(R.id.userid)).setText("reader1");
		((TextView) tab.findViewById(R.id.userpw)).setText("pass1");
		tab.findViewById(R.id.booklogin).performClick();

		confirm("로그인 되었습니다.");
		// The audiobook request must carry the partner id, the user id, and a usname built from
		// the user id and the library code: incheon_reader1_128017.
		assertTrue(asked("userLogin.php", "paid=incheonlib", "usid=reader1", "usname=incheon_reader1_128017"));
		assertEquals("reader1", CommonUtil.getAudioBookUserId(tab));
		// Confirming the alert takes the tab back to its home, whose my-info button is tapped next
		// to log out.
		waitFor("the audiobook home again", () -> top(tab) instanceof EbookaudioFragment);

		top(tab).getView().findViewById(R.id.seg_myinfo).performClick();
		confirm("로그아웃 하시겠습니까?");
		// The logout clears the e-book id as well as the audiobook id.
		assertEquals("", CommonUtil.getAudioBookUserId(tab));
		assertEquals("", CommonUtil.getEbookUserId(tab));
	}

	@Test
	public void ebookServerRefusalStopsTheLogin() throws Exception {
		EbookaudioActivity tab = loginScreen();
		// The route is changed after the screen opens but before the click, so the refusal applies
		// to this login.
		TestRig.server.route("/ebooksite/action/reader_login.asp", r -> StandInServer.Reply.text("false"));
		((TextView) tab.findViewById(R.id.userid)).setText("reader1");
		((TextView) tab.findViewById(R.id.userpw)).setText("pass1");
		tab.findViewById(R.id.booklogin).performClick();
		waitFor("the refusal", () -> "전자책 로그인 실패".equals(alert()));
		assertFalse(asked("eco_login_SSO.asp"));
		assertEquals("", CommonUtil.getEbookUserId(tab));
	}

	@Test
	public void findIdOpensTheChosenLibrarysPage() throws Exception {
		EbookaudioActivity tab = loginScreen();
		// loginScreen does not save the libraries, unlike SettingTabRig.openSettingTab, so they
		// are saved here before the popup opens. Child 1 must then be the library whose full name
		// the find page shows.
		TestRig.libraries(TestRig.servedLibraries());
		tab.findViewById(R.id.btnLibCombo).performClick();
		((LinearLayout) shadowOf(tab.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		tab.findViewById(R.id.idpass).performClick();
		waitFor("the find page", () -> top(tab) instanceof AppWebViewFragment && top(tab).getView() != null);
		assertEquals("인천광역시립율목도서관", text(top(tab), R.id.btnSelectLib));
	}
}
