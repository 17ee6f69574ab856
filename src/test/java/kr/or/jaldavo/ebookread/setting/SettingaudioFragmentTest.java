package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import eco.app.com.util.CommonUtil;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.ebook.EbookaudioActivity;
import kr.or.jaldavo.ebookread.ebook.EbookaudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: signing in and out from the audiobook tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingaudioFragmentTest {

	private static void confirm(String message) {
		waitFor(message, () -> message.equals(alert()));
		TestRig.confirm();
	}

	@Test
	public void signsInToTheAudiobookServiceAndOut() throws Exception {
		TestRig.start();
		EbookaudioActivity tab = TestRig.open(EbookaudioActivity.class);
		tab.findViewById(R.id.seg_myinfo).performClick();
		waitFor("the login screen", () -> top(tab) instanceof SettingaudioFragment);
		((TextView) tab.findViewById(R.id.userid)).setText("reader1");
		((TextView) tab.findViewById(R.id.userpw)).setText("pass1");
		tab.findViewById(R.id.booklogin).performClick();

		confirm("로그인 되었습니다.");
		assertTrue(asked("userLogin.php", "paid=incheonlib", "usid=reader1", "usname=incheon_reader1_128017"));
		assertEquals("reader1", CommonUtil.getAudioBookUserId(tab));
		waitFor("the audiobook home again", () -> top(tab) instanceof EbookaudioFragment);

		top(tab).getView().findViewById(R.id.seg_myinfo).performClick();
		confirm("로그아웃 하시겠습니까?");
		assertEquals("", CommonUtil.getAudioBookUserId(tab));
		assertEquals("", CommonUtil.getEbookUserId(tab));
	}
}
