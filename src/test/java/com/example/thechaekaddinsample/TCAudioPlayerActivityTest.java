/*
 * Drives the NFC audiobook player activity under Robolectric against a local HTTP server and
 * checks what it shows, plays and requests. setUp registers each served WAV's length with
 * ShadowMediaPlayer, read from the file's own header by wavMillis, so simulated playback ends when
 * the real file would. Most tests start the activity, then poll with waitFor until playing reports
 * that the n-th stream URL request has been answered and playback runs. The count of getFullURL
 * requests works as a step counter across chapter changes. Two tests exercise the tag table and
 * the HTTP helper directly, without the activity.
 */
package com.example.thechaekaddinsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.example.thechaekaddinsample.sub.BookChapterBookmarkInfoFragment;
import com.soltaza.thechaek.v3.addin.DBHander_v3;
import com.soltaza.thechaek.v3.addin.JSONConn_3;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TCAudioPlayerActivityTest {

    /**
     * Holds the server started for the current test; requests(path) returns the request URLs it
     * received that match the path, and assertions count or inspect them.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The device's player reads the served WAVs; Robolectric's player is told each file's length from its header.
        for (String f : new String[] {"tc100_ko_1", "tc100_ko_2", "tc100_ko_3", "tc100_en_1", "tc100_en_2",
                "tc100_en_3", "tc200_1", "tc200_2"}) {
            // The URL string must be exactly what the app hands the player, because
            // ShadowMediaPlayer looks up media info by data source.
            String url = StandInServer.BASE + "/apis/audio/" + f + ".wav";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(wavMillis(url), 0));
        }
    }

    /** The intent of the tag 04A2B3C4D5E680 (or another id) held to the phone. */
    private static Intent tag(byte... id) {
        // ACTION_TECH_DISCOVERED with EXTRA_ID is what the activity reads as a tag scan. An empty
        // id array falls back to the fixed id, so tag() and start() with no arguments give the
        // same default book.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .setClass(RuntimeEnvironment.getApplication(), TCAudioPlayerActivity.class)
                .putExtra(NfcAdapter.EXTRA_ID, id.length > 0 ? id
                        : new byte[] {0x04, (byte) 0xA2, (byte) 0xB3, (byte) 0xC4, (byte) 0xD5, (byte) 0xE6, (byte) 0x80});
    }

    /** The player as it starts when a tag is held to the phone. */
    private static ActivityController<TCAudioPlayerActivity> start(byte... id) {
        // setup() runs the activity through create, start, postCreate, resume and visible, so the
        // tag intent has already been handled and its server requests started when this returns.
        return Robolectric.buildActivity(TCAudioPlayerActivity.class, tag(id)).setup();
    }

    @Test
    public void unknownTag_alertsAndCloses_nextBookWithoutAudio_saysThereIsNone() {
        // The server has no tag entry for this id. The app shows an alert and finishes once the
        // alert's positive button is pressed and the looper idles.
        TCAudioPlayerActivity unknown = start((byte) 0x04, (byte) 0x99).get();
        waitFor(() -> "태그정보가 존재하지 않습니다.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, so isFinishing is checked only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unknown.isFinishing());

        // a book with audio plays, then a tag whose book has none is held to the phone
        ActivityController<TCAudioPlayerActivity> player = start();
        TCAudioPlayerActivity a = player.get();
        waitFor(() -> playing(a, 1));
        // newIntent delivers a second scan to the running activity instead of building a new one.
        player.newIntent(tag((byte) 0x04, (byte) 0xC0, (byte) 0xFF, (byte) 0xEE, (byte) 0x11, (byte) 0x22, (byte) 0x33));
        waitFor(() -> "재생 가능한 오디오 목록이 없습니다".equals(ShadowToast.getTextOfLatestToast()));
        // The title follows the new tag, but the chapter text is cleared and playback stops. The
        // stream request count stays at one, so no stream URL was asked for the book without
        // audio.
        assertEquals("동백꽃", text(a, R.id.m_txtBookTitle));
        assertEquals("", text(a, R.id.m_txtChapter));
        assertFalse(a.control_isPlaying());
        assertEquals(1, server.requests("/apis/rest/mc/mcbbook/streamurl/getFullURL").size());
    }

    @Test
    public void tagRead_loadsBookFromServer_andPlaysFirstChapter() {
        TCAudioPlayerActivity a = start().get();
        ImageView cover = a.findViewById(R.id.m_ivBook);
        // The cover loads separately from playback, so both are awaited before any assertion.
        waitFor(() -> playing(a, 1) && cover.getDrawable() != null);

        assertEquals("메밀꽃 필 무렵", text(a, R.id.m_txtBookTitle));
        assertEquals("이효석", text(a, R.id.bookAuthorTV));
        assertEquals("1. 봉평 장터", text(a, R.id.m_txtChapter));
        // The total time reads 0:02 because the chapter's length comes from the header of the
        // served WAV, registered in setUp.
        assertEquals("0:02", text(a, R.id.playTotalTimeTV));
        assertEquals(R.drawable.v3_player_pause,
                shadowOf(((ImageButton) a.findViewById(R.id.m_btnPlay)).getDrawable()).getCreatedFromResId());
        ListView chapters = a.findViewById(R.id.listView1);
        // Two chapters are listed, so the empty-list placeholder stays hidden.
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.m_noChapter).getVisibility());
        // Each of the three API calls happens once per scan, and the cover is fetched under the
        // book's code.
        assertEquals(1, server.requests("/apis/rest/mc/tag/info").size());
        assertEquals(1, server.requests("/apis/rest/mc/mcbbook/audio/list").size());
        assertEquals(1, server.requests("/apis/rest/mc/mcbbook/streamurl/getFullURL").size());
        assertTrue(server.requests("/apis/cover/").get(0).endsWith("/apis/cover/TC200.png"));
    }

    @Test
    public void chapterEnd_playsTheNext_andTheLastEndsPlayback() {
        TCAudioPlayerActivity a = start().get();
        waitFor(() -> playing(a, 1));
        // Idling just past two seconds runs the chapter to its end in simulated time. That
        // triggers the next chapter and so a second stream URL request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitFor(() -> playing(a, 2));
        assertEquals("2. 메밀꽃 밤길", text(a, R.id.m_txtChapter));
        // Ending the last chapter stops playback instead of wrapping around to the first chapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(a.control_isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no request for another chapter
        assertEquals(2, server.requests("/apis/rest/mc/mcbbook/streamurl/getFullURL").size());
    }

    @Test
    public void controls_nextPrevSeekSpeedVolumeLanguage() {
        // Built without a tag intent, the activity loads the book titled 운수 좋은 날 rather than the
        // one the default tag gives.
        TCAudioPlayerActivity a = Robolectric.buildActivity(TCAudioPlayerActivity.class).setup().get();
        waitFor(() -> playing(a, 1));
        assertEquals("운수 좋은 날", text(a, R.id.m_txtBookTitle));

        a.findViewById(R.id.m_btnPlayNext).performClick();
        // Every next or previous press asks for a new stream URL. Pressing previous after next
        // makes the count three even though it returns to chapter 1.
        waitFor(() -> playing(a, 2));
        assertEquals("2. 행운의 손님", text(a, R.id.m_txtChapter));
        a.findViewById(R.id.m_btnPlayPrev).performClick();
        waitFor(() -> playing(a, 3));
        assertEquals("1. 비 오는 아침", text(a, R.id.m_txtChapter));

        // The position is checked against a window rather than an exact value because playback
        // keeps advancing while the looper idles.
        seek(a, 50);
        int at = a.control_getPosition();
        assertTrue(at >= 1500 && at < 2000);

        a.findViewById(R.id.m_btnPlay).performClick(); // paused, a new speed keeps it paused
        // While paused, one press of the popup's fast button sets the rate to 1.1. The popup, the
        // rate button and the player all report it, and playback is not resumed.
        a.findViewById(R.id.m_btnPlayRate).performClick();
        View speed = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        speed.findViewById(R.id.m_btnFast).performClick();
        assertFalse(a.control_isPlaying());
        assertEquals("1.1x", ((TextView) speed.findViewById(R.id.m_ps_rate_cur)).getText().toString());
        assertEquals("1.1", text(a, R.id.m_btnPlayRate));
        assertEquals(1.1f, a.control_getSpeed(), 0.001f);

        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is set first so the popup's bar must read it back. Moving the bar to 0
        // must write through to STREAM_MUSIC and switch the icon to sound-off.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ImageButton volume = a.findViewById(R.id.m_btnPlayVolumn);
        volume.performClick();
        SeekBar bar = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.m_sbVolumn);
        assertEquals(5, bar.getProgress());
        bar.setProgress(0);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.v3_player_soundoff, shadowOf(volume.getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.m_txtLanguage).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.m_lvItem);
        // The language list is searched for 영어 by its label, so the test does not depend on the
        // order of the list.
        int english = 0;
        while (!"영어".equals(languages.getAdapter().getItem(english))) {
            english++;
        }
        shadowOf(languages).performItemClick(english);
        // Switching language requests a fourth stream URL and shows the English chapter title. The
        // position is kept at no less than where it was before the switch.
        waitFor(() -> playing(a, 4));
        assertEquals("영어", text(a, R.id.m_txtLanguage));
        assertEquals("1. A Rainy Morning", text(a, R.id.m_txtChapter));
        assertTrue(a.control_getPosition() >= at);
    }

    @Test
    public void bookmarks_addListPlayDelete_noBookmarksOnlyWhenEmpty() {
        // The bookmark panel opened from the menu starts empty, so its placeholder is visible.
        TCAudioPlayerActivity a = Robolectric.buildActivity(TCAudioPlayerActivity.class).setup().get();
        waitFor(() -> playing(a, 1));
        shadowOf(a).clickMenuItem(R.id.action_player_bookmark);
        assertEquals("책갈피", text(a, R.id.m_txtTitle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.m_noBookMark).getVisibility());

        a.findViewById(R.id.m_btnPlayNext).performClick();
        waitFor(() -> playing(a, 2));
        // Seeking to 40 percent of chapter 2 and confirming the add dialog stores one bookmark.
        // The toast appears only after the looper idles.
        seek(a, 40);
        a.findViewById(R.id.m_btnAddBM).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("책갈피에 추가되었습니다.", ShadowToast.getTextOfLatestToast());

        // Moving back to chapter 1 before opening the list lets the test show that playing a
        // bookmark changes the chapter.
        a.findViewById(R.id.m_btnPlayPrev).performClick();
        waitFor(() -> playing(a, 3));
        a.findViewById(R.id.m_ivBookmark).performClick();
        ListView marks = a.findViewById(R.id.BookMarkLV);
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.m_noBookMark).getVisibility());
        View row = marks.getAdapter().getView(0, null, marks);
        // The row shows the chapter with a square prefix, the language in parentheses and the
        // saved position in seconds.
        assertEquals("■  2. 행운의 손님", ((TextView) row.findViewById(R.id.chapterTV)).getText().toString());
        assertEquals("(한국어)", ((TextView) row.findViewById(R.id.languageTV)).getText().toString());
        assertEquals(" 01초", ((TextView) row.findViewById(R.id.regSeekPosTV)).getText().toString());

        shadowOf(marks).performItemClick(0);
        // Tapping the row asks for a fourth stream URL and plays chapter 2 again, starting no
        // earlier than 1200 ms.
        waitFor(() -> playing(a, 4));
        assertEquals("2. 행운의 손님", text(a, R.id.m_txtChapter));
        assertTrue(a.control_getPosition() >= 1200);

        a.findViewById(R.id.m_ivBookmark).performClick();
        // Deleting through the row's button and confirming empties the player's list. The
        // placeholder shows again when the panel is reopened with nothing left.
        marks.getAdapter().getView(0, null, marks).findViewById(R.id.bookMarkDelBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.control_getBookmarkList().isEmpty());
        a.findViewById(R.id.m_ivBookmark).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.m_noBookMark).getVisibility());
    }

    @Test
    public void chapterPanel_isEachPlayersOwn_andLeavesTheLayoutItIsAddedTo() {
        TCAudioPlayerActivity a = start().get();
        waitFor(() -> playing(a, 1));
        TCAudioPlayerActivity b = start().get(); // a second player opens over the first
        // The second activity makes the second stream request, hence playing(b, 2).
        waitFor(() -> playing(b, 2));
        // Opening the chapter list in the first player shows only that player's fragment view; the
        // second player's view stays hidden.
        a.findViewById(R.id.m_ivChapterList).performClick();
        assertEquals(View.VISIBLE, a.getFragmentManager().findFragmentById(R.id.m_fgmtBookChapterBookmark).getView().getVisibility());
        assertEquals(View.GONE, b.getFragmentManager().findFragmentById(R.id.m_fgmtBookChapterBookmark).getView().getVisibility());

        // Adding another panel fragment into layoutBookInfo must leave that container in the
        // layout.
        a.getFragmentManager().beginTransaction().add(R.id.layoutBookInfo, new BookChapterBookmarkInfoFragment()).commit();
        a.getFragmentManager().executePendingTransactions();
        assertNotNull(a.findViewById(R.id.layoutBookInfo));
    }

    @Test
    public void readingPositions_areReplacedPerBook() {
        // A second row for TC100 replaces the first. tagA now reports idx 3, the later value,
        // while TC200's row keeps idx 1.
        DBHander_v3 db = new DBHander_v3(RuntimeEnvironment.getApplication(), null, null, 7);
        db.addTag("TC100", "tagA", 2, "10", 300);
        db.addTag("TC200", "tagB", 1, "20", 400);
        db.addTag("TC100", "tagA", 3, "11", 500);
        assertEquals(3, db.getTag("tagA", "").get("idx"));
        assertEquals(1, db.getTag("tagB", "").get("idx"));
    }

    @Test
    public void get_sendsTheGivenHeaders_andAFailedConnectionThrowsIOException() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", x -> {
            // The handler answers with a JSON object that echoes the Authorization header, so the
            // parsed result shows which header value was sent.
            byte[] body = ("{\"auth\":\"" + x.getRequestHeaders().getFirst("Authorization") + "\"}").getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "token1");
        assertEquals("token1", JSONConn_3.executeHttpGet(url, headers).get("auth"));
        // Once the server is stopped the connection fails, and both executeHttpGet overloads must
        // throw IOException rather than return.
        echo.stop(0);
        assertThrows(IOException.class, () -> JSONConn_3.executeHttpGet(url, headers));
        assertThrows(IOException.class, () -> JSONConn_3.executeHttpGet(url, headers, null));
    }

    /** Drags the play position bar to a percent and lets go. */
    private static void seek(TCAudioPlayerActivity a, int percent) {
        SeekBar bar = a.findViewById(R.id.playerSeekBar);
        bar.setProgress(percent);
        // The test calls onStopTrackingTouch as a user releasing the bar would, then idles so the
        // resulting seek runs.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th stream URL was asked for, its answer is in (the app's "connecting" dialog is gone) and it plays. */
    private boolean playing(TCAudioPlayerActivity a, int n) {
        // The count must match exactly, so an earlier chapter's state or an extra request keeps
        // the wait going.
        return server.requests("/apis/rest/mc/mcbbook/streamurl/getFullURL").size() == n
                && !ShadowDialog.getLatestDialog().isShowing() && a.control_isPlaying();
    }

    private static String text(TCAudioPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds (the app's requests run on background threads). */
    static void waitFor(BooleanSupplier condition) {
        // The test fails after ten seconds. The 20 ms sleep between idles gives background threads
        // time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The length of a served 8-bit mono WAV: data bytes / byte rate. */
    private static int wavMillis(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The canonical WAV header is 44 bytes long.
            byte[] head = in.readNBytes(44);
            assertNotNull(head);
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
            // Byte 28 holds the byte rate and byte 40 the data chunk size, both little-endian. For
            // example, 16000 data bytes at 8000 bytes per second give 16000*1000/8000 = 2000 ms.
            // The 1000L keeps the product in long so it cannot overflow int.
            return (int) (b.getInt(40) * 1000L / b.getInt(28));
        }
    }
}
