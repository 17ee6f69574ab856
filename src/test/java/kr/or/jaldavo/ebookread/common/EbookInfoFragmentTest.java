/*
 * Tests the e-book detail screen, both as EbookInfoFragment hosted by TestRig.show and as
 * EbookInfoActivity started from a scanned code, against the local test server's catalogue. The
 * signed-in id sent with requests is the library code followed by the user name: 128017 and
 * reader1 give 128017reader1. The tests check the shown fields, the buttons that swap the detail
 * text, and the action button, which reads 예약 or 대출 depending on free copies. They also check the
 * screen after recreation, and that an error page returned for a lend or reserve opens no alert.
 */
package kr.or.jaldavo.ebookread.common;

import static kr.or.jaldavo.ebookread.TestRig.awaitAlert;
import static kr.or.jaldavo.ebookread.TestRig.confirm;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.ebook.EbookActivity;
import kr.or.jaldavo.ebookread.ebook.EbookAdapterTest;
import kr.or.jaldavo.ebookread.ebook.EbookFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.EbookRoutes;

@RunWith(RobolectricTestRunner.class)
public class EbookInfoFragmentTest {

	@Test
	public void showsTheBookItsTabsAndReservesWhenNoCopyIsFree() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		EbookInfoFragment info = new EbookInfoFragment("700003");
		FragmentActivity act = TestRig.show(info);
		waitFor("the detail", () -> text(act, R.id.ebook_title).equals("달빛 세탁소"));
		assertEquals("최가을", text(act, R.id.ebook_author));
		assertEquals("초록나무", text(act, R.id.ebook_publisher));
		assertEquals("276쪽", text(act, R.id.ebook_page));
		// One copy owned and one lent means no copy is free, which is why the action button offers
		// a reservation.
		assertEquals("보유(1)", text(act, R.id.ebook_own));
		assertEquals("대출(1)", text(act, R.id.ebook_lending));
		assertTrue(text(act, R.id.ebook_detail).startsWith("달빛 세탁소은(는) 최가을 작가가 쓴"));
		// The index and author-intro buttons replace the text in the same ebook_detail view rather
		// than adding views.
		act.findViewById(R.id.ebook_index).performClick();
		assertTrue(text(act, R.id.ebook_detail).contains("1장 시작"));
		act.findViewById(R.id.ebook_author_intro).performClick();
		assertTrue(text(act, R.id.ebook_detail).startsWith("최가을: 초록나무에서"));

		assertEquals("예약", text(act, R.id.ebook_action));
		act.findViewById(R.id.ebook_action).performClick();
		assertEquals("예약하시겠습니까?", awaitAlert("하시겠습니까"));
		confirm();
		assertTrue(awaitAlert("예약되었습니다").startsWith("예약되었습니다. 대출 예정일은 "));
		// Exactly one reserve request went out with the book id and the combined user id, and the
		// server now lists the book as that user's reservation.
		assertEquals(1, times("xml_action.asp", "mode=reserve", "goods_id=700003", "user_id=128017reader1"));
		assertEquals("700003", EbookRoutes.reservations("128017reader1").get(0).book.id);
	}

	@Test
	public void anUnknownBookSaysSoAndCloses() throws Exception {
		TestRig.start();
		EbookInfoFragment info = new EbookInfoFragment("999999");
		FragmentActivity act = TestRig.show(info);
		// An unknown id gets a toast and the fragment removes itself, so isAdded turns false.
		waitFor("the toast", () -> "해당 도서가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the screen to close", () -> !info.isAdded());
	}

	@Test
	public void theActivityOpensTheBookOfTheScannedCodeAndLendsIt() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		Intent qr = new Intent(RuntimeEnvironment.getApplication(), EbookInfoActivity.class)
				.putExtra("goodsId", "700001").putExtra("didcode", "D01");
		EbookInfoActivity act = Robolectric.buildActivity(EbookInfoActivity.class, qr).setup().get();
		waitFor("the detail", () -> text(act, R.id.ebook_title).equals("바다로 가는 긴 골목"));
		assertEquals("보유(3)", text(act, R.id.ebook_own));
		// The detail request carries the scanned didcode along with the book and user ids.
		assertEquals(1, times("xml_detail.asp", "goods_id=700001", "didcode=D01", "user_id=128017reader1"));
		act.findViewById(R.id.ebook_action).performClick();
		assertEquals("대출 하시겠습니까?", awaitAlert("하시겠습니까"));
		// No loan exists before confirming, so the loan checked afterwards came from this click.
		assertTrue(EbookRoutes.loans("128017reader1").isEmpty());
		confirm();
		assertTrue(awaitAlert("대출되었습니다").contains("내서재에서 이용하실 수 있습니다."));
		assertEquals("700001", EbookRoutes.loans("128017reader1").get(0).book.id);
	}

	@Test
	public void theBookIsShownAgainWhenTheSystemRecreatesTheScreen() throws Exception {
		TestRig.start();
		ActivityController<EbookActivity> tab = EbookFragmentTest.tabShowing(EbookActivity.class, new EbookInfoFragment("700003"));
		waitFor("the detail", () -> top(tab.get()).getView() != null && text(top(tab.get()), R.id.ebook_title).equals("달빛 세탁소"));
		// recreate destroys and rebuilds the activity; the restored top fragment must again be an
		// EbookInfoFragment for the same book, fetched a second time, hence two detail requests.
		tab.recreate();
		waitFor("the detail again", () -> top(tab.get()) instanceof EbookInfoFragment && top(tab.get()).getView() != null
				&& text(top(tab.get()), R.id.ebook_title).equals("달빛 세탁소"));
		assertEquals(2, times("xml_detail.asp", "goods_id=700003"));
	}

	@Test
	public void anErrorPageInsteadOfTheResultShowsNoMessage() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		EbookInfoFragment info = new EbookInfoFragment("700003");
		TestRig.show(info);
		waitFor("the detail", () -> text(info, R.id.ebook_title).equals("달빛 세탁소"));
		// Feeds an error page straight to the lend/reserve response handler and runs the UI worker
		// on the test thread, for both the fragment and the activity; neither may leave an alert.
		info.mLendReserveResponseHandler.handleResponse(EbookAdapterTest.errorPage());
		info.mLendReserveUiWorker.run();
		EbookInfoActivity act = Robolectric.buildActivity(EbookInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EbookInfoActivity.class).putExtra("goodsId", "700001")).setup().get();
		waitFor("the detail", () -> text(act, R.id.ebook_title).equals("바다로 가는 긴 골목"));
		act.mLendReserveResponseHandler.handleResponse(EbookAdapterTest.errorPage());
		act.mLendReserveUiWorker.run();
		assertNull(TestRig.alert());
	}
}
