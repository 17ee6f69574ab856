/*
 * Tests the audiobook media player wrappers, which send their playback commands through
 * startService to MusicService_v4 and report back through an event callback, here events::add.
 * Robolectric records started services without running them, so deliver() hands each recorded
 * intent to a single service and idles the main looper, as the system would. setUp registers
 * two-second lengths for the two served parts and collects each platform MediaPlayer's shadow in
 * creation order. Tests can then inspect or drive the real player behind each wrapper.
 */
package com.soltaza.thechaek.v3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.soltaza.thechaek.v3.service.MusicService_v4;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerBackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only create() runs here; each delivered intent then runs onStartCommand on this same
     * instance.
     */
    private final ServiceController<MusicService_v4> service = Robolectric.buildService(MusicService_v4.class).create();
    /**
     * Incremented for each delivered command, so every start id is distinct.
     */
    private int startId;
    private final String url = StandInServer.BASE + "/apis/audio/tc200_1.wav";
    private final List<String> events = new ArrayList<>();
    /** The platform players made, in order. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        for (String u : new String[] {url, StandInServer.BASE + "/apis/audio/tc200_2.wav"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), new ShadowMediaPlayer.MediaInfo(2000, 0)); // a 2 s part
        }
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
    }

    @Test
    public void backgroundPlayer_playsPausesAndReportsThroughTheService() {
        MediaPlayerBackground player = new MediaPlayerBackground();
        player.init(app, events::add);

        player.setPath(url);
        deliver();
        // Loading goes through the service, so INIT is checked only after delivery.
        assertTrue(events.contains("EVENT_TYPE_INIT"));
        player.start();
        deliver();
        assertTrue(player.isPlaying());
        // 500 ms of simulated playback yields position-change events and a position of at least
        // 400 ms. The duration is the 2000 ms registered in setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(events.contains("EVENT_TYPE_CHG_POSITION"));
        assertEquals(2000, player.getDuration());
        assertTrue(player.getCurrentPosition() >= 400);

        player.setPath(StandInServer.BASE + "/apis/audio/tc200_2.wav"); // the next part, loaded while playing, plays
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.getCurrentPosition() >= 400);

        player.pause();
        deliver();
        // Pause must be the most recent event, so nothing may be reported after it.
        assertTrue(player.isPause());
        assertEquals("EVENT_TYPE_PAUSE", events.get(events.size() - 1));

        player.stop();
        deliver();
        // Stopping unregisters the receiver for ACTION_RECIEV and releases the first platform
        // player, leaving it in the END state.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(MusicService_v4.ACTION_RECIEV)));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void backgroundPlayer_hearsOfAFailedLoadAndABrokenStream() {
        String missing = StandInServer.BASE + "/apis/audio/missing.wav";
        // addException makes setting this data source throw, which the player reports as
        // ERR_LOADING.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        MediaPlayerBackground player = new MediaPlayerBackground();
        player.init(app, events::add);
        player.setPath(missing);
        deliver();
        assertEquals("EVENT_TYPE_ERR_LOADING", events.get(events.size() - 1));

        player.setPath(url);
        player.start();
        deliver();
        // An I/O error from the platform player is reported as ERR_HTTP, with no completion event,
        // and playback stops.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        deliver();
        assertFalse(events.contains("EVENT_TYPE_COMPLATE"));
        assertEquals("EVENT_TYPE_ERR_HTTP", events.get(events.size() - 1));
        assertFalse(player.isPlaying());
    }

    @Test
    public void nfcPlayers_stopWhilePausedReleases_resetDoesNotPlayOn() {
        // No deliver() is called for this player. Stopping it while paused must release the
        // platform player, and setting a path again must load anew, which gives a second INIT.
        MediaPlayerStatic old = new MediaPlayerStatic();
        old.init(app, events::add);
        old.setPath(url);
        old.start();
        old.pause();
        old.stop();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        old.setPath(url);
        assertEquals(2, Collections.frequency(events, "EVENT_TYPE_INIT"));

        V3MediaPlayerStatic v3 = new V3MediaPlayerStatic();
        v3.init(app, events::add);
        v3.setPath(url);
        v3.start();
        // EMULATE makes calls in an invalid state report an error instead of throwing. After that,
        // reset must not lead to a completion event.
        players.get(players.size() - 1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        v3.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("EVENT_TYPE_COMPLATE"));
    }

    /** Hands the intents the player sent with startService to the service, as the system does. */
    private void deliver() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(MusicService_v4.class.getName(), i.getComponent().getClassName());
            service.withIntent(i).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
