/*
 * Sends FCM message and token-refresh intents straight to the app's messaging services and checks
 * what they leave behind. That is a notification with title, text and picture, a tap intent that
 * opens PushDialogActivity with the message, and the stored push token. TestRig.idleUntil polls
 * the main looper because these results arrive asynchronously.
 */
package eco.app.common.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import eco.app.com.util.CommonUtil;

import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.PushDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Push messages and tokens. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

	@Test
	public void pushBecomesANotificationWhoseTapShowsTheMessage() throws Exception {
		// The server must be running before the push arrives so that the image URL can be fetched.
		StandInServer.start();
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "library")
				.putExtra("title", "휴관 안내").putExtra("body", "12월 25일은 휴관합니다.")
				.putExtra("image", StandInServer.BASE + "/ebook/cover/700001.png");
		Robolectric.buildService(FCMService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestRig.idleUntil(10000, () -> shadowOf(nm).getAllNotifications().size() == 1));

		// The push is shown under notification id 11.
		Notification shown = shadowOf(nm).getNotification(11);
		assertEquals("휴관 안내", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("12월 25일은 휴관합니다.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));

		// getSavedIntent returns the intent wrapped in the notification's PendingIntent, which
		// then launches the dialog activity.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		Activity dialog = Robolectric.buildActivity(PushDialogActivity.class, tap).setup().get();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("휴관 안내", shadowOf(message).getTitle().toString());
		assertEquals("12월 25일은 휴관합니다.", shadowOf(message).getMessage().toString());
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A condition that never holds makes idleUntil simply idle for 100 ms, giving the button's
		// finish time to run.
		TestRig.idleUntil(100, () -> false);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void tappingTheNewestOfTwoPushesShowsItsOwnMessage() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both pushes share id 11, so each wait holds only once the newest title has replaced the
		// previous one.
		for (String[] push : new String[][] {{"휴관 안내", "12월 25일은 휴관합니다."}, {"신착 안내", "새 전자책이 들어왔습니다."}}) {
			Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", push[0]).putExtra("body", push[1]);
			Robolectric.buildService(FCMService.class, event).create().startCommand(0, 1);
			assertTrue(TestRig.idleUntil(5000, () -> shadowOf(nm).getNotification(11) != null && push[0].equals(
					shadowOf(nm).getNotification(11).extras.getString(Notification.EXTRA_TITLE))));
		}
		Intent tap = shadowOf(shadowOf(nm).getNotification(11).contentIntent).getSavedIntent();
		// The tap intent carries the title as ticker and the body as msg. These must be the newest
		// push's values, not the first push's.
		assertEquals("신착 안내", tap.getStringExtra("ticker"));
		assertEquals("새 전자책이 들어왔습니다.", tap.getStringExtra("msg"));
	}

	@Test
	public void refreshedTokenIsStored() throws Exception {
		Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
		Robolectric.buildService(FCMRegistService.class, refresh).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		// The token is stored asynchronously, so the test waits until it is non-empty, then
		// compares it with the token Firebase reports.
		assertTrue(TestRig.idleUntil(5000, () -> !CommonUtil.getPushToken(app).isEmpty()));
		assertEquals(FirebaseInstanceId.getInstance().getToken(), CommonUtil.getPushToken(app));
	}
}
