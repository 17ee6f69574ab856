package kr.or.jaldavo.ebookread.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import eco.app.com.util.CommonUtil;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.AudioTestRig;
import kr.or.jaldavo.ebookread.ebook.EbookaudioActivity;
import kr.or.jaldavo.ebookread.ebook.EbookaudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: signing in and out from the audiobook tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingaudioFragmentTest {

	private static void confirm(String message) {
		AudioTestRig.waitFor(message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signsInToTheAudiobookServiceAndOut() throws Exception {
		AudioTestRig.start();
		EbookaudioActivity tab = Robolectric.buildActivity(EbookaudioActivity.class).setup().get();
		tab.findViewById(R.id.seg_myinfo).performClick();
		AudioTestRig.waitFor("the login screen", () -> AudioTestRig.top(tab) instanceof SettingaudioFragment);
		((TextView) tab.findViewById(R.id.userid)).setText("reader1");
		((TextView) tab.findViewById(R.id.userpw)).setText("pass1");
		tab.findViewById(R.id.booklogin).performClick();

		confirm("로그인 되었습니다.");
		assertTrue(AudioTestRig.asked("userLogin.php", "paid=incheonlib", "usid=reader1", "usname=incheon_reader1_128017"));
		assertEquals("reader1", CommonUtil.getAudioBookUserId(tab));
		AudioTestRig.waitFor("the audiobook home again", () -> AudioTestRig.top(tab) instanceof EbookaudioFragment);

		AudioTestRig.top(tab).getView().findViewById(R.id.seg_myinfo).performClick();
		confirm("로그아웃 하시겠습니까?");
		assertEquals("", CommonUtil.getAudioBookUserId(tab));
		assertEquals("", CommonUtil.getEbookUserId(tab));
	}
}
