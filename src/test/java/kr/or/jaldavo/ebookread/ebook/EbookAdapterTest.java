package kr.or.jaldavo.ebookread.ebook;

import static kr.or.jaldavo.ebookread.TestRig.awaitAlert;
import static kr.or.jaldavo.ebookread.TestRig.confirm;
import static kr.or.jaldavo.ebookread.TestRig.row;
import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import java.util.ArrayList;

import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EbookRoutes;

@RunWith(RobolectricTestRunner.class)
public class EbookAdapterTest {

	/** The search result list for {@code author}, loaded. */
	private static ListView authorSearch(String author, int books) {
		// Waits until the adapter holds exactly the expected number of rows, so callers can index
		// rows safely.
		FragmentActivity act = TestRig.show(new EbookListFragment("search", "author", author, null));
		ListView list = (ListView) act.findViewById(R.id.titled_list);
		waitFor("the search result", () -> list.getAdapter().getCount() == books);
		return list;
	}

	private static Button action(ListView list, int position) {
		return (Button) row(list, position).findViewById(R.id.ebook_action);
	}

	@Test
	public void signedOutTheRowAsksForLogin() throws Exception {
		TestRig.start();
		ListView list = authorSearch("최가을", 2);
		View row = row(list, 0);
		assertEquals("1. 달빛 세탁소", ((TextView) row.findViewById(R.id.ebook_title)).getText().toString());
		// Lending counts are shown as "대출 (1/1)" and the reserve count as "예약 (1)"; with no free
		// copy, the button offers reserving.
		assertEquals("대출 (1/1)", ((TextView) row.findViewById(R.id.ebook_lending)).getText().toString());
		assertEquals("예약 (1)", ((TextView) row.findViewById(R.id.ebook_reserve)).getText().toString());
		Button reserve = (Button) row.findViewById(R.id.ebook_action);
		assertEquals("예약", reserve.getText().toString());
		reserve.performClick();
		// awaitAlert waits for an alert containing the given text and returns its message.
		assertEquals("로그인을 해주세요.", awaitAlert("로그인"));
		// Signed out, the tap never reaches the server.
		assertEquals(0, times("xml_action.asp"));
	}

	@Test
	public void signedInTheRowLendsAndTheServerRefusesInItsOwnWords() throws Exception {
		// The user_id sent below is the first two arguments joined, 128017reader1.
		TestRig.start("128017", "reader1", "pass1");
		ListView list = authorSearch("한서윤", 2);
		Button lend = action(list, 0);
		assertEquals("대출", lend.getText().toString());
		lend.performClick();
		assertEquals("대출 하시겠습니까?", awaitAlert("하시겠습니까"));
		confirm();
		awaitAlert("대출되었습니다. 반납 예정일은 ");
		// 700001 is the goods_id of the first row's book.
		assertEquals(1, times("xml_action.asp", "mode=lent", "goods_id=700001", "user_id=128017reader1"));

		// The same row still offers lending, so the server answers with its own refusal.
		action(list, 0).performClick();
		confirm();
		awaitAlert("이미 대출 중인 도서입니다.");

		// another reader takes the last copy of the second book while the list still offers it
		EbookRoutes.act("lent", "700022", "128015reader4");
		Button last = action(list, 1);
		// The list was not refreshed, so the button still offers lending.
		assertEquals("대출", last.getText().toString());
		last.performClick();
		confirm();
		awaitAlert("대출 가능한 도서가 없습니다. 예약을 이용해 주세요.");
		// Only the first loan was recorded; neither refused attempt added one.
		assertEquals(1, EbookRoutes.loans("128017reader1").size());
	}

	/** A reply of the server's error page instead of the lend or reserve result. */
	public static HttpResponse errorPage() throws Exception {
		// Status 500 with an HTML body instead of the XML reply the handler parses.
		HttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "Internal Server Error");
		reply.setEntity(new StringEntity("<html><body><h1>500 Internal Server Error</h1></body></html>", "UTF-8"));
		return reply;
	}

	@Test
	public void anErrorPageInsteadOfTheResultShowsNoMessage() throws Exception {
		TestRig.start();
		EbookAdapter adapter = new EbookAdapter(TestRig.open(FragmentActivity.class), R.layout.ebook_item, new ArrayList<Ebook>());
		// Handler then worker, in the order a real reply would reach them, both run on the test
		// thread.
		adapter.mLendReserveResponseHandler.handleResponse(errorPage());
		adapter.mLendReserveUiWorker.run();
		// A reply that cannot be parsed shows no alert at all.
		assertNull(TestRig.alert());
	}
}
