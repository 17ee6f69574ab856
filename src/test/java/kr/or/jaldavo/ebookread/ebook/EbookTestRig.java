package kr.or.jaldavo.ebookread.ebook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** What the start and the book login leave behind, and a screen holding the e-book tab's fragment container. */
public final class EbookTestRig {

	public static StandInServer server;

	private EbookTestRig() {
	}

	/** Starts the server, fills the service paths as the intro does, gives the device an id and signs {@code ebookUserId} in ("" = signed out). */
	public static void start(String ebookUserId) throws Exception {
		server = StandInServer.start();
		Context c = RuntimeEnvironment.getApplication();
		Path.SERVICE_URL = Util.readOneLine(c, R.raw.service_url);
		Path.FILE_PATH = c.getFilesDir().getAbsolutePath() + "/";
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		c.getSharedPreferences("property_value", 0).edit().putString("EBOOK_USER_ID", ebookUserId).commit();
	}

	/** A screen with the tab's fragment container, showing {@code first} as the app adds its screens. */
	public static FragmentActivity show(Fragment first) {
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout box = new FrameLayout(act);
		box.setId(R.id.fragment_container);
		act.setContentView(box);
		Util.startFragment(act, R.id.fragment_container, first);
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/** Lets the main thread and the app's own threads run until {@code done} holds, for up to 10 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	public static Fragment top(FragmentActivity act) {
		List<Fragment> all = act.getSupportFragmentManager().getFragments();
		return all.get(all.size() - 1);
	}

	/** The requests the server got on {@code path} carrying every one of {@code parts}. */
	public static int asked(String path, String... parts) {
		int n = 0;
		for (String r : server.requests(path)) {
			boolean all = true;
			for (String p : parts) {
				all &= r.contains(p);
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	/** The message of the latest dialog once it is showing {@code expected}-like text (waits for it). */
	public static String dialogMessage(String containing) {
		waitFor("a dialog saying " + containing, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(containing));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses the positive button of the latest dialog (the dialog hands the press on through the main looper). */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
