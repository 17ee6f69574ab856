package kr.or.jaldavo.ebookread.ebook;

import static kr.or.jaldavo.ebookread.TestRig.row;
import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

	/**
	 * The child count of this container tells whether a main row is open: zero means closed.
	 */
	private static LinearLayout middles(ListView list, int position) {
		return (LinearLayout) row(list, position).findViewById(R.id.ebook_middle_category_list);
	}

	@Test
	public void mainCategoriesOpenOneAtATimeAndOpenTheirBooks() throws Exception {
		TestRig.start();
		FragmentActivity act = TestRig.show(new CategoryListFragment());
		ListView list = (ListView) act.findViewById(R.id.titled_list);
		waitFor("main categories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("인문", ((TextView) row(list, 1).findViewById(R.id.ebook_main_category_title)).getText().toString());
		assertEquals(1, times("xml_category.asp", "mode=main"));

		row(list, 0).findViewById(R.id.ebook_category_openclose).performClick();
		waitFor("the middle categories of 문학", () -> middles(list, 0).getChildCount() == 2);
		row(list, 1).findViewById(R.id.ebook_category_openclose).performClick();
		waitFor("the middle categories of 인문", () -> middles(list, 1).getChildCount() == 2);
		// Opening the second row closed the first, so only one row shows middle categories at a
		// time.
		assertEquals("the first row closed", 0, middles(list, 0).getChildCount());
		// 20 is the id the second main row (인문) sends; it must be fetched exactly once.
		assertEquals(1, times("xml_category.asp", "mode=middle", "main_cate_id=20"));

		LinearLayout humanities = middles(list, 1);
		assertEquals("철학", ((TextView) humanities.getChildAt(1).findViewById(R.id.ebook_middle_category_title)).getText().toString());
		// The first middle category of 인문 opens its books, requested with category_id 2001.
		humanities.getChildAt(0).performClick();
		waitFor("the books of 역사", () -> top(act) instanceof EbookListFragment
				&& ((ListView) top(act).getView().findViewById(R.id.titled_list)).getAdapter().getCount() == 2);
		assertEquals(1, times("xml.asp", "mode=category", "category_id=2001"));
		ListView books = (ListView) top(act).getView().findViewById(R.id.titled_list);
		assertTrue(((TextView) row(books, 0).findViewById(R.id.ebook_title)).getText().toString().contains("잊힌 왕국의 지도"));

		// Tapping main row 3 itself, not its toggle, opens books for main category 40 directly.
		list.performItemClick(row(list, 3), 3, 3);
		waitFor("the books of 과학", () -> times("xml.asp", "mode=category", "category_id=40") == 1);
	}

	@Test
	public void madeAgainTheScreenListsEachCategoryOnce() throws Exception {
		TestRig.start();
		CategoryListFragment categories = new CategoryListFragment();
		FragmentActivity act = TestRig.show(categories);
		waitFor("main categories", () -> ((ListView) categories.getView().findViewById(R.id.titled_list)).getAdapter() != null);
		// the framework makes the view again for the same screen
		act.getSupportFragmentManager().beginTransaction().detach(categories).commitNow();
		// Reattaching builds a new view for the same fragment instance.
		act.getSupportFragmentManager().beginTransaction().attach(categories).commitNow();
		ListView again = (ListView) categories.getView().findViewById(R.id.titled_list);
		waitFor("the categories again", () -> times("xml_category.asp", "mode=main") == 2 && again.getAdapter() != null);
		// A second main fetch must replace the rows: five, not ten appended.
		assertEquals(5, again.getAdapter().getCount());
		// Position 4 still maps to id 50, so positions line up with the refreshed list.
		again.performItemClick(row(again, 4), 4, 4);
		waitFor("the books of the last category", () -> times("xml.asp", "mode=category", "category_id=50") == 1);
	}
}
