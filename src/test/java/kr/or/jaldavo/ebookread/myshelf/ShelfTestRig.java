package kr.or.jaldavo.ebookread.myshelf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.MainActivity;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** What the start and the login leave behind before the shelf tab is used, and the shelf tab inside MainActivity. */
final class ShelfTestRig {

	static StandInServer server;

	private ShelfTestRig() {
	}

	/** Server, service paths, a device id, a mounted card and the signed-in e-book user (EBOOK_USER_ID = library code + id). */
	static StandInServer start(String libCode, String user) throws Exception {
		for (int i = 0; ; i++) {
			try {
				server = StandInServer.start();
				break;
			} catch (java.net.BindException e) { // another test run on this machine holds the port for a while
				if (i > 600) {
					throw e;
				}
				Thread.sleep(300);
			}
		}
		Context c = RuntimeEnvironment.getApplication();
		Path.SERVICE_URL = Util.readOneLine(c, R.raw.service_url);
		Path.YES24_URL = Util.readOneLine(c, R.raw.yes24_url);
		Path.OPMS_EBOOK_URL = Util.readOneLine(c, R.raw.opms_ebook_url);
		Path.FILE_PATH = c.getFilesDir().getAbsolutePath() + "/";
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c.getSharedPreferences("property_value", 0).edit().putString("EBOOK_USER_ID", libCode + user)
				.putString("USER_ID", user).putString("AUDIO_ID", user).putString("LIB_CODE", libCode).commit();
		return server;
	}

	/** MainActivity with the my-shelf tab chosen; gives the tab's activity (MyShelfActivity). */
	static Activity openShelf() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("myshelfTab");
		return (Activity) tabs.getCurrentView().findViewById(R.id.fragment_container).getContext();
	}

	static ListView list(Activity shelf) {
		return (ListView) shelf.findViewById(R.id.nontitled_list);
	}

	/** The rows the list holds (its footer left out). */
	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? -1 : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** The row view of {@code position}, laid out as the list shows it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Lets the main thread and the app's own threads run until {@code done} holds, for up to 10 s. */
	static void waitFor(String what, BooleanSupplier done) {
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
}
