package kr.or.jaldavo.ebookread.setting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** What the start does before the settings tab opens: the stand-in server, the service paths, the library list. */
public final class SettingTabRig {

	public static StandInServer server;

	private SettingTabRig() {
	}

	/** Starts the server, fills the paths and saves the libraries as the intro screen does, then opens the tab. */
	public static SettingActivity openSettingTab() throws Exception {
		for (int i = 0; server == null || i == 0; i++) {
			try {
				server = StandInServer.start();
			} catch (java.net.BindException e) { // another test run on this machine holds the port for a while
				if (i > 600) {
					throw e;
				}
				Thread.sleep(300);
			}
		}
		Context c = RuntimeEnvironment.getApplication();
		Path.SERVICE_URL = Util.readOneLine(c, R.raw.service_url);
		Path.LIB_SERVICE_URL = Util.readOneLine(c, R.raw.lib_service_url);
		Path.OPMS_JOIN_URL = Util.readOneLine(c, R.raw.opms_join_url);
		Path.OPMS_EBOOK_URL = Util.readOneLine(c, R.raw.opms_ebook_url);
		Path.FILE_PATH = c.getFilesDir().getAbsolutePath() + "/";
		// a phone has one
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "5e771e6a0b1c2d3e");
		Library.libraries.clear();
		for (String[] row : StandInServer.table("start-libraries.tsv")) {
			Library lib = new Library();
			lib.setCode(row[0]);
			lib.setName(row[1]);
			lib.setLongitude(Double.parseDouble(row[2]));
			lib.setLatitude(Double.parseDouble(row[3]));
			new AccountHelper(c).addLibrary(lib);
			Library.libraries.add(lib);
		}
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Stores a login as the settings' login chain does (SharedPreferences property_value). */
	public static void signIn(String libCode, String userId, String userPw) {
		RuntimeEnvironment.getApplication().getSharedPreferences("property_value", 0).edit().putString("USER_ID", userId)
				.putString("USER_PW", userPw).putString("LIB_CODE", libCode).putString("EBOOK_USER_ID", libCode + userId).commit();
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

	/** The message of the newest alert dialog when it is showing, else null. */
	public static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	/** Presses a button of the newest alert dialog. */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}
}
