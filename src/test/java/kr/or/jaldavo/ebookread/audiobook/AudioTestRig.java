package kr.or.jaldavo.ebookread.audiobook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the start does before the audiobook tab is used: the stand-in server and the service paths. */
public final class AudioTestRig {

	public static StandInServer server;

	private AudioTestRig() {
	}

	public static StandInServer start() throws Exception {
		server = StandInServer.start();
		Context c = RuntimeEnvironment.getApplication();
		Path.SERVICE_URL = Util.readOneLine(c, R.raw.service_url);
		Path.FILE_PATH = c.getFilesDir().getAbsolutePath() + "/";
		// the device's id, which a phone always has
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a0d1e2v3i4c5e6");
		return server;
	}

	/** Signs the audiobook user in as the tab's login leaves it. */
	public static void signIn(String user) {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("property_value", 0).edit().putString("AUDIO_ID", user).putString("USER_ID", user)
				.putString("EBOOK_USER_ID", "128017" + user).commit();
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

	/** Whether the server got a request on {@code path} carrying every one of {@code parts}. */
	public static boolean asked(String path, String... parts) {
		for (String r : server.requests(path)) {
			boolean all = true;
			for (String p : parts) {
				all &= r.contains(p);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** The screen on top of the tab's fragment container. */
	public static Fragment top(FragmentActivity a) {
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		return all.get(all.size() - 1);
	}
}
