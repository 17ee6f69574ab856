/*
 * Drives the splash activity through its start sequence: asking for permissions, loading the
 * library list from the server and merging it with saved libraries, registering the push token,
 * checking the store version and finally opening MainActivity. setUp gets the server from
 * TestRig.phone, and tearDown restarts it because some tests stop it or take its port. idleUntil
 * with a false condition is used just to let the given time pass. The fallback tests check that
 * only the saved libraries remain when the server is down or drops connections.
 */
package kr.or.jaldavo.ebookread.common;

import static kr.or.jaldavo.ebookread.TestRig.answerPermissions;
import static kr.or.jaldavo.ebookread.TestRig.idleUntil;
import static kr.or.jaldavo.ebookread.TestRig.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StartRoutes;

/** The splash and the version check. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestRig.phone();
	}

	@After
	public void tearDown() throws Exception {
		// Restarting after each test undoes stop() or dropping(), so the next test finds the
		// server up.
		StandInServer.start();
	}

	/**
	 * Saves a library row the way an earlier run would have, before the splash starts.
	 */
	private static void save(String code, String name) {
		new AccountHelper(RuntimeEnvironment.getApplication()).addLibrary(TestRig.library(code, name));
	}

	/** The version check's "업데이트 알림" prompt, once it shows (its progress dialog, an AlertDialog too, shows first). */
	private static AlertDialog updatePrompt() {
		// Fails the test if the titled prompt is not showing within 10 s.
		assertTrue(idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "업데이트 알림".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> codes(List<Library> libs) {
		List<String> codes = new ArrayList<String>();
		for (Library l : libs)
			codes.add(l.getCode());
		return codes;
	}

	@Test
	public void splashMergesLibrariesRegistersDeviceChecksVersionThenOpensMain() throws Exception {
		// One saved library also appears on the server list (128017) and one exists only as saved
		// (999001); after the merge the saved ones come first and the server-only ones follow,
		// with 128017 not duplicated.
		save("128017", "수봉도서관");
		save("999001", "작은도서관");
		CommonUtil.setPushToken(RuntimeEnvironment.getApplication(), "cached-token");
		CommonUtil.setEbookUserId(RuntimeEnvironment.getApplication(), "128017reader1");
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

		// Granting the permissions lets the start continue, and the permission prompt's text must
		// mention location access.
		assertTrue(answerPermissions(intro, true).contains("위치정보 접근"));
		Intent main = nextStarted(intro);

		assertEquals("http://127.0.0.1:18089/ebook/", Path.SERVICE_URL);
		List<String> expected = java.util.Arrays.asList("128017", "999001", "128046", "128015", "128061", "128003");
		assertEquals(expected, codes(Library.libraries));
		assertEquals(expected, codes(new AccountHelper(intro).getLibs()));
		assertEquals("율목도서관", Library.libraries.get(2).getName());
		// Device registration with the cached token and combined user id must come before the
		// store page request, so the version check only follows registration.
		List<String> asked = server.requests("/");
		String registration = "GET /push/xml_eco_modify_device.asp?user_id=128017reader1&device_type=ANDROID&device_udid="
				+ Util.getDeviceId(intro) + "&device_token=cached-token";
		assertTrue(asked.toString(), asked.indexOf(registration) >= 0
				&& asked.indexOf(registration) < asked.indexOf("GET /store/apps/details?id=kr.or.jaldavo.ebookread"));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void mainOpensThreeSecondsAfterTheVersionCheck() throws Exception {
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		answerPermissions(intro, true);
		assertTrue(idleUntil(10000, () -> !server.requests("/store/").isEmpty()));
		// 2.5 s after the store request nothing has started; 1 s later, 3.5 s in total,
		// MainActivity has started, which bounds the delay around 3 s.
		idleUntil(2500, () -> false);
		assertNull(shadowOf(intro).getNextStartedActivity());
		idleUntil(1000, () -> false);
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutCachedTokenThePushServiceIsAskedAndDeniedPermissionsStayOnSplash() throws Exception {
		CommonUtil.setEbookUserId(RuntimeEnvironment.getApplication(), "128017reader1");
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Denied permissions halt the start: no push registration, no store request and no next
		// screen, and the activity stays open, while the missing cached token is still fetched
		// from the push service.
		answerPermissions(intro, false);
		idleUntil(5000, () -> false);

		assertEquals(FirebaseInstanceId.getInstance().getToken(), CommonUtil.getPushToken(intro));
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertFalse(intro.isFinishing());
		assertTrue(server.requests("/push/").isEmpty());
		assertTrue(server.requests("/store/").isEmpty());
	}

	@Test
	public void serverDownFallsBackToSavedLibraries() throws Exception {
		save("128046", "율목도서관");
		// With the server stopped, the failure toast shows and Library.libraries holds only the
		// saved library.
		StandInServer.stop();
		Robolectric.buildActivity(IntroActivity.class).setup();
		assertTrue(idleUntil(10000, () -> "서버와 연결할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(java.util.Arrays.asList("128046"), codes(Library.libraries));
	}

	/** The library's servers take each connection and drop it unanswered (stand-in server stopped), until closed. */
	public static ServerSocket dropping() throws Exception {
		StandInServer.stop();
		// Binds the server's port itself, so connections succeed at the socket level but close at
		// once; this tests a broken response rather than a refused connection.
		ServerSocket socket = new ServerSocket(StandInServer.PORT, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				// Loops until the caller closes the socket, which makes accept throw and ends the
				// thread.
				while (true)
					socket.accept().close();
			} catch (IOException closed) {
			}
		}).start();
		return socket;
	}

	@Test
	public void brokenConnectionFallsBackToSavedLibrariesToo() throws Exception {
		save("128046", "율목도서관");
		// Closing the socket when the block ends stops the accept loop, and tearDown then restarts
		// the server.
		try (ServerSocket dropped = dropping()) {
			Robolectric.buildActivity(IntroActivity.class).setup();
			assertTrue(idleUntil(10000, () -> "서버와 연결할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast())));
		}
		assertEquals(java.util.Arrays.asList("128046"), codes(Library.libraries));
	}

	@Test
	public void newerVersionOnTheStoreOffersTheUpdate() throws Exception {
		// Publishing a store version for the package makes the version check show the update
		// prompt.
		StartRoutes.publish("kr.or.jaldavo.ebookread", "1.0.1");
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		answerPermissions(intro, true);
		AlertDialog prompt = updatePrompt();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After accepting, the store intent is started and the splash finishes; even 3.5 s later
		// no further activity such as MainActivity follows.
		idleUntil(3500, () -> false);
		Intent store = shadowOf(intro).getNextStartedActivity();
		assertEquals("market://details?id=kr.or.jaldavo.ebookread", store.getDataString());
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void declinedUpdateGoesOnToMain() throws Exception {
		StartRoutes.publish("kr.or.jaldavo.ebookread", "2.0.0");
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		answerPermissions(intro, true);
		// Declining the prompt goes on to MainActivity as if no update existed.
		updatePrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
	}
}
