/*
 * Tests the e-book tab's home screen. A 14-book recommended gallery sits above a new-book list
 * that pages on scroll. The sort and search-option popups change the requests sent. Search,
 * categories and the full list open as new screens. The second test checks the loading row and
 * paging on both the home list and the full list. It also checks that changing tab after the last
 * page brings the loading row back.
 */
package kr.or.jaldavo.ebookread.ebook;

import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbooknewFragmentTest {

	private static String title(ListView list, int position) {
		// The row is built fresh with a null convertView, so titles can be read for any position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ebook_title)).getText().toString();
	}

	/** Picks row {@code position} of the option popup the last tap opened. */
	private static void pick(EbookActivity tab, int position) {
		((LinearLayout) shadowOf(tab.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(position).performClick();
	}

	@Test
	public void homeGalleryTabsSortPagingSearchCategoryAndFullList() throws Exception {
		TestRig.start();
		EbookActivity tab = TestRig.open(EbookActivity.class);
		Gallery gallery = (Gallery) tab.findViewById(R.id.gallery1);
		ListView list = (ListView) tab.findViewById(R.id.nontitled_list);
		// 14 recommended books in the gallery; the list holds only the first 9 new books and its footer
		waitFor("the gallery and the new books", () -> gallery.getAdapter().getCount() == 14 && list.getAdapter().getCount() == 10);
		// The gallery asks for 14 recommended books in a single page.
		assertEquals(1, times("xml.asp", "mode=recommend", "currentPage=1", "viewResultCount=14"));
		assertEquals("1. 바다로 가는 긴 골목", title(list, 0));

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// 3 plus 7 visible equals 10 total, so the end is reached and page 2 loads.
		scroll.onScroll(list, 3, 7, 10);
		waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		// Page 2 is requested 9 at a time with the default sortType=1.
		assertEquals(1, times("xml.asp", "mode=new", "currentPage=2", "viewResultCount=9", "sortType=1"));

		tab.findViewById(R.id.seg_sorttype).performClick();
		// Popup item 2 labels the button 도서명순 and sends sortType=3.
		pick(tab, 2);
		assertEquals("도서명순", ((Button) tab.findViewById(R.id.seg_sorttype)).getText().toString());
		// A new sort starts again from page 1, so the list shrinks back to 10 rows.
		waitFor("the new books by title", () -> times("xml.asp", "mode=new", "currentPage=1", "sortType=3") == 1
				&& list.getAdapter().getCount() == 10 && title(list, 0).equals("1. 강물이 기억하는 것"));
		tab.findViewById(R.id.seg_third).performClick();
		// Switching tab keeps the chosen sortType=3.
		waitFor("the popular books", () -> times("xml.asp", "mode=best", "currentPage=1", "sortType=3") == 1);

		tab.findViewById(R.id.ebook_searchoption).performClick();
		// Search-option item 2 sends SearchOption=author, as the check below shows.
		pick(tab, 2);
		((EditText) tab.findViewById(R.id.ebook_searchbox)).setText("이도현");
		tab.findViewById(R.id.ebook_searchbutton).performClick();
		waitFor("the search result", () -> top(tab) instanceof EbookListFragment
				&& ((ListView) top(tab).getView().findViewById(R.id.titled_list)).getAdapter().getCount() == 2);
		// The author text is sent percent-encoded in strSearch.
		assertEquals(1, times("xml.asp", "mode=search", "SearchOption=author", "strSearch=%EC%9D%B4%EB%8F%84%ED%98%84"));

		tab.findViewById(R.id.seg_CategorySearch).performClick();
		waitFor("the categories", () -> top(tab) instanceof CategoryListFragment);
		tab.findViewById(R.id.viewup).performClick();
		// The full list sends its own sortType=1, not the home's 3; counted twice together with
		// the home's first load.
		waitFor("the full list", () -> top(tab) instanceof EbooknewlistFragment
				&& times("xml.asp", "mode=new", "currentPage=1", "sortType=1") == 2);
	}

	@Test
	public void theLoadingRowOpensNothingPagesKeepTheirPlaceAndANewTabPagesAgain() throws Exception {
		TestRig.start();
		EbookActivity tab = TestRig.open(EbookActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.nontitled_list);
		waitFor("the new books", () -> list.getAdapter().getCount() == 10);
		// Position 9 is the loading row below the 9 books.
		list.performItemClick(null, 9, 9);
		assertTrue(top(tab) instanceof EbooknewFragment);
		EbookFragmentTest.nextPageKeepsItsPlace(list, 12);

		tab.findViewById(R.id.viewup).performClick();
		waitFor("the full list", () -> top(tab) instanceof EbooknewlistFragment
				&& ((ListView) top(tab).getView().findViewById(R.id.nontitled_list)).getAdapter().getCount() == 10);
		ListView full = (ListView) top(tab).getView().findViewById(R.id.nontitled_list);
		full.performItemClick(null, 9, 9);
		assertTrue(top(tab) instanceof EbooknewlistFragment);
		EbookFragmentTest.nextPageKeepsItsPlace(full, 12);
		// after the last page, another tab shows the loading row again for its next page
		top(tab).getView().findViewById(R.id.seg_second).performClick();
		// After the tab change, page 1 of recommended books comes back as 9 books plus the loading
		// row.
		waitFor("the recommended books", () -> times("xml.asp", "mode=recommend", "currentPage=1", "viewResultCount=9") == 1
				&& full.getAdapter().getCount() == 10);
	}
}
