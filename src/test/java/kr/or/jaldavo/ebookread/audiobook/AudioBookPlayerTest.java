/*
 * Drives the audiobook player activity under Robolectric with three one-minute parts built by
 * parts(). It checks previous/next wrapping, 30-second skips, seek-bar dragging, pausing for an
 * incoming call, and the refusal to start without mounted external storage. setUp makes every
 * MediaPlayer source report 60000 ms and grants the phone-state permission the call handling
 * needs. The tests read the activity's private player through player() and poll the UI with
 * waitFor, because parts load asynchronously. The second test swaps the AsyncTask executor for a
 * list, so it can run a queued load by hand after a skip or after the activity has closed.
 */
package kr.or.jaldavo.ebookread.audiobook;

import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.StreamSupport;

import kr.or.jaldavo.ebookread.PhoneRingingReceiver;
import kr.or.jaldavo.ebookread.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The player's part and position controls, a phone call pausing it, and the storage check. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookPlayerTest {

	/**
	 * Application context used both to build the launch intents and to fetch the TelephonyManager
	 * whose shadow fires call-state changes later.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// the device's audio decoder: every part plays for one minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Granted before any activity starts so PhoneRingingReceiver can register its call-state
		// listener, which the listener-count check below depends on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Builds the launch intent from four parallel lists of equal length (3), where index i of
	 * path, maintitle, subtitle and bookimg all describe part i; the subtitle is what the tests
	 * watch to know which part is current.
	 */
	private Intent parts() {
		Intent i = new Intent(app, AudioBookPlayer.class);
		String base = app.getString(R.string.audiobook_service_url) + "/audio/stream/AB1001/";
		i.putStringArrayListExtra("path", new ArrayList<>(Arrays.asList(base + "1.wav", base + "2.wav", base + "3.wav")));
		i.putStringArrayListExtra("maintitle", new ArrayList<>(Arrays.asList("운수 좋은 날", "운수 좋은 날", "운수 좋은 날")));
		i.putStringArrayListExtra("subtitle", new ArrayList<>(Arrays.asList("AB1001_01", "AB1001_02", "AB1001_03")));
		i.putStringArrayListExtra("bookimg", new ArrayList<>(Arrays.asList("", "", "")));
		return i;
	}

	@Test
	public void playsPartsSeeksAndPausesForACall() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<AudioBookPlayer> c = Robolectric.buildActivity(AudioBookPlayer.class, parts()).setup();
		AudioBookPlayer p = c.get();
		TextView sub = p.findViewById(R.id.subtitle);
		// Loading is asynchronous, so the test polls until the first part's subtitle is shown and
		// the player is actually playing.
		waitFor("first part", () -> "AB1001_01".equals(sub.getText().toString()) && player(p).isPlaying());

		// Previous from part 1 of 3 wraps to part 3, and next from part 3 then wraps back to part
		// 1.
		p.findViewById(R.id.prev).performClick();
		waitFor("wrap to the last part", () -> "AB1001_03".equals(sub.getText().toString()));
		p.findViewById(R.id.next).performClick();
		waitFor("wrap to the first part", () -> "AB1001_01".equals(sub.getText().toString()));

		p.findViewById(R.id.next30).performClick();
		// With a 60000 ms part, a 30 s skip from near 0 lands at 30000 or beyond, and the back
		// skip then drops below 30000 again.
		waitFor("30 s on", () -> player(p).getCurrentPosition() >= 30000);
		p.findViewById(R.id.prev30).performClick();
		waitFor("30 s back", () -> player(p).getCurrentPosition() < 30000);

		SeekBar bar = p.findViewById(R.id.progress);
		// The bar's max equals the part duration from setUp's media info, so progress is counted
		// in milliseconds.
		assertEquals(60000, bar.getMax());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The drag is played through the registered listener: start tracking, then a user change
		// to 45000, which must seek there and leave playback running.
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 45000, true);
		waitFor("seek and resume", () -> player(p).isPlaying() && player(p).getCurrentPosition() >= 45000);

		// Play toggles, and the player was playing after the drag, so this click pauses it.
		p.findViewById(R.id.play).performClick();
		assertFalse(player(p).isPlaying());
		// paused after the drag: a skip and the phone being idle keep it paused
		p.findViewById(R.id.prev30).performClick();
		waitFor("30 s back while paused", () -> player(p).getCurrentPosition() < 30000);
		// Runs pending main-looper work so the paused state settles before the phone-state
		// broadcast arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast carries no call state, and the player stays paused, so an idle phone does
		// not resume a pause the user chose.
		new PhoneRingingReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertFalse(player(p).isPlaying());
		p.findViewById(R.id.play).performClick();
		assertTrue(player(p).isPlaying());

		// a second broadcast registers the same one listener
		new PhoneRingingReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// getListenersForFlags is reached by reflection on the shadow to count call-state
		// listeners; two broadcasts must still leave exactly one.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		assertEquals(1, StreamSupport.stream(listeners.spliterator(), false).count());
		// Ringing pauses a playing player and idle resumes it, because this pause came from the
		// call and not from the user.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player(p).isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player(p).isPlaying());

		p.findViewById(R.id.btnclose).performClick();
		// Takes the activity through its full teardown so the later call-state change finds no
		// live player; the test passes if nothing throws.
		c.pause().stop().destroy();
		// a call after the player closed reaches no player
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	/** Next or close while a part still loads: the load is not disturbed, and a closed player starts nothing. */
	@Test
	public void nextOrCloseWhileAPartLoads() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every AsyncTask submitted from here on is parked in this list instead of running, so the
		// test decides when a part finishes loading.
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, parts()).setup().get();
		p.findViewById(R.id.next).performClick();
		// Only one task is queued after next, so the click started no second load while the first
		// was pending; running it shows part 1, not part 2.
		assertEquals(1, background.size());
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AB1001_01", ((TextView) p.findViewById(R.id.subtitle)).getText().toString());
		assertTrue(player(p).isPlaying());

		// A second player whose load is still queued is closed and stopped before that load runs.
		ActivityController<AudioBookPlayer> c = Robolectric.buildActivity(AudioBookPlayer.class, parts()).setup();
		c.get().findViewById(R.id.btnclose).performClick();
		c.pause().stop();
		// Runs the newest queued load, the one the closed player started, only after close and
		// stop; the activity must still end up finishing.
		background.remove(background.size() - 1).run();
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void refusesToRunWithoutStorage() {
		// With external storage removed, the activity finishes itself during setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, parts()).setup().get();
		assertTrue(p.isFinishing());
	}

	/**
	 * Reads the activity's private mPlayer field by reflection, so renaming that field breaks
	 * every test here.
	 */
	private static MediaPlayer player(AudioBookPlayer p) {
		return ReflectionHelpers.getField(p, "mPlayer");
	}
}
