package kr.or.jaldavo.ebookread;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.soltaza.thechaek.v3.addin.JSONApiParser_v3;

import eco.app.com.util.CommonUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kr.or.jaldavo.ebookread.audiobook.AudioBookPlayer;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.EbookHelper;
import kr.or.jaldavo.ebookread.common.IntroActivity;
import kr.or.jaldavo.ebookread.common.LogonInfo;
import kr.or.jaldavo.ebookread.common.MainActivity;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** What the start (IntroActivity, MainActivity) leaves behind for the screens of every area, and what the user does on them. */
public final class TestRig {

	/** The stand-in server of the running test. */
	public static StandInServer server;

	private TestRig() {
	}

	/**
	 * After each test (META-INF/services lists it): the app's static fields as a new process has them. All test
	 * classes share one JVM, and what a test's screens leave there belongs to that test's application: MainActivity's
	 * progress dialog (Util.setDialog), the splash's activity, library list and paths, the signed-in e-book user, the
	 * NFC player's "connecting" dialog and device id, the audiobook player's call handlers and the call listener.
	 */
	public static class Resets implements ShadowProvider {
		@Override
		public void reset(ClassTracker classTracker) {
			ReflectionHelpers.setStaticField(Util.class, "sDialog", null);
			ReflectionHelpers.setStaticField(IntroActivity.class, "mActivity", null);
			Library.libraries.clear();
			for (Field path : Path.class.getFields()) {
				ReflectionHelpers.setStaticField(path, null);
			}
			LogonInfo.EBOOK_USER_ID = null;
			LogonInfo.EBOOK_LIBRARY_CODE = null;
			ReflectionHelpers.setStaticField(JSONApiParser_v3.class, "m_pDialog", null);
			ReflectionHelpers.setStaticField(JSONApiParser_v3.class, "m_androID", null);
			ReflectionHelpers.setStaticField(AudioBookPlayer.class, "sPhoneRingingHandler", null);
			ReflectionHelpers.setStaticField(AudioBookPlayer.class, "sPhonestartHandler", null);
			ReflectionHelpers.setStaticField(PhoneRingingReceiver.class, "listener", null);
		}

		@Override
		public String[] getProvidedPackageNames() {
			return new String[0];
		}

		@Override
		public Collection<Map.Entry<String, String>> getShadows() {
			return Collections.emptyList();
		}
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in server and the phone: its own id (the device registrations send it) and its storage mounted. */
	public static StandInServer phone() throws Exception {
		server = StandInServer.start();
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e64");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/**
	 * What the splash leaves: the phone, the service paths from res/raw (IntroActivity.setPaths) and the stored e-book
	 * account (EbookHelper.readEbookAccount).
	 */
	public static StandInServer start() throws Exception {
		phone();
		ReflectionHelpers.setStaticField(IntroActivity.class, "mActivity", Robolectric.buildActivity(IntroActivity.class).get());
		IntroActivity.setPaths();
		ReflectionHelpers.setStaticField(IntroActivity.class, "mActivity", null);
		EbookHelper.readEbookAccount(app());
		return server;
	}

	/** A start of a member who signed in before ("" = signed out). */
	public static StandInServer start(String libCode, String user, String pw) throws Exception {
		signIn(libCode, user, pw);
		return start();
	}

	/** The libraries the splash lists (Library.libraries) and saves on the device, in this order. */
	public static void libraries(Library... libs) {
		Library.libraries.clear();
		for (Library lib : libs) {
			new AccountHelper(app()).addLibrary(lib);
			Library.libraries.add(lib);
		}
	}

	public static Library library(String code, String name) {
		Library lib = new Library();
		lib.setCode(code);
		lib.setName(name);
		return lib;
	}

	/** The libraries the stand-in server lists (start-libraries.tsv), with their places. */
	public static Library[] servedLibraries() {
		List<String[]> rows = StandInServer.table("start-libraries.tsv");
		Library[] libs = new Library[rows.size()];
		for (int i = 0; i < libs.length; i++) {
			libs[i] = library(rows.get(i)[0], rows.get(i)[1]);
			libs[i].setLongitude(Double.parseDouble(rows.get(i)[2]));
			libs[i].setLatitude(Double.parseDouble(rows.get(i)[3]));
		}
		return libs;
	}

	/** A member signed in as the login screens leave it (property_value; "" = signed out). */
	public static void signIn(String libCode, String user, String pw) {
		app().getSharedPreferences("property_value", 0).edit().putString("USER_ID", user).putString("USER_PW", pw)
				.putString("LIB_CODE", libCode).putString("AUDIO_ID", user).commit();
		CommonUtil.setEbookUserId(app(), libCode + user);
	}

	/** A tab's activity on its own, given what MainActivity gives its tabs first: the app-wide progress dialog. */
	public static <T extends Activity> T open(Class<T> tab) {
		ActivityController<T> controller = Robolectric.buildActivity(tab);
		Util.setDialog(controller.get());
		return controller.setup().get();
	}

	/** MainActivity with the tab {@code tag} chosen; gives the tab's activity. */
	public static Activity openTab(String tag) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag(tag);
		return (Activity) tabs.getCurrentView().findViewById(R.id.fragment_container).getContext();
	}

	/** The next activity {@code from} starts (within 20 s of its time). */
	public static Intent nextStarted(Activity from) {
		Intent[] found = new Intent[1];
		if (!idleUntil(20000, () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null)) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return found[0];
	}

	/** The user on the permission screen {@code from} opened: reads the rationale, 확인, then allows or denies all. */
	public static String answerPermissions(Activity from, boolean allow) {
		Activity screen = Robolectric.buildActivity(TedPermissionActivity.class, nextStarted(from)).setup().get();
		Dialog rationale = ShadowDialog.getLatestDialog();
		String said = "";
		if (rationale != null && rationale.isShowing()) {
			said = ((TextView) rationale.findViewById(android.R.id.message)).getText().toString();
			confirm();
		}
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		shadowOf(screen).getNextStartedActivity(); // the platform's permission dialog, answered here
		int[] answers = new int[asked.requestedPermissions.length];
		if (allow) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		} else {
			Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
		}
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
		return said;
	}

	/** A tab's screen with its fragment container, showing {@code first} as the app adds its screens. */
	public static FragmentActivity show(Fragment first) {
		FragmentActivity act = open(FragmentActivity.class);
		FrameLayout box = new FrameLayout(act);
		box.setId(R.id.fragment_container);
		act.setContentView(box);
		Util.startFragment(act, R.id.fragment_container, first);
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/** The screen on top of the tab's fragment container. */
	public static Fragment top(FragmentActivity activity) {
		List<Fragment> all = activity.getSupportFragmentManager().getFragments();
		return all.get(all.size() - 1);
	}

	/**
	 * Runs the main thread, its clock 20 ms a step, while the app's own threads and the server answer, until the
	 * condition holds (true) or {@code millis} of its time are up (false).
	 */
	public static boolean idleUntil(long millis, BooleanSupplier until) {
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (until.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	/** Runs the main thread and the app's threads until {@code done} holds, for up to 10 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		if (!idleUntil(10000, done)) {
			fail("timed out waiting for " + what);
		}
	}

	/** How many requests the server got on {@code path} carrying every one of {@code parts}. */
	public static int times(String path, String... parts) {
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

	/** Whether the server got a request on {@code path} carrying every one of {@code parts}. */
	public static boolean asked(String path, String... parts) {
		return times(path, parts) > 0;
	}

	/** The message of the newest alert dialog when it is showing, else null. */
	public static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	/** Waits for an alert dialog saying {@code part}; gives its whole message. */
	public static String awaitAlert(String part) {
		waitFor("a dialog saying " + part, () -> alert() != null && alert().contains(part));
		return alert();
	}

	/** Presses a button of the newest alert dialog (the dialog hands the press on through the main looper). */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void confirm() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Fragment f, int id) {
		return text(f.getView(), id);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The rows a list holds (its header and footer left out); -1 before it has an adapter. */
	public static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? -1 : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** The row view of {@code position}, laid out as the list shows it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The first view in {@code v} (itself included, depth first) that is {@code which}, or null. */
	public static View find(View v, Predicate<View> which) {
		if (which.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), which);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The page at {@code url}, as the server gives it. */
	public static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}
}
