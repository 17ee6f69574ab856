package kr.or.jaldavo.ebookread.library;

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
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the start does before the library tab opens: the stand-in server, the service paths, the saved library. */
public final class LibraryTabRig {

	/** The stand-in server of the running test. */
	public static StandInServer server;

	private LibraryTabRig() {
	}

	/** Starts the server, fills the paths as the intro screen does and saves the first library, then opens the tab. */
	public static LibraryActivity openLibraryTab() throws Exception {
		server = StandInServer.start();
		Context c = RuntimeEnvironment.getApplication();
		Path.SERVICE_URL = Util.readOneLine(c, R.raw.service_url);
		Path.LIB_SERVICE_URL = Util.readOneLine(c, R.raw.lib_service_url);
		Path.LIB_INFO_URL = Util.readOneLine(c, R.raw.lib_info_url);
		Path.OPMS_JOIN_URL = Util.readOneLine(c, R.raw.opms_join_url);
		Path.OPMS_EBOOK_URL = Util.readOneLine(c, R.raw.opms_ebook_url);
		Path.FILE_PATH = c.getFilesDir().getAbsolutePath() + "/";
		// a device has an id of its own (the device registration sends it)
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d0e2b7c3f9a84");
		Library lib = new Library();
		lib.setCode("128017");
		lib.setName("수봉도서관");
		new AccountHelper(c).addLibrary(lib);
		return Robolectric.buildActivity(LibraryActivity.class).setup().get();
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

	/** The screen on top of the tab's fragment container. */
	public static Fragment top(FragmentActivity activity) {
		List<Fragment> all = activity.getSupportFragmentManager().getFragments();
		return all.get(all.size() - 1);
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
}
