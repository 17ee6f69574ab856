package kr.or.jaldavo.ebookread.ebook;

import static kr.or.jaldavo.ebookread.ebook.EbookTestRig.asked;
import static kr.or.jaldavo.ebookread.ebook.EbookTestRig.confirm;
import static kr.or.jaldavo.ebookread.ebook.EbookTestRig.dialogMessage;
import static kr.or.jaldavo.ebookread.ebook.EbookTestRig.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EbookRoutes;

@RunWith(RobolectricTestRunner.class)
public class EbookAdapterTest {

	/** The search result list for {@code author}, loaded. */
	private static ListView authorSearch(String author, int books) {
		FragmentActivity act = EbookTestRig.show(new EbookListFragment("search", "author", author, null));
		ListView list = (ListView) act.findViewById(R.id.titled_list);
		waitFor("the search result", () -> list.getAdapter().getCount() == books);
		return list;
	}

	private static Button action(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return (Button) row.findViewById(R.id.ebook_action);
	}

	@Test
	public void signedOutTheRowAsksForLogin() throws Exception {
		EbookTestRig.start("");
		ListView list = authorSearch("최가을", 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1. 달빛 세탁소", ((TextView) row.findViewById(R.id.ebook_title)).getText().toString());
		assertEquals("대출 (1/1)", ((TextView) row.findViewById(R.id.ebook_lending)).getText().toString());
		assertEquals("예약 (1)", ((TextView) row.findViewById(R.id.ebook_reserve)).getText().toString());
		Button reserve = (Button) row.findViewById(R.id.ebook_action);
		assertEquals("예약", reserve.getText().toString());
		reserve.performClick();
		assertEquals("로그인을 해주세요.", dialogMessage("로그인"));
		assertEquals(0, asked("xml_action.asp"));
	}

	@Test
	public void signedInTheRowLendsAndTheServerRefusesInItsOwnWords() throws Exception {
		EbookTestRig.start("128017reader1");
		ListView list = authorSearch("한서윤", 2);
		Button lend = action(list, 0);
		assertEquals("대출", lend.getText().toString());
		lend.performClick();
		assertEquals("대출 하시겠습니까?", dialogMessage("하시겠습니까"));
		confirm();
		dialogMessage("대출되었습니다. 반납 예정일은 ");
		assertEquals(1, asked("xml_action.asp", "mode=lent", "goods_id=700001", "user_id=128017reader1"));

		action(list, 0).performClick();
		confirm();
		dialogMessage("이미 대출 중인 도서입니다.");

		// another reader takes the last copy of the second book while the list still offers it
		EbookRoutes.act("lent", "700022", "128015reader4");
		Button last = action(list, 1);
		assertEquals("대출", last.getText().toString());
		last.performClick();
		confirm();
		dialogMessage("대출 가능한 도서가 없습니다. 예약을 이용해 주세요.");
		assertEquals(1, EbookRoutes.loans("128017reader1").size());
	}
}
