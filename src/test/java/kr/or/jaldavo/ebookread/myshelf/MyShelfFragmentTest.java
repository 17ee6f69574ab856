/*
 * Robolectric tests for the three segments of the shelf fragment: lent books, reservations and
 * returned history. Each test starts a session, optionally lends or returns books on the server
 * through EbookRoutes or seeds device rows, opens "myshelfTab", switches segment, and checks the
 * rows, the recorded requests and what is left on the device. audioLoan builds the main-division
 * audiobook row that AudioBookAdapterTest also uses.
 */
package kr.or.jaldavo.ebookread.myshelf;

import static kr.or.jaldavo.ebookread.TestRig.row;
import static kr.or.jaldavo.ebookread.TestRig.rows;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;
import eco.app.ebook.viewer.EBookDBHelper;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.common.EbookInfoFragment;
import kr.or.jaldavo.ebookread.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import standin.EbookRoutes;

@RunWith(RobolectricTestRunner.class)
public class MyShelfFragmentTest {

	/**
	 * A main-division row lent three days ago, with its cover address built from the server base
	 * and the id. The caller picks the return date, which decides whether the loan is still
	 * current.
	 */
	static MyAudioBookDTO audioLoan(String id, String title, String returnDate) {
		MyAudioBookDTO dto = new MyAudioBookDTO();
		dto.setDivision("main");
		dto.setMainid(id);
		dto.setMaintitle(title);
		dto.setAuthor("낭독자");
		dto.setPublisher("소리출판");
		dto.setPlaytime("01:20:00");
		dto.setThumbNail(StandInServer.BASE + "/audio/cover/" + id + ".png");
		dto.setLoanDate(LocalDate.now().minusDays(3).toString());
		dto.setReturnDate(returnDate);
		return dto;
	}

	/** The server's lent e-books and the device's audiobooks; a book no longer lent and an expired audiobook go. */
	@Test
	public void lentShelfShowsServerLoansAndDeviceAudiobooksAndCleansTheRest() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		Context c = RuntimeEnvironment.getApplication();
		AudioBookDBHelper audio = new AudioBookDBHelper(c);
		// One audiobook is due in two days and one expired yesterday. Only the first may remain,
		// as the last check of this test shows.
		audio.insertAudioBook(audioLoan("AB100", "소리로 듣는 숲", LocalDate.now().plusDays(2).toString()));
		audio.insertAudioBook(audioLoan("AB200", "지난 이야기", LocalDate.now().minusDays(1).toString()));
		// A downloaded copy of EP700001, a book absent from the server's lent rows. Opening the
		// shelf must delete its directory and its row.
		BookInfoForm old = new BookInfoForm();
		old.setEpubId("EP700001");
		old.setEpubFileName("EP700001_old");
		new EBookDBHelper(c).insertDownloadedEpub(old, "ECO", 1);
		File oldDir = new File(c.getFilesDir(), "ebook/EP700001_old/EP700001_old");
		assertTrue(oldDir.mkdirs());

		Activity shelf = TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		// Two server e-books plus the one unexpired audiobook.
		waitFor("the lent rows", () -> rows(list) == 3);

		View moon = row(list, 0);
		assertEquals("달빛 세탁소", text(moon, R.id.lent_title));
		assertEquals("최가을", text(moon, R.id.lent_author));
		assertEquals("초록나무", text(moon, R.id.lent_publisher));
		assertEquals("반납일 : " + LocalDate.now().plusDays(9), text(moon, R.id.lent_expire_date));
		assertEquals("연장횟수 : 0", text(moon, R.id.lent_extend_cnt));
		assertEquals("다운로드", text(moon, R.id.read_ebook));
		assertEquals("작은 가게의 경제학", text(row(list, 1), R.id.lent_title));
		View listen = row(list, 2);
		assertEquals("소리로 듣는 숲", text(listen, R.id.lent_title));
		assertEquals("다운로드", text(listen, R.id.read_ebook));
		assertEquals("바로듣기", text(listen, R.id.sten_ebook));
		// INVISIBLE rather than GONE, so the audiobook row hides the date but keeps its space.
		assertEquals(View.INVISIBLE, listen.findViewById(R.id.lent_expire_date).getVisibility());

		assertFalse(oldDir.exists());
		assertEquals(0, new EBookDBHelper(c).getEpubFileCount("EP700001"));
		assertEquals(1, audio.getMainAudioBookList().size());
	}

	/** More lent e-books than one page: a downloaded book lent on a later page keeps its files and rows. */
	@Test
	public void downloadedBookLentOnALaterPageStays() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		// Lends 24 books, but not every attempt has to succeed. The assertion below only needs
		// more than 20 loans, which makes at least two pages.
		for (int i = 1; i <= 24; i++) {
			EbookRoutes.act("lent", String.valueOf(700000 + i), "128015reader4");
		}
		List<EbookRoutes.Loan> loans = EbookRoutes.loans("128015reader4");
		assertTrue(loans.size() > 20);
		String last = "EP" + loans.get(loans.size() - 1).book.id;
		Context c = RuntimeEnvironment.getApplication();
		BookInfoForm kept = new BookInfoForm();
		kept.setEpubId(last);
		kept.setEpubFileName(last + "_1");
		new EBookDBHelper(c).insertDownloadedEpub(kept, "ECO", 1);
		File dir = new File(c.getFilesDir(), "ebook/" + last + "_1/" + last + "_1");
		assertTrue(dir.mkdirs());

		ListView list = TestRig.openTab("myshelfTab").findViewById(R.id.nontitled_list);
		// Only the first page of 20 rows is loaded. The cleanup must still keep a download whose
		// loan sits on a later page.
		waitFor("the first page", () -> rows(list) == 20);
		assertTrue(dir.exists());
		assertEquals(1, new EBookDBHelper(c).getEpubFileCount(last));
	}

	/** Reservation and expected loan dates; cancel asks, sends mode=cancel, shows the answer and refreshes. */
	@Test
	public void reservedShelfCancelsAfterAsking() throws Exception {
		TestRig.start("128061", "reader5", "pass5");
		Activity shelf = TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		waitFor("the lent rows", () -> rows(list) > 0);
		shelf.findViewById(R.id.seg_second).performClick();
		// The list carries a header or footer, so its adapter is a HeaderViewListAdapter, and the
		// segment switch is detected through the wrapped adapter.
		waitFor("the reserved row", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof ReservedBookAdapter
				&& rows(list) == 1);

		View row = row(list, 0);
		assertEquals("달빛 세탁소", text(row, R.id.reserved_title));
		assertEquals("예약일 : " + LocalDate.now().minusDays(1), text(row, R.id.reserved_reg_date));
		assertEquals("대출예정일 : " + LocalDate.now().plusDays(9), text(row, R.id.reserved_due_date));

		row.findViewById(R.id.reserved_cancel).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("예약을 취소하시겠습니까?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two mode=reserve requests are the first load and the refresh after cancelling.
		waitFor("the refreshed reserved shelf", () -> TestRig.server.requests("mode=reserve").size() == 2
				&& "예약이 취소되었습니다.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		waitFor("the empty shelf", () -> rows(list) == 0);
		assertTrue(TestRig.server.requests("xml_action.asp").get(0).contains("mode=cancel&goods_id=700003&user_id=128061reader5"));
	}

	/** Lending and return dates, the next page when the last row is drawn, a row opens the book's detail. */
	@Test
	public void returnedHistoryPagesAndOpensDetail() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		for (int i = 1; i <= 24; i++) {
			String id = String.valueOf(700000 + i);
			// act returns an array whose first element is "Y" when the loan went through. Books it
			// could not lend are not returned.
			if (!"Y".equals(EbookRoutes.act("lent", id, "128015reader4")[0])) {
				continue;
			}
			EbookRoutes.act("return", id, "128015reader4");
		}
		int total = EbookRoutes.returns("128015reader4").size();
		assertTrue(total > 20);
		Activity shelf = TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		waitFor("the lent rows", () -> rows(list) > 0);
		shelf.findViewById(R.id.seg_third).performClick();
		waitFor("the first page", () -> rows(list) == 20);
		list.performItemClick(row(list, 20), 20, 0); // the loading footer opens nothing

		View first = row(list, 0);
		assertEquals("대출일 : " + LocalDate.now(), text(first, R.id.returned_lent_date));
		assertEquals("반납일 : " + LocalDate.now(), text(first, R.id.returned_returned_date));
		// Drawing row 19, the last data row, asks for the next page. It is drawn twice, and only
		// two mode=return requests are expected, so a second draw must not fetch the page again.
		row(list, 19);
		row(list, 19);
		waitFor("the second page", () -> rows(list) == total);
		assertEquals(2, TestRig.server.requests("mode=return").size());
		assertEquals("대출일 : " + LocalDate.now().minusDays(40), text(row(list, total - 1), R.id.returned_lent_date));

		list.performItemClick(first, 0, 0);
		// The detail fragment is committed through the main looper, so it is idled before the
		// container is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment top = ((FragmentActivity) shelf).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(top instanceof EbookInfoFragment);
	}

	/** An audiobook return opens a new shelf over the old one; after Back closes it, a refresh reloads only the shelf shown. */
	@Test
	public void closedShelfNoLongerRefreshes() throws Exception {
		TestRig.start("128015", "reader4", "pass4");
		FragmentActivity shelf = (FragmentActivity) TestRig.openTab("myshelfTab");
		ListView list = shelf.findViewById(R.id.nontitled_list);
		waitFor("the lent rows", () -> rows(list) > 0);
		// Pushes a second shelf over the first. Each shelf's load adds two mode=lent requests: 2
		// for the first and 4 in all.
		Util.startFragment(shelf, R.id.fragment_container, new MyShelfFragment());
		waitFor("the second shelf", () -> TestRig.server.requests("mode=lent").size() == 4);
		shelf.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		shelf.sendBroadcast(new Intent("kr.or.jaldavo.ebookread.LENTBOOK_REFRESH"));
		waitFor("the refreshed shelf", () -> TestRig.server.requests("mode=lent").size() >= 6);
		// After the broadcast the count reaches 6 and must stay there. If the closed shelf still
		// reloaded, another two requests would make it 8.
		TestRig.idleUntil(1000, () -> false);
		assertEquals(6, TestRig.server.requests("mode=lent").size());
	}
}
