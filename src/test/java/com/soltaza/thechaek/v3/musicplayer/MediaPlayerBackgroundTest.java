package com.soltaza.thechaek.v3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.soltaza.thechaek.v3.service.MusicService_v4;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
    private final ServiceController<MusicService_v4> service = Robolectric.buildService(MusicService_v4.class).create();
    private int startId;

    @Test
    public void backgroundPlayer_playsPausesAndReportsThroughTheService() {
        String url = StandInServer.BASE + "/apis/audio/tc200_1.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0)); // a 2 s part
        List<String> events = new ArrayList<>();
        MediaPlayerBackground player = new MediaPlayerBackground();
        player.init(app, events::add);

        player.setPath(url);
        deliver();
        assertTrue(events.contains("EVENT_TYPE_INIT"));
        player.start();
        deliver();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(events.contains("EVENT_TYPE_CHG_POSITION"));
        assertEquals(2000, player.getDuration());
        assertTrue(player.getCurrentPosition() >= 400);

        player.pause();
        deliver();
        assertTrue(player.isPause());
        assertEquals("EVENT_TYPE_PAUSE", events.get(events.size() - 1));

        player.stop();
        deliver();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(MusicService_v4.ACTION_RECIEV)));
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
