/*
 * Builds MainActivity with a started local server and one saved library, then inspects its
 * TabHost. It checks the six tab labels, which child activity each tab hosts, the GPS broadcasts
 * sent when tabs change, the sign-in gate on the fourth tab, and the handling of a QR scan result
 * started from the settings tab. shown() finds the activity behind the current tab through the
 * context of its fragment container and asserts MainActivity is its parent. Every tab check
 * therefore also proves the tab is embedded rather than started on its own.
 */
package kr.or.jaldavo.ebookread.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import eco.app.com.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.ebook.EbookActivity;
import kr.or.jaldavo.ebookread.ebook.EbookaudioActivity;
import kr.or.jaldavo.ebookread.library.LibraryActivity;
import kr.or.jaldavo.ebookread.library.MultimediaActivity;
import kr.or.jaldavo.ebookread.myshelf.MyShelfActivity;
import kr.or.jaldavo.ebookread.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MapRoutes;
import standin.StandInServer;

/** The main screen and its tabs and the DID QR scan it receives. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StandInServer server;
	private MainActivity main;
	private TabHost tabs;

	@Before
	public void setUp() throws Exception {
		server = TestRig.start();
		TestRig.libraries(TestRig.library("128017", "수봉도서관"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs = (TabHost) main.findViewById(android.R.id.tabhost);
	}

	/** The activity whose screen the current tab shows. */
	private Activity shown() {
		Activity a = (Activity) tabs.getCurrentView().findViewById(R.id.fragment_container).getContext();
		assertSame(main, a.getParent());
		return a;
	}

	@Test
	public void sixTabsLibraryFirstEachShowingItsActivityAndGpsFollowsTheAudioTab() throws Exception {
		TabWidget widget = tabs.getTabWidget();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < widget.getTabCount(); i++)
			labels.add(((TextView) widget.getChildTabViewAt(i)).getText().toString());
		assertEquals(java.util.Arrays.asList("도서관", "전자책", "오디오북", "시민서재", "내서재", "설정"), labels);
		assertEquals("libraryTab", tabs.getCurrentTabTag());
		assertEquals(LibraryActivity.class, shown().getClass());

		int before = shadowOf(main.getApplication()).getBroadcastIntents().size();
		// Index 0 is skipped because it was already checked and index 3 because it opens a
		// separate screen rather than a tab; nulls fill those slots.
		Class<?>[] hosts = {null, EbookActivity.class, EbookaudioActivity.class, null, MyShelfActivity.class, SettingActivity.class};
		for (int i : new int[] {1, 2, 4, 5}) {
			tabs.setCurrentTab(i);
			// A short idle lets the tab switch and its broadcast be processed before checking.
			TestRig.idleUntil(300, () -> false);
			assertEquals(hosts[i], shown().getClass());
		}
		List<String> gps = new ArrayList<String>();
		// Only broadcasts sent since the loop began count, and only the action's text after the
		// last dot is kept; the expected list means GPS is enabled only for the audiobook tab
		// (index 2) and disabled for tabs 1, 4 and 5.
		for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents().subList(before,
				shadowOf(main.getApplication()).getBroadcastIntents().size()))
			if (sent.getAction().contains(".GPS_"))
				gps.add(sent.getAction().substring(sent.getAction().lastIndexOf('.') + 1));
		assertEquals(java.util.Arrays.asList("GPS_DISABLE", "GPS_ENABLE", "GPS_DISABLE", "GPS_DISABLE"), gps);
	}

	@Test
	public void fourthTabOpensTheCitizenBookForASignedInUserOnly() throws Exception {
		// Without a signed-in user the fourth tab shows a login alert.
		tabs.getTabWidget().getChildAt(3).performClick();
		assertEquals("로그인을 해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		CommonUtil.setOrigenalUserId(main, "reader1");
		// Once signed in, the click starts MultimediaActivity with the citizen-book page and the
		// first library's code, while the current tab stays on the library tab.
		tabs.getTabWidget().getChildAt(3).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("libraryTab", tabs.getCurrentTabTag());
		assertEquals(MultimediaActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18089/citizenbook.asp?user_id=reader1&user_name=reader1", page.getStringExtra("url"));
		assertEquals("128017", page.getStringExtra("libCode"));

		// The started screen shows its fixed title and loads exactly the url extra into its
		// WebView.
		Activity web = Robolectric.buildActivity(MultimediaActivity.class, page).setup().get();
		assertEquals("동영상강좌", ((TextView) web.findViewById(R.id.btnSelectLib)).getText().toString());
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.libWebView)).getLastLoadedUrl());
	}

	@Test
	public void didQrCodeFromTheSettingsMenuIsCountedAndOpensTheBook() throws Exception {
		tabs.setCurrentTab(5);
		Activity settings = shown();
		settings.findViewById(R.id.menuQR).performClick();
		// The QR menu first asks for permissions; once they are granted, the scanner is started
		// for a result through the main activity.
		TestRig.answerPermissions(settings, true);
		TestRig.idleUntil(300, () -> false);
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.CaptureActivity", scan.getComponent().getClassName());

		// A DID scan result opens EbookInfoActivity with goods_id and didcode taken from its
		// query, and the scan is reported to the server exactly once.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1:18089/did/book.asp?goods_id=700001&didcode=D01"));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(EbookInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("700001", detail.getStringExtra("goodsId"));
		assertEquals("D01", detail.getStringExtra("didcode"));
		assertTrue(TestRig.idleUntil(5000, () -> MapRoutes.didScanCount("D01", "700001") == 1));

		settings.findViewById(R.id.menuQR).performClick();
		scan = shadowOf(main).getNextStartedActivityForResult().intent;
		// A result without the DID path is refused with a toast.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://example.org/hello"));
		assertEquals("QR코드를 잘못 인식 하였습니다.\nDID의 QR코드만 인식합니다.", ShadowToast.getTextOfLatestToast());
	}
}
