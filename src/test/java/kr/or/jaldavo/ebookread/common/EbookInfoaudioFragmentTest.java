/*
 * Opens the audiobook detail through AudioTestRig.detail, which waits until the title is filled,
 * and checks the fields read from the detail response. It also checks the alerts both action
 * buttons show when lending is not possible. clickAndRead clicks a button, takes the newest
 * alert's message and dismisses it, so the next click's alert is the latest one. A second test
 * rebuilds the hosting tab activity and expects the same detail back.
 */
package kr.or.jaldavo.ebookread.common;

import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static kr.or.jaldavo.ebookread.audiobook.AudioTestRig.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.ebook.EbookFragmentTest;
import kr.or.jaldavo.ebookread.ebook.EbookaudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The audiobook detail from detailVolume.php, and its buttons' refusals. */
@RunWith(RobolectricTestRunner.class)
public class EbookInfoaudioFragmentTest {

	private static String clickAndRead(FragmentActivity host, int button) {
		host.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		d.dismiss();
		return message;
	}

	@Test
	public void showsTheDetailAndRefusesWhatCannotBeLent() throws Exception {
		TestRig.start();
		FragmentActivity host = detail("AB1003");
		assertEquals("소나기", ((TextView) host.findViewById(R.id.ebook_title)).getText().toString());
		assertEquals("황순원", ((TextView) host.findViewById(R.id.ebook_author)).getText().toString());
		assertEquals("한빛오디오", ((TextView) host.findViewById(R.id.ebook_publisher)).getText().toString());
		// The own field shows the play length as minutes/seconds here, not a copy count.
		assertEquals("25/30(분/초)", ((TextView) host.findViewById(R.id.ebook_own)).getText().toString());
		assertTrue(((TextView) host.findViewById(R.id.ebook_detail)).getText().toString().startsWith("시골 소년과"));
		// The detail request names the library and the volume id.
		assertTrue(TestRig.asked("detailVolume.php", "paid=incheonlib", "void=AB1003"));

		// Before sign-in both buttons refuse with the same login prompt.
		assertEquals("로그인을 해주세요.", clickAndRead(host, R.id.ebook_action));
		assertEquals("로그인을 해주세요.", clickAndRead(host, R.id.ebook_action2));

		TestRig.signIn("128017", "reader1", "pass1");
		// After sign-in the refusal depends on the volume: one id belongs to a separate app, and
		// another is not held by the library.
		assertEquals("해당컨텐츠는 '오디언도서관' 앱을 이용하기 바랍니다.", clickAndRead(detail("ic2001"), R.id.ebook_action));
		assertEquals("보유하지 않은 오디오북입니다.", clickAndRead(detail("AB1011"), R.id.ebook_action2));
	}

	@Test
	public void theDetailIsShownAgainWhenTheSystemRecreatesTheScreen() throws Exception {
		TestRig.start();
		ActivityController<EbookaudioActivity> tab = EbookFragmentTest.tabShowing(EbookaudioActivity.class, new EbookInfoaudioFragment("AB1003"));
		waitFor("the detail", () -> top(tab.get()).getView() != null && text(top(tab.get()), R.id.ebook_title).equals("소나기"));
		// After recreation the top fragment must again be an EbookInfoaudioFragment showing the
		// same title.
		tab.recreate();
		waitFor("the detail again", () -> top(tab.get()) instanceof EbookInfoaudioFragment && top(tab.get()).getView() != null
				&& text(top(tab.get()), R.id.ebook_title).equals("소나기"));
	}
}
