/*
 * Checks that the library's e-book and audiobook result lists load their first page, fetch the
 * next page when dragged to the end, and keep one adapter throughout. rows counts only Ebook
 * items, so header or footer rows don't skew page sizes, and dragToEnd replays the scroll events
 * that ask for the next page. The second test also recreates the activity and expects both stacked
 * result fragments back with their first pages.
 */
package kr.or.jaldavo.ebookread.library;

import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryebookListFragmentTest {

	/**
	 * Collects the adapter's Ebook items in order, skipping any other item such as a loading row.
	 */
	private static List<Ebook> rows(ListView list) {
		List<Ebook> books = new ArrayList<Ebook>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Ebook) {
				books.add((Ebook) item);
			}
		}
		return books;
	}

	/** A drag of the list that brings its end into view. */
	private static void dragToEnd(ListView list) {
		// The list's scroll listener is held in a private field, so it is fetched by reflection
		// and called directly.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		int total = list.getAdapter().getCount();
		// First visible 0 with the visible count equal to the total count puts the last row on
		// screen, the end-of-list case.
		l.onScroll(list, 0, total, total);
	}

	@Test
	public void searchResultsSortAndPageWithoutDuplicates() throws Exception {
		LibraryActivity activity = LibraryTabRig.openLibraryTab();
		LibraryebookListFragment results = new LibraryebookListFragment("search", "total", "는", null);
		Util.startFragment(activity, R.id.fragment_container, results);
		waitFor("page 1", () -> results.getView() != null
				&& rows((ListView) results.getView().findViewById(R.id.titled_list)).size() == 9);
		ListView list = results.getView().findViewById(R.id.titled_list);
		assertTrue(asked("xml.asp", "mode=search", "currentPage=1", "viewResultCount=9", "sortType=1"));

		Object shown = list.getAdapter();
		dragToEnd(list);
		// Page 1 gave 9 rows, so 12 means page 2 added 3 more.
		waitFor("page 2", () -> rows(list).size() == 12);
		// No footer may remain once page 2 has arrived.
		assertEquals(0, list.getFooterViewsCount());
		assertSame("the list keeps its adapter, and so its place", shown, list.getAdapter());

		results.getView().findViewById(R.id.sorttype).performClick();
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, sort.getListView().getCount());
		// Picking the third of the four sort choices must ask again for page 1 with sortType=3 and
		// relabel the control.
		sort.getListView().performItemClick(null, 2, 2);
		waitFor("page 1 by title", () -> asked("xml.asp", "sortType=3", "currentPage=1") && rows(list).size() == 9);
		assertEquals("제목순", ((android.widget.TextView) results.getView().findViewById(R.id.sorttype)).getText().toString());
		List<Ebook> byTitle = rows(list);
		// Titles must arrive in ascending String order, each neighbouring pair checked with
		// compareTo.
		for (int i = 1; i < byTitle.size(); i++) {
			assertTrue(byTitle.get(i - 1).getPdName().compareTo(byTitle.get(i).getPdName()) <= 0);
		}

		dragToEnd(list);
		waitFor("page 2 by title", () -> rows(list).size() == 12);
		HashSet<String> ids = new HashSet<String>();
		for (Ebook b : rows(list)) {
			ids.add(b.getGoodsId());
		}
		// A set of goods ids as large as the list proves page 2 repeated none of page 1's books.
		assertEquals(12, ids.size());
	}

	@Test
	public void audiobookResultsPageOnAndComeBackAfterRecreation() throws Exception {
		TestRig.start();
		TestRig.libraries(TestRig.library("128017", "수봉도서관"));
		ActivityController<LibraryActivity> screen = Robolectric.buildActivity(LibraryActivity.class);
		// Util.setDialog is given the built activity before setup runs its lifecycle.
		Util.setDialog(screen.get());
		LibraryActivity activity = screen.setup().get();
		LibraryEbookaudioFragment results = new LibraryEbookaudioFragment("search", "author", "소리", null);
		Util.startFragment(activity, R.id.fragment_container, results);
		waitFor("page 1", () -> results.getView() != null
				&& ((ListView) results.getView().findViewById(R.id.titled_list)).getCount() == 10);
		ListView list = results.getView().findViewById(R.id.titled_list);
		Object shown = list.getAdapter();
		dragToEnd(list);
		// The count goes from 10 to 11, and the zero footer count confirms the loading row is gone
		// rather than counted.
		waitFor("page 2", () -> list.getCount() == 11 && list.getFooterViewsCount() == 0);
		// The audiobook list pages through M_GoodsInfo.php with a page parameter.
		assertTrue(asked("M_GoodsInfo.php", "page=2"));
		assertSame("the list keeps its adapter, and so its place", shown, list.getAdapter());

		Util.startFragment(activity, R.id.fragment_container, new LibraryebookListFragment("search", "total", "는", null));
		ShadowLooper.idleMainLooper();
		// Recreation rebuilds the activity and its fragment stack from saved state.
		LibraryActivity again = screen.recreate().get();
		// After recreation the e-book list on top shows its 9 first-page rows and the audiobook
		// list under it is back at 10, its first page, not the 11 it had.
		waitFor("both lists again", () -> {
			List<Fragment> shownNow = again.getSupportFragmentManager().getFragments();
			return shownNow.get(shownNow.size() - 1) instanceof LibraryebookListFragment
					&& rows((ListView) shownNow.get(shownNow.size() - 1).getView().findViewById(R.id.titled_list)).size() == 9
					&& ((ListView) shownNow.get(shownNow.size() - 2).getView().findViewById(R.id.titled_list)).getCount() == 10;
		});
	}
}
