/*
 * Runs OPMSManager's member and device registration and OPMSEpubListParser against the local
 * server from TestRig.start, inspecting the request URLs it recorded. Registration answers are Y
 * or N strings. A null device result means the server could not be reached.
 */
package eco.app.ebook.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.myshelf.domain.LentBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** OPMS member and device registration, as the settings' login does it; the OPMS lent list. */
@RunWith(RobolectricTestRunner.class)
public class OPMSManagerTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestRig.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void memberRegistersThisDevice() {
		OPMSManager manager = new OPMSManager();
		assertEquals("Y", manager.registerMember("128017reader1", "128017reader1"));

		OPMSRegisterDeviceVO result = manager.registerDevice(activity, "128017reader1", "128017reader1");
		assertEquals("Y", result.getResult());
		// The device id is sent as udid, with the same value Util.getDeviceId gives.
		assertTrue(server.requests("RegDevice.aspx").get(0).contains("udid=" + Util.getDeviceId(activity)));
	}

	/** A name and a password with spaces, ampersands or Korean letters reach the server as one value each. */
	@Test
	public void valuesTravelEncoded() {
		OPMSManager manager = new OPMSManager();
		assertEquals("Y", manager.registerMember("128017reader1", "독 서&x=1"));
		// A space becomes %20, & becomes %26, = becomes %3D and Korean letters are UTF-8
		// percent-encoded, so a value cannot add a parameter of its own.
		assertTrue(server.requests("eco_login_SSO.asp").get(0).endsWith("&name=%EB%8F%85%20%EC%84%9C%26x%3D1"));
		assertEquals("N", manager.registerDevice(activity, "128017reader1", "pw 1&udid=0").getResult());
		assertTrue(server.requests("RegDevice.aspx").get(0).contains("&passwd=pw%201%26udid%3D0&"));
	}

	@Test
	public void deviceOfNoMemberIsRefused() {
		// An unknown member gets a result object with N, not null.
		assertEquals("N", new OPMSManager().registerDevice(activity, "128017nobody", "128017nobody").getResult());

		// Nothing listens on port 1, so the call returns null instead of a result.
		Path.OPMS_EBOOK_URL = "http://127.0.0.1:1/";
		assertNull(new OPMSManager().registerDevice(activity, "128017reader1", "128017reader1"));
	}

	@Test
	public void lentListKeepsTheExpiryAsTheDueDate() {
		// Each entry's exp_dt becomes the due date, and the lending date stays null because the
		// feed has no field for it.
		server.route("/opms/lent", req -> StandInServer.Reply.xml("<feed><entry><title>달빛 세탁소</title><id>EP700003</id><exp_dt>2026-12-31</exp_dt></entry></feed>"));
		LentBook book = new OPMSEpubListParser().getMyEbookLib(StandInServer.BASE + "/opms/lent").get(0);
		assertEquals("2026-12-31", book.getLendingDueDate());
		assertNull(book.getLendingDate());
	}
}
