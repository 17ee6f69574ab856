/*
 * Exercises EbookFragment: its tabs, title search, category button and next-page loading. It also
 * provides helpers that the audiobook and new-book tests reuse. nextPageKeepsItsPlace triggers
 * paging by calling the list's OnScrollListener directly: a touch-scroll state change, then an
 * onScroll that reaches the last row. tabShowing builds a tab activity through an
 * ActivityController so a test can recreate it and check that the search result is fetched again.
 */
package kr.or.jaldavo.ebookread.ebook;

import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.idleUntil;
import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older e-book list that no code starts works when started. */
@RunWith(RobolectricTestRunner.class)
public class EbookFragmentTest {

	@Test
	public void listsTabsSearchesAndOpensCategories() throws Exception {
		TestRig.start();
		FragmentActivity act = TestRig.show(new EbookFragment());
		ListView list = (ListView) act.findViewById(R.id.nontitled_list);
		// Ten rows: position 9 is the loading row, which the next test taps.
		waitFor("the new books", () -> list.getAdapter().getCount() == 10);
		assertEquals("신착도서", ((TextView) act.findViewById(R.id.seg_first)).getText().toString());

		act.findViewById(R.id.seg_second).performClick();
		// The second tab fetches recommended books from page 1.
		waitFor("the recommended books", () -> times("xml.asp", "mode=recommend", "currentPage=1") == 1 && list.getAdapter().getCount() == 10);

		((EditText) act.findViewById(R.id.ebook_searchbox)).setText("달빛");
		act.findViewById(R.id.ebook_searchbutton).performClick();
		// A search pushes EbookListFragment and sends SearchOption=title.
		waitFor("the search result", () -> top(act) instanceof EbookListFragment && times("xml.asp", "mode=search", "SearchOption=title") == 1);
		act.findViewById(R.id.ebook_category_search).performClick();
		waitFor("the categories", () -> top(act) instanceof CategoryListFragment);
	}

	/** The user drags {@code list}, scrolled down, to its end: the next page comes and the list stays where it was. */
	static void nextPageKeepsItsPlace(ListView list, int rowsAfter) {
		// Selecting row 4 scrolls down; idleUntil lets layout run until the first visible row
		// moves past 0.
		list.setSelection(4);
		assertTrue("the list scrolled", idleUntil(2000, () -> list.getFirstVisiblePosition() > 0));
		int first = list.getFirstVisiblePosition();
		int rows = list.getAdapter().getCount();
		ListAdapter shown = list.getAdapter();
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The touch-scroll state is set before onScroll, as in a real drag.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// first plus the visible count equals the total, so the list reports its end.
		scroll.onScroll(list, first, rows - first, rows);
		waitFor("the next page", () -> list.getAdapter().getCount() == rowsAfter);
		assertEquals("the list stays where it was", first, list.getFirstVisiblePosition());
		// The same adapter instance must be kept, since a new adapter would reset the list to the
		// top.
		assertSame("the list keeps its adapter, a new one starts at the top", shown, list.getAdapter());
	}

	@Test
	public void theLoadingRowOpensNothingPagesKeepTheirPlaceAndANewSortPagesAgain() throws Exception {
		TestRig.start();
		FragmentActivity act = TestRig.show(new EbookFragment());
		ListView list = (ListView) act.findViewById(R.id.nontitled_list);
		waitFor("the new books", () -> list.getAdapter().getCount() == 10);
		// The loading row at position 9 is tapped with a null view and must not open another
		// screen.
		list.performItemClick(null, 9, 9);
		assertTrue(top(act) instanceof EbookFragment);
		nextPageKeepsItsPlace(list, 12);

		EbookListFragment found = new EbookListFragment("search", "total", "는", null);
		Util.startFragment(act, R.id.fragment_container, found);
		waitFor("the search result", () -> found.getView() != null
				&& ((ListView) found.getView().findViewById(R.id.titled_list)).getAdapter().getCount() == 10);
		ListView results = (ListView) found.getView().findViewById(R.id.titled_list);
		results.performItemClick(null, 9, 9);
		assertSame(found, top(act));
		nextPageKeepsItsPlace(results, 12);

		// after the last page, a new sort shows the loading row again for its next page
		found.getView().findViewById(R.id.sorttype).performClick();
		// Item 2 of the sort dialog sends sortType=3, as the request check below shows.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		// asked only needs one matching request, unlike times, which counts them.
		waitFor("page 1 by title", () -> asked("xml.asp", "mode=search", "sortType=3", "currentPage=1")
				&& results.getAdapter().getCount() == 10);
	}

	/** The tab {@code tab} with {@code screen} added, as the app adds its screens; its controller can recreate it. */
	public static <T extends FragmentActivity> ActivityController<T> tabShowing(Class<T> tab, Fragment screen) {
		ActivityController<T> controller = Robolectric.buildActivity(tab);
		// Util.setDialog is given the built activity before setup runs its lifecycle.
		Util.setDialog(controller.get());
		Util.startFragment(controller.setup().get(), R.id.fragment_container, screen);
		return controller;
	}

	@Test
	public void aSearchResultIsMadeAgainWhenTheSystemRecreatesTheScreen() throws Exception {
		TestRig.start();
		ActivityController<EbookActivity> tab = tabShowing(EbookActivity.class, new EbookListFragment("search", "author", "최가을", null));
		waitFor("the search result", () -> top(tab.get()).getView() != null
				&& ((ListView) top(tab.get()).getView().findViewById(R.id.titled_list)).getAdapter().getCount() == 2);
		// Destroys and rebuilds the activity with its fragments.
		tab.recreate();
		waitFor("the search result again", () -> top(tab.get()) instanceof EbookListFragment && top(tab.get()).getView() != null
				&& ((ListView) top(tab.get()).getView().findViewById(R.id.titled_list)).getAdapter().getCount() == 2);
		// Two searches mean the recreated fragment fetched its result again.
		assertEquals(2, times("xml.asp", "mode=search", "SearchOption=author"));
	}
}
