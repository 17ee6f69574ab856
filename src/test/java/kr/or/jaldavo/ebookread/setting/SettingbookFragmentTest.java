/*
 * Tests the e-book tab's login screen: it opens EbookActivity and waits for SettingbookFragment.
 * The first test tries a wrong password and then the right one, and counts the e-book login
 * requests to show that the refused try sent none. After the login the tab goes back to
 * EbooknewFragment, whose my-info button asks to log out. The other tests cover an e-book server
 * refusal and the find id page.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.awaitAlert;
import static kr.or.jaldavo.ebookread.TestRig.confirm;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import eco.app.com.util.CommonUtil;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.ebook.EbookActivity;
import kr.or.jaldavo.ebookread.ebook.EbooknewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingbookFragmentTest {

	private static EbookActivity loginScreen() throws Exception {
		TestRig.start();
		EbookActivity tab = TestRig.open(EbookActivity.class);
		tab.findViewById(R.id.seg_myinfo).performClick();
		waitFor("the login screen", () -> top(tab) instanceof SettingbookFragment);
		return tab;
	}

	@Test
	public void signsInFromTheEbookTabAndOut() throws Exception {
		EbookActivity tab = loginScreen();
		((TextView) tab.findViewById(R.id.userid)).setText("reader1");
		((TextView) tab.findViewById(R.id.userpw)).setText("wrong");
		tab.findViewById(R.id.booklogin).performClick();
		// The wrong password fails the library member check and stores no e-book id.
		awaitAlert("도서관 회원인증 실패");
		assertEquals("", CommonUtil.getEbookUserId(tab));

		((TextView) tab.findViewById(R.id.userpw)).setText("pass1");
		tab.findViewById(R.id.booklogin).performClick();
		awaitAlert("로그인 되었습니다.");
		// Exactly 1 matching request shows that the refused try sent none and the second try sent
		// one, carrying libCode 128017 and user_id 128017reader1.
		assertEquals(1, times("reader_login.asp", "libCode=128017", "user_id=128017reader1"));
		assertEquals("128017reader1", CommonUtil.getEbookUserId(tab));
		// After the success alert is confirmed, the tab is expected back on EbooknewFragment.
		confirm();
		waitFor("the e-book home again", () -> top(tab) instanceof EbooknewFragment);

		top(tab).getView().findViewById(R.id.seg_myinfo).performClick();
		awaitAlert("로그아웃 하시겠습니까?");
		confirm();
		assertEquals("", CommonUtil.getEbookUserId(tab));
	}

	@Test
	public void ebookServerRefusalStopsTheLogin() throws Exception {
		EbookActivity tab = loginScreen();
		// With reader_login.asp answering false, the single sign-on request must never be sent (a
		// count of 0) and no e-book id may be stored.
		TestRig.server.route("/ebooksite/action/reader_login.asp", r -> StandInServer.Reply.text("false"));
		((TextView) tab.findViewById(R.id.userid)).setText("reader1");
		((TextView) tab.findViewById(R.id.userpw)).setText("pass1");
		tab.findViewById(R.id.booklogin).performClick();
		awaitAlert("전자책 로그인 실패");
		assertEquals(0, times("eco_login_SSO.asp"));
		assertEquals("", CommonUtil.getEbookUserId(tab));
	}

	@Test
	public void findIdOpensTheChosenLibrarysPage() throws Exception {
		EbookActivity tab = loginScreen();
		// The libraries are saved here because loginScreen does not save them. Child 1 of the
		// popup is then the library whose full name the find page shows.
		TestRig.libraries(TestRig.servedLibraries());
		tab.findViewById(R.id.btnLibCombo).performClick();
		((LinearLayout) shadowOf(tab.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		tab.findViewById(R.id.idpass).performClick();
		waitFor("the find page", () -> top(tab) instanceof AppWebViewFragment && top(tab).getView() != null);
		assertEquals("인천광역시립율목도서관", text(top(tab), R.id.btnSelectLib));
	}
}
