/*
 * Drives the library account list of the settings screen. It opens AccountFragment in the settings
 * activity's container and signs the first listed library in through its login dialog. It then
 * checks the login request and what AccountHelper reads back, and taps the same row again to sign
 * out. Rows are built through the adapter's getView, so each check reads the adapter's current
 * data rather than a row on screen.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Per-library accounts: a library's login stores its id and level and refreshes the list; a tap signs it out. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

	/**
	 * Builds the row at position through the adapter with no recycled view, so its label follows
	 * the adapter's current data even if the row is off screen.
	 */
	private static TextView button(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.account_change_btn);
	}

	@Test
	public void loginStoresIdAndLevelAndTapSignsOut() throws Exception {
		SettingActivity activity = SettingTabRig.openSettingTab();
		Util.startFragment(activity, R.id.fragment_container, new AccountFragment());
		// Idling the main looper lets the queued work of the fragment start run before the top
		// fragment is read.
		ShadowLooper.idleMainLooper();
		Fragment accounts = top(activity);
		assertEquals("도서관 계정관리", text(accounts, R.id.title));
		ListView list = accounts.getView().findViewById(R.id.titled_list);
		// One row is expected for each row of start-libraries.tsv, which openSettingTab has saved
		// as the app's libraries.
		assertEquals(StandInServer.table("start-libraries.tsv").size(), list.getCount());
		assertEquals("인증 안함", button(list, 0).getText().toString());

		button(list, 0).performClick();
		// The click opens the login dialog, and getLatestDialog finds it as the last dialog shown.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.idText)).setText("reader1");
		((EditText) login.findViewById(R.id.passwdText)).setText("pass1");
		login.findViewById(R.id.positiveButton).performClick();
		waitFor("the login", () -> !login.isShowing());
		// Row 0 is expected to send libCode 128017 together with the typed id and password.
		assertTrue(asked("/lib/login.asp", "libCode=128017", "userId=reader1", "userPw=pass1"));
		// A new AccountHelper is built so the check goes through what it reads back after the
		// login, not through the fragment's own list.
		Library saved = new AccountHelper(activity).getLibs().get(0);
		assertEquals("reader1", saved.getUserid());
		assertEquals("Y", saved.getLevel());
		// The list is looked up again from the current top fragment because the login refreshes
		// it. Only row 0 changes its label; row 1 keeps the signed-out one.
		ListView refreshed = top(activity).getView().findViewById(R.id.titled_list);
		assertEquals("인증", button(refreshed, 0).getText().toString());
		assertEquals("인증 안함", button(refreshed, 1).getText().toString());

		// A tap on a signed-in row signs out with no dialog, so the toast, the cleared user id and
		// the label are checked right after the click.
		button(refreshed, 0).performClick();
		assertEquals("로그아웃 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("", new AccountHelper(activity).getLibs().get(0).getUserid());
		assertEquals("인증 안함", button(refreshed, 0).getText().toString());
	}
}
