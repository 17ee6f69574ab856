/*
 * Drives AudioBookMenuDownLoadPopupActivity, which lists a title's parts from the server and acts
 * on the ticked ones. Opened from the detail screen, it hands the ticked parts' stream URLs to
 * AudioBookPlayer and logs each stream. Opened from the shelf with division myStudyDown, it
 * downloads the ticked parts of a title lent first and marks them with flag Y in
 * AudioBookDBHelper. With myStudyListen, it plays those downloaded files from the device.
 * Downloaded files are compared byte for byte with the stream of the same part.
 */
package kr.or.jaldavo.ebookread.audiobook;

import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Listening now to the ticked parts, and downloading parts to listen to them from the device. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookMenuDownLoadPopupActivityTest {

	/**
	 * The part list fills from a server answer after setup, so this waits up to 10 s for the
	 * adapter to hold exactly the expected number of rows.
	 */
	private static AudioBookMenuDownLoadPopupActivity popup(Intent i, int rows) {
		AudioBookMenuDownLoadPopupActivity p = Robolectric.buildActivity(AudioBookMenuDownLoadPopupActivity.class, i).setup().get();
		ListView list = p.findViewById(R.id.fileList);
		waitFor(rows + " parts", () -> list.getAdapter().getCount() == rows);
		return p;
	}

	private static void tick(AudioBookMenuDownLoadPopupActivity p, int... rows) {
		ListView list = p.findViewById(R.id.fileList);
		for (int row : rows) {
			// Clicks each row through the list's item click listener as a tap would, passing no
			// row view.
			list.performItemClick(null, row, row);
		}
	}

	@Test
	public void listensNowToTheTickedParts() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		FragmentActivity host = AudioTestRig.detail("AB1001");
		host.findViewById(R.id.ebook_action2).performClick();

		AudioBookMenuDownLoadPopupActivity p = popup(shadowOf(host).getNextStartedActivityForResult().intent, 3);
		assertTrue(asked("VolumeStreamList.php", "usid=reader1", "void=AB1001"));
		// Row indexes count from zero, so rows 0 and 2 are parts 1 and 3. That is why the expected
		// URLs end in 1.wav and 3.wav and the subtitles in _01 and _03.
		tick(p, 0, 2);
		p.findViewById(R.id.btnAction).performClick();

		Intent play = shadowOf(p).getNextStartedActivity();
		assertEquals(AudioBookPlayer.class.getName(), play.getComponent().getClassName());
		String stream = StandInServer.BASE + "/audio/stream/AB1001/";
		assertEquals(Arrays.asList(stream + "1.wav", stream + "3.wav"), play.getStringArrayListExtra("path"));
		assertEquals(Arrays.asList("AB1001_01", "AB1001_03"), play.getStringArrayListExtra("subtitle"));
		assertTrue(p.isFinishing());
		// The stream logs go out on the app's own threads, one per ticked part, so the test waits
		// for them instead of checking at once.
		waitFor("stream logs", () -> asked("streamLog.php", "volumeid=AB1001", "installmentid=1", "userid=reader1")
				&& asked("streamLog.php", "volumeid=AB1001", "installmentid=3", "userid=reader1"));
	}

	@Test
	public void downloadsUnlocksAndPlaysFromTheDevice() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The title is lent first so the local tables hold its part rows for the download screen
		// to list.
		AudioBookMenuCommonTest.borrow(host, "AB1001");

		// the shelf's download button
		Intent down = new Intent(host, AudioBookMenuDownLoadPopupActivity.class).putExtra("goodsid", "AB1001").putExtra("division", "myStudyDown");
		AudioBookMenuDownLoadPopupActivity p = popup(down, 3);
		tick(p, 0, 1);
		p.findViewById(R.id.btnAction).performClick();
		// The action button first asks for confirmation, and the downloads start from the positive
		// press.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AudioBookMenuCommonTest.awaitDialog("다운로드가 완료되었습니다.");

		List<MyAudioBookDTO> done = new AudioBookDBHelper(host).getSubAudioBookList("AB1001", "Y");
		assertEquals(2, done.size());
		for (MyAudioBookDTO part : done) {
			assertTrue(part.getFilepath().endsWith(part.getIntitle() + ".mp3"));
			assertHoldsTheStream(part);
			// Each part is kept as an .mp3 named after its part title and holds the streamed
			// bytes, with no .zip of the same name left beside it.
			assertFalse(new File(part.getFilepath().replace(".mp3", ".zip")).exists());
		}

		// the shelf's listen button
		Intent listen = new Intent(host, AudioBookMenuDownLoadPopupActivity.class).putExtra("goodsid", "AB1001").putExtra("division", "myStudyListen");
		// The listen screen lists only the two downloaded parts; select all plays them from their
		// device paths in the order the table gives.
		AudioBookMenuDownLoadPopupActivity l = popup(listen, 2);
		l.findViewById(R.id.btnSelectAll).performClick();
		l.findViewById(R.id.btnAction).performClick();
		Intent play = shadowOf(l).getNextStartedActivity();
		assertEquals(Arrays.asList(done.get(0).getFilepath(), done.get(1).getFilepath()), play.getStringArrayListExtra("path"));
	}

	/** Episode content ("cs") comes ticked and is kept as served, without unlocking. */
	@Test
	public void keepsEpisodeDownloadsAsServed() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AudioBookMenuCommonTest.borrow(host, "cs3001");
		Intent down = new Intent(host, AudioBookMenuDownLoadPopupActivity.class).putExtra("goodsid", "cs3001").putExtra("division", "myStudyDown");
		AudioBookMenuDownLoadPopupActivity p = popup(down, 2);
		// No row is ticked here because the episode rows come ticked, so the action works on both.
		p.findViewById(R.id.btnAction).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AudioBookMenuCommonTest.awaitDialog("다운로드가 완료되었습니다.");

		List<MyAudioBookDTO> done = new AudioBookDBHelper(host).getSubAudioBookList("cs3001", "Y");
		assertEquals(2, done.size());
		for (MyAudioBookDTO part : done) {
			// Unlike the AB1001 parts, episode parts keep the .zip name and still hold the
			// streamed bytes unchanged.
			assertTrue(part.getFilepath().endsWith(part.getIntitle() + ".zip"));
			assertHoldsTheStream(part);
		}
	}

	/** A part that cannot be downloaded is reported, not announced as downloaded. */
	@Test
	public void reportsAFailedDownload() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AudioBookMenuCommonTest.borrow(host, "AB1001");
		// Every request under /audio/down/ now gets a 404, so each part's download fails while the
		// part list still loads.
		TestRig.server.route("/audio/down/", q -> StandInServer.Reply.status(404, "no part"));
		Intent down = new Intent(host, AudioBookMenuDownLoadPopupActivity.class).putExtra("goodsid", "AB1001").putExtra("division", "myStudyDown");
		AudioBookMenuDownLoadPopupActivity p = popup(down, 3);
		tick(p, 0);
		p.findViewById(R.id.btnAction).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AudioBookMenuCommonTest.awaitDialog("다운로드하지 못했습니다.\n잠시후 다시 이용해 주세요");
		// The failed part is not marked as downloaded.
		assertEquals(0, new AudioBookDBHelper(host).getSubAudioBookList("AB1001", "Y").size());
	}

	/** The part's file on the device is the part as the server streams it. */
	private static void assertHoldsTheStream(MyAudioBookDTO part) throws Exception {
		// The expected bytes come from the stream URL built from the part's title id and part
		// number, and the comparison is exact.
		String stream = StandInServer.BASE + "/audio/stream/" + part.getMainid() + "/" + part.getInstallmentId() + ".wav";
		try (InputStream in = new URL(stream).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(part.getFilepath()).toPath()));
		}
	}
}
