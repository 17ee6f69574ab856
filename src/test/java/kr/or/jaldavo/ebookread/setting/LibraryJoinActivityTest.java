/*
 * Follows the settings tab's join button to LibraryJoinActivity, built from the intent it started,
 * and checks that the page loads the join URL in its web view. Robolectric's WebView does not run
 * the page, so the test fetches that URL itself and posts the sign-up form over HttpURLConnection.
 * It then has LoginNetwork log the new member in, and finally checks that the left button finishes
 * the activity.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.library.login.parser.LoginNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member sign-up screen from the settings' join button. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJoinActivityTest {

	/**
	 * Reads the whole stream as one UTF-8 string: the \A delimiter matches only at the start of
	 * input, so next() returns everything. An empty stream makes next() throw
	 * NoSuchElementException.
	 */
	private static String read(InputStream in) {
		return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
	}

	@Test
	public void signUpPageMakesAMemberWhoCanSignIn() throws Exception {
		SettingActivity activity = SettingTabRig.openSettingTab();
		top(activity).getView().findViewById(R.id.bookjoin).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibraryJoinActivity.class.getName(), started.getComponent().getClassName());
		// Building the activity from the started intent gives it whatever extras the settings
		// screen put there.
		LibraryJoinActivity join = Robolectric.buildActivity(LibraryJoinActivity.class, started).setup().get();
		assertEquals("회원가입", ((TextView) join.findViewById(R.id.btnSelectLib)).getText().toString());
		String url = shadowOf((WebView) join.findViewById(R.id.libWebView)).getLastLoadedUrl();
		assertEquals(join.getString(R.string.url_join), url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(read(in).contains("<input name=\"userName\">"));
		}

		// the web view submits the form
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		// With setDoOutput, writing the body turns the request into a POST. The form is encoded by
		// hand, so only the Hangul name goes through URLEncoder.
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(("libCode=128046&userId=newreader&userPw=pw9&userName=" + URLEncoder.encode("홍길동", "UTF-8")).getBytes());
		}
		try (InputStream in = post.getInputStream()) {
			assertTrue(read(in).contains("인천광역시립율목도서관 준회원으로 가입되었습니다. 아이디: newreader"));
		}
		// The login URL joins Path.LIB_SERVICE_URL with the app's url_login path. The new member
		// is expected to get L back.
		assertEquals("L", new LoginNetwork().getLoginResult(Path.LIB_SERVICE_URL + join.getString(R.string.url_login)
				+ "?libCode=128046&userId=newreader&userPw=pw9"));

		join.findViewById(R.id.btnLeft).performClick();
		assertTrue(join.isFinishing());
	}
}
