/*
 * Robolectric tests that build three web screens directly and check the address each one's WebView
 * loaded last. The survey popup is built on its own, the user-book fragment is placed in the
 * fragment container of the library tab's activity, and the multimedia activity gets its address
 * from intent extras.
 */
package kr.or.jaldavo.ebookread.library.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.library.LibraryTabRig;
import kr.or.jaldavo.ebookread.library.MultimediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web screens no code starts: the survey popup and the user-book page; and the multimedia page. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedWebScreensTest {

	@Test
	public void surveyPopupLoadsTheFormFromItsSetting() {
		// Built with no intent, so the popup has to take its title and form address from its own
		// settings.
		Activity survey = Robolectric.buildActivity(WebDialog.class).setup().get();
		assertEquals("설문지", survey.getTitle().toString());
		assertEquals("http://127.0.0.1:18089/survey/viewform",
				shadowOf((WebView) survey.findViewById(R.id.webPopup)).getLastLoadedUrl());
	}

	@Test
	public void userBookPageLoadsForTheLibrary() throws Exception {
		// Opening the library tab supplies the activity whose fragment_container takes the page.
		FragmentActivity host = LibraryTabRig.openLibraryTab();
		AppWebuserbookViewFragment page = new AppWebuserbookViewFragment("selector", "128017",
				"http://127.0.0.1:18089/citizenbook.asp?user_id=reader1&user_name=김독서");
		Util.startFragment(host, R.id.fragment_container, page);
		// The condition never holds, so this idles for the whole budget of 200 and lets the
		// fragment's posted work run before the checks.
		TestRig.idleUntil(200, () -> false);
		assertEquals("동영상강좌", ((TextView) page.getView().findViewById(R.id.btnSelectLib)).getText().toString());
		// Same address as given to the constructor, except that the non-ASCII user name is
		// percent-encoded as UTF-8 bytes; the ASCII parts of the query are unchanged.
		assertEquals("http://127.0.0.1:18089/citizenbook.asp?user_id=reader1&user_name=%EA%B9%80%EB%8F%85%EC%84%9C",
				shadowOf((WebView) page.getView().findViewById(R.id.libWebView)).getLastLoadedUrl());
	}

	@Test
	public void multimediaPageKeepsEscapesAndFragmentOfItsAddress() throws Exception {
		// The returned activity is not used; only what opening the tab sets up matters here.
		LibraryTabRig.openLibraryTab();
		// The address already holds percent escapes and a #top fragment, and the check below
		// expects them unchanged, so the activity must not encode the escapes a second time or
		// drop the fragment.
		String url = "http://127.0.0.1:18089/citizenbook.asp?user_id=reader1&user_name=%EA%B9%80#top";
		Activity web = Robolectric.buildActivity(MultimediaActivity.class, new Intent(TestRig.app(), MultimediaActivity.class)
				.putExtra("firstParam", "title").putExtra("libCode", "수봉도서관").putExtra("url", url)).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.libWebView)).getLastLoadedUrl());
	}
}
