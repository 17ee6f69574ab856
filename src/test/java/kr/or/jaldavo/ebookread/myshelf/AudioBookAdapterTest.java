/*
 * Robolectric tests for the buttons on the lent-shelf rows of "myshelfTab", run against a server
 * whose requests are recorded in TestRig.server. Each test starts a session with TestRig.start,
 * sometimes seeds device databases and files, opens the tab and waits for the row count. It then
 * taps row buttons, answers dialogs with confirm, and checks the requests sent, toasts, alerts,
 * stored rows and files. rowTitled finds a row by its title, downloadAndWaitForRefresh carries a
 * download through to the refreshed shelf, and findText picks the first visible text in an opened
 * viewer.
 */
package kr.or.jaldavo.ebookread.myshelf;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.confirm;
import static kr.or.jaldavo.ebookread.TestRig.find;
import static kr.or.jaldavo.ebookread.TestRig.row;
import static kr.or.jaldavo.ebookread.TestRig.rows;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;
import eco.app.ebook.viewer.EBookDBHelper;
import eco.app.ebook.viewer.TestViewer;
import eco.app.ebook.viewer.download.EBookDownloadECOMoa;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.audiobook.AudioBookMenuDownLoadPopupActivity;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.EbookRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AudioBookAdapterTest {

	/**
	 * Walks the list's child rows in order and returns the first one whose lent_title matches,
	 * skipping rows that have no lent_title view. It returns null when nothing matches, and
	 * callers that chain findViewById on the result then throw.
	 */
	private static View rowTitled(ListView list, String title) {
		for (int i = 0; i < rows(list); i++) {
			View v = row(list, i);
			if (v.findViewById(R.id.lent_title) != null && title.equals(text(v, R.id.lent_title))) {
				return v;
			}
		}
		return null;
	}

	/** Return asks, sends mode=return, shows the answer, drops the book's files and rows; extension moves the due date. */
	@Test
	public void returnDropsTheBookAndExtensionMovesTheDueDate() throws Exception {
		// The user_id sent in later requests is the first two arguments joined, as in
		// "128015reader4".
		TestRig.start("128015", "reader4", "pass4");
		Context c = RuntimeEnvironment.getApplication();
		// Seeds a downloaded copy of EP700003 in three places: a row in EBookDBHelper, the
		// directory ebook/EP700003_1/EP700003_1 under the files dir, and a DatabaseHelper record
		// that points at it. The return must remove all three.
		BookInfoForm kept = new BookInfoForm();
		kept.setEpubId("EP700003");
		kept.setEpubFileName("EP700003_1");
		new EBookDBHelper(c).insertDownloadedEpub(kept, "ECO", 1);
		File dir = new File(c.getFilesDir(), "ebook/EP700003_1/EP700003_1");
		assertTrue(dir.mkdirs());
		DatabaseHelper.getInstance(c).insertOrUpdateBook("EP700003", dir.getPath(), null);

		Activity shelf = TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		waitFor("the lent rows", () -> rows(list) == 2);
		View moon = rowTitled(list, "달빛 세탁소");
		assertEquals("책읽기", text(moon, R.id.read_ebook));
		moon.findViewById(R.id.return_ebook).performClick();
		confirm();
		// The refresh counts as done once at least four mode=lent requests are recorded and only
		// one row is left.
		waitFor("the refreshed shelf", () -> TestRig.server.requests("mode=lent").size() >= 4 && rows(list) == 1);
		// goods_id is the book id without its EP prefix.
		assertTrue(TestRig.server.requests("xml_action.asp").get(0).contains("mode=return&goods_id=700003&user_id=128015reader4"));
		assertEquals("반납되었습니다.", ShadowToast.getTextOfLatestToast());
		// The parent, ebook/EP700003_1, is checked, so the whole download folder has to go, not
		// only the inner directory.
		assertFalse(dir.getParentFile().exists());
		assertEquals(0, new EBookDBHelper(c).getEpubFileCount("EP700003"));
		assertNull(DatabaseHelper.getInstance(c).getBookById("EP700003"));

		rowTitled(list, "작은 가게의 경제학").findViewById(R.id.sten_ebook).performClick();
		confirm();
		// The expected due date is 12 + 7 = 19 days from today. Both the row text and the toast
		// must show it.
		String due = LocalDate.now().plusDays(12 + 7).toString();
		waitFor("the new due date", () -> rows(list) == 1
				&& ("반납일 : " + due).equals(text(row(list, 0), R.id.lent_expire_date)));
		assertEquals("연장횟수 : 1", text(row(list, 0), R.id.lent_extend_cnt));
		assertEquals("반납 예정일이 " + due + "(으)로 연장되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	/** The read button downloads an ECO book (MOA licence for this device), unpacks it, and opens it in the viewer; a second tap opens it again without a download. */
	@Test
	public void readButtonDownloadsOnceThenOpensTheBook() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		Context c = RuntimeEnvironment.getApplication();
		Activity shelf = TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		waitFor("the lent rows", () -> rows(list) == 2);
		downloadAndWaitForRefresh(list, "달빛 세탁소");
		// The download must record the ECO DRM name and a non-empty MOA licence for the book.
		BookInfoForm stored = new EBookDBHelper(c).getEpubFile("EP700003");
		assertEquals("ECO", stored.getDrmName());
		assertFalse(stored.getMoaLicense().isEmpty());
		File root = new File(DatabaseHelper.getInstance(c).getBookById("EP700003").getRootPath());
		File chapter = new File(root, "OEBPS/ch1.xhtml");
		// The unpacked chapter must not contain the title as UTF-8 text, while the viewer below
		// shows it. So the file on disk differs from the text displayed.
		assertFalse(new String(Files.readAllBytes(chapter.toPath()), StandardCharsets.UTF_8).contains("달빛 세탁소"));
		// The number of /moa/ requests after the download. Both taps below must leave it
		// unchanged.
		int served = TestRig.server.requests("/moa/").size();

		for (int tap = 0; tap < 2; tap++) {
			rowTitled(list, "달빛 세탁소").findViewById(R.id.read_ebook).performClick();
			// Robolectric records started activities without running them, so the viewer is built
			// from the recorded intent. getNextStartedActivity also consumes it, which leaves the
			// second tap's intent next in line.
			Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(TestViewer.class.getName(), open.getComponent().getClassName());
			TestViewer viewer = Robolectric.buildActivity(TestViewer.class, open).setup().get();
			String shown = ((TextView) findText(viewer.getWindow().getDecorView())).getText().toString();
			assertTrue(shown, shown.startsWith("달빛 세탁소"));
			viewer.finish();
		}
		assertEquals(served, TestRig.server.requests("/moa/").size());
		// Opening the book twice must not leave a plain-text chapter on disk.
		assertFalse(new String(Files.readAllBytes(chapter.toPath()), StandardCharsets.UTF_8).contains("달빛 세탁소"));
	}

	/** An audiobook row's button opens the listening popup; return deletes the part files and the loan on the device. */
	@Test
	public void audiobookRowListensAndReturnsOnTheDevice() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		Context c = RuntimeEnvironment.getApplication();
		// Seeds one audiobook as a main row and a sub row for part 1. The sub row is marked
		// downloaded and points at a real three-byte file in the files dir.
		AudioBookDBHelper audio = new AudioBookDBHelper(c);
		MyAudioBookDTO main = new MyAudioBookDTO();
		main.setDivision("main");
		main.setMainid("AB100");
		main.setMaintitle("소리로 듣는 숲");
		main.setPlaytime("01:20:00");
		main.setAuthor("낭독자");
		main.setPublisher("소리출판");
		main.setThumbNail(StandInServer.BASE + "/audio/cover/AB100.png");
		main.setReturnDate(LocalDate.now().plusDays(2).toString());
		audio.insertAudioBook(main);
		File part = new File(c.getFilesDir(), "AB100_1.mp3");
		Files.write(part.toPath(), new byte[] {1, 2, 3});
		MyAudioBookDTO sub = new MyAudioBookDTO();
		sub.setDivision("sub");
		sub.setMainid("AB100");
		sub.setInstallmentId("1");
		sub.setDownloadyn("Y");
		sub.setFilepath(part.getPath());
		sub.setReturnDate(main.getReturnDate());
		audio.insertAudioBook(sub);

		Activity shelf = TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		// Two lent e-books from the server plus the one audiobook on the device.
		waitFor("the lent rows", () -> rows(list) == 3);
		rowTitled(list, "소리로 듣는 숲").findViewById(R.id.sten_ebook).performClick();
		Intent listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AudioBookMenuDownLoadPopupActivity.class.getName(), listen.getComponent().getClassName());
		assertEquals("AB100", listen.getStringExtra("goodsid"));
		assertEquals("myStudyListen", listen.getStringExtra("division"));

		rowTitled(list, "소리로 듣는 숲").findViewById(R.id.return_ebook).performClick();
		confirm();
		// Checked right after confirm with no waiting: the part file, the main row and the sub
		// rows all have to be gone by then.
		assertFalse(part.exists());
		assertTrue(audio.getMainAudioBookList().isEmpty());
		assertTrue(audio.getSubAudioBookList("AB100", "").isEmpty());
	}

	/** The YES24 and MarkAny (OPMS) branches download and open their books; a licence the server refuses ends in a message. */
	@Test
	public void yes24AndOpmsBooksOpenAndARefusedLicenceIsReported() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		// Lends one more book on the server, so the shelf shows three rows.
		EbookRoutes.act("lent", "700004", "128015reader4");
		Activity shelf = TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		waitFor("the lent rows", () -> rows(list) == 3);
		for (String title : new String[] {"오후 네 시의 시", "작은 가게의 경제학"}) {
			downloadAndWaitForRefresh(list, title);
			rowTitled(list, title).findViewById(R.id.read_ebook).performClick();
			TestViewer viewer = Robolectric.buildActivity(TestViewer.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
			String shown = ((TextView) findText(viewer.getWindow().getDecorView())).getText().toString();
			assertTrue(shown, shown.startsWith(title));
			viewer.finish();
		}
		// Only the first recorded request to this endpoint is checked for these parameters.
		assertTrue(TestRig.server.requests("madownloadServer2.asp").get(0).contains("SPPID=OL700010_0&CID=EP700010"));

		// The book is returned on the server while its row stays on screen, so the next download
		// is refused. The refusal must produce the failure alert and store no epub row.
		EbookRoutes.act("return", "700003", "128015reader4");
		rowTitled(list, "달빛 세탁소").findViewById(R.id.read_ebook).performClick();
		confirm();
		waitFor("the failure message", () -> "다운로드 되지 않았습니다.".equals(alert()));
		assertEquals(0, new EBookDBHelper(RuntimeEnvironment.getApplication()).getEpubFileCount("EP700003"));
		// A direct call of the ECO MOA downloader with these arguments must return null rather
		// than throw.
		assertNull(new EBookDownloadECOMoa().down(shelf, "0000", null, "ECO"));
	}

	/** A row view reused for the other kind of book shows nothing stale; each audiobook's listen button follows its own id. */
	@Test
	public void reusedRowsAndListenModesFollowTheirOwnBook() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		AudioBookDBHelper audio = new AudioBookDBHelper(RuntimeEnvironment.getApplication());
		String due = LocalDate.now().plusDays(2).toString();
		audio.insertAudioBook(MyShelfFragmentTest.audioLoan("CS300", "회차로 듣는 바다", due));
		audio.insertAudioBook(MyShelfFragmentTest.audioLoan("AB100", "소리로 듣는 숲", due));
		ListView list = TestRig.openTab("myshelfTab").findViewById(R.id.nontitled_list);
		waitFor("the lent rows", () -> rows(list) == 4);
		// Hands position 3 (an audiobook) the view already drawn for row 0 (an e-book). The reused
		// view must clear the extension count, and handing it back to position 0 must show the
		// expiry date again.
		View reused = list.getAdapter().getView(3, row(list, 0), list);
		assertEquals("", text(reused, R.id.lent_extend_cnt));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, reused, list).findViewById(R.id.lent_expire_date).getVisibility());

		// The listen button's division depends on each audiobook's own id: CS300 gives realtime
		// and AB100 gives myStudyListen.
		for (String[] book : new String[][] {{"회차로 듣는 바다", "realtime"}, {"소리로 듣는 숲", "myStudyListen"}}) {
			rowTitled(list, book[0]).findViewById(R.id.sten_ebook).performClick();
			assertEquals(book[1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("division"));
		}
	}

	/** Taps the row's download button, confirms, and waits for the success message and the refreshed shelf showing 책읽기. */
	private static void downloadAndWaitForRefresh(ListView list, String title) {
		// The done check below waits for at least two more mode=lent requests than this count,
		// which is what one shelf refresh adds in these tests.
		int asked = TestRig.server.requests("mode=lent").size();
		rowTitled(list, title).findViewById(R.id.read_ebook).performClick();
		confirm();
		waitFor("the download of " + title, () -> "다운로드 되었습니다.".equals(alert())
				&& TestRig.server.requests("mode=lent").size() >= asked + 2 && rowTitled(list, title) != null
				&& "책읽기".equals(text(rowTitled(list, title), R.id.read_ebook)));
	}

	/** The first text the view shows (a button's label left out). */
	private static View findText(View v) {
		// Button extends TextView, so it has to be excluded by name. Empty TextViews are skipped
		// as well.
		return find(v, x -> x instanceof TextView && !(x instanceof android.widget.Button) && ((TextView) x).length() > 0);
	}
}
