/*
 * Drives a LibraryFragment mounted by hand over the library tab and checks what each menu control
 * opens: web pages pushed on top, activities started from the host or from the parent
 * MainActivity, and login or refusal dialogs. setUp saves one library with coordinates, opens the
 * tab, mounts the fragment and keeps its root view in menu, which every test clicks. pageOnTop
 * reads the address from the topmost fragment, so it is only called after the click's queued work
 * has run.
 */
package kr.or.jaldavo.ebookread.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.MainActivity;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.library.map.LibraryMapActivity;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.qrcode.DIDMapActivity;
import kr.or.jaldavo.ebookread.qrcode.DIDMapActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The legacy library menu that no code starts, in the library tab, and the library map it opens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {
	/**
	 * The tab's parent activity; the scanner is started for a result from it, so the scan result
	 * has to be fed back through it rather than through host.
	 */
	private MainActivity main;
	private FragmentActivity host;
	private View menu;

	@Before
	public void setUp() throws Exception {
		TestRig.start();
		Library lib = TestRig.library("128017", "수봉도서관");
		// Coordinates are set before TestRig.libraries saves the library, so the map test can
		// place a marker for it.
		lib.setLatitude(37.4571);
		lib.setLongitude(126.6756);
		TestRig.libraries(lib);
		host = (FragmentActivity) TestRig.openTab("libraryTab");
		main = (MainActivity) host.getParent();
		LibraryFragment fragment = new LibraryFragment();
		Util.startFragment(host, R.id.fragment_container, fragment);
		// The condition never holds, so this call only lets queued work run for its whole limit
		// before the fragment's view is read.
		TestRig.idleUntil(300, () -> false);
		menu = fragment.getView();
	}

	/** The address the web page on top of the menu loads. */
	private String pageOnTop() {
		List<Fragment> shown = host.getSupportFragmentManager().getFragments();
		// The last fragment in the manager's list is taken as the one on top; an empty list would
		// throw here.
		Fragment top = shown.get(shown.size() - 1);
		assertEquals(AppWebViewFragment.class, top.getClass());
		return shadowOf((WebView) top.getView().findViewById(R.id.libWebView)).getLastLoadedUrl();
	}

	@Test
	public void menuOpensSearchNewBooksMapKioskMapAndScanner() throws Exception {
		assertEquals("수봉도서관", ((TextView) menu.findViewById(R.id.btnSelectLib)).getText().toString());
		menu.findViewById(R.id.btnRight).performClick();
		TestRig.idleUntil(200, () -> false);
		assertEquals("http://127.0.0.1:18089/lib/booksearch.asp", pageOnTop());
		menu.findViewById(R.id.btnNewBook).performClick();
		TestRig.idleUntil(200, () -> false);
		assertEquals("http://127.0.0.1:18089/lib/newbook.asp", pageOnTop());

		menu.findViewById(R.id.btnMembership).performClick();
		// The membership control starts DIDMapActivity from the host itself.
		assertEquals(DIDMapActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnLibInfo).performClick();
		// The reply's URL carries goods_id=700002, and the detail screen started next must receive
		// that id as its goodsId extra.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1:18089/did/book.asp?goods_id=700002&didcode=D02"));
		assertEquals("700002", shadowOf(main).getNextStartedActivity().getStringExtra("goodsId"));

		menu.findViewById(R.id.btnShowMap).performClick();
		Intent map = shadowOf(host).getNextStartedActivity();
		// The captured intent is built into a real LibraryMapActivity, so the title and markers it
		// derives from the intent can be checked.
		LibraryMapActivity shown = Robolectric.buildActivity(LibraryMapActivity.class, map).setup().get();
		TestRig.idleUntil(200, () -> false);
		assertEquals("수봉도서관", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		// The first text shownOn finds on the map holds the library name twice, on two lines.
		assertEquals("수봉도서관\n수봉도서관", DIDMapActivityTest.shownOn(
				shown.getSupportFragmentManager().findFragmentById(R.id.mapView).getView()).get(0));
	}

	@Test
	public void loanPagesOpenAfterTheLibraryLoginForFullMembersOnly() throws Exception {
		menu.findViewById(R.id.btnLoanState).performClick();
		// The first tap with no signed-in user brings up the login dialog, filled here with an
		// associate member's credentials.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.idText)).setText("assoc1");
		((EditText) login.findViewById(R.id.passwdText)).setText("pass2");
		login.findViewById(R.id.positiveButton).performClick();
		// Waits up to 10000 for the sign-in to finish, which the dialog closing marks.
		assertTrue(TestRig.idleUntil(10000, () -> !login.isShowing()));

		menu.findViewById(R.id.btnLoanState).performClick();
		// Now signed in as an associate member, the same control is refused with the
		// full-member-only alert.
		assertEquals("도서관 정회원만 이용할 수 있습니다.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Saving reader1 with flag Y for library 128017 lets loan history open, with user id,
		// library code and the UTF-8 URL-encoded library name in the query.
		new AccountHelper(host).updateUserId("128017", "reader1", "Y");
		menu.findViewById(R.id.btnLoanHistory).performClick();
		TestRig.idleUntil(200, () -> false);
		assertEquals("http://127.0.0.1:18089/lib/loanhistory.asp?userId=reader1&libCode=128017&libName="
				+ java.net.URLEncoder.encode("수봉도서관", "UTF-8"), pageOnTop());
	}

	@Test
	public void withNoSavedLibraryTheMenuOpensNothing() {
		new AccountHelper(host).DeleteAllAccount();
		Dialog before = ShadowDialog.getLatestDialog();
		// Drains the intents the start already queued, so the check below sees only what the
		// clicks start.
		while (shadowOf(host).getNextStartedActivity() != null) {
			// what the start opened (the permission screen)
		}
		// Every listed control needs a saved library; with none, each click must open no dialog,
		// start no activity and leave the menu on top.
		for (int id : new int[] {R.id.btnLoanState, R.id.btnReserveState, R.id.btnLoanHistory, R.id.btnEditCertify,
				R.id.btnShowMap, R.id.btnRight, R.id.btnNewBook}) {
			menu.findViewById(id).performClick();
		}
		TestRig.idleUntil(200, () -> false);
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertEquals(null, shadowOf(host).getNextStartedActivity());
		assertTrue(TestRig.top(host) instanceof LibraryFragment);
	}
}
