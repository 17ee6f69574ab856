/*
 * Tests the audiobook tab. Its home screen shows a gallery and new or best lists that page on
 * scroll. A row's buttons refuse titles for the other app and users who are not signed in. The
 * screens for search, categories, a category's books, the full list and detail open in turn.
 * awaitRows waits for a given screen on top with a given row count and returns its list, so each
 * step waits for its data before asserting. The back stack is popped between steps to return home.
 * Later tests reuse EbookFragmentTest's paging and recreate helpers on the audio screens.
 */
package kr.or.jaldavo.ebookread.ebook;

import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.row;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The audiobook home (new and best lists, paging, search, categories, the full list) and the rows' refusals. */
@RunWith(RobolectricTestRunner.class)
public class EbookaudioFragmentTest {

	static ListView awaitRows(FragmentActivity a, Class<?> screen, int id, int rows) {
		// The adapter is checked for null before its count, since the list has none until the
		// first reply arrives.
		waitFor(rows + " rows on " + screen.getSimpleName(), () -> screen.isInstance(top(a))
				&& ((ListView) top(a).getView().findViewById(id)).getAdapter() != null
				&& ((ListView) top(a).getView().findViewById(id)).getAdapter().getCount() == rows);
		return top(a).getView().findViewById(id);
	}

	static String rowText(ListView list, int row, int id) {
		return text(row(list, row), id);
	}

	@Test
	public void browsesPagesSearchesAndOpensCategories() throws Exception {
		TestRig.start();
		EbookaudioActivity tab = TestRig.open(EbookaudioActivity.class);
		// The home list and the gallery each hold 9 rows.
		ListView home = awaitRows(tab, EbookaudioFragment.class, R.id.nontitled_list, 9);
		assertEquals(9, ((Gallery) tab.findViewById(R.id.gallery1)).getAdapter().getCount());
		assertEquals("1. 운수 좋은 날", rowText(home, 0, R.id.ebook_title));
		// The new list is requested with paid=incheonlib.
		assertTrue(asked("newVolume.php", "paid=incheonlib"));

		tab.findViewById(R.id.seg_third).performClick();
		home = awaitRows(tab, EbookaudioFragment.class, R.id.nontitled_list, 9);
		assertEquals("1. 소나기", rowText(home, 0, R.id.ebook_title));
		AbsListView.OnScrollListener scroll = shadowOf(home).getOnScrollListener();
		scroll.onScrollStateChanged(home, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// first 0 plus 9 visible equals 9 total, the end of the list, so page 2 loads.
		scroll.onScroll(home, 0, 9, 9);
		home = awaitRows(tab, EbookaudioFragment.class, R.id.nontitled_list, 14);
		assertTrue(asked("bestVolume.php", "page=2"));

		// a row's buttons: a title for the other app, and a user not signed in
		View ic = home.getAdapter().getView(12, null, home);
		assertEquals("13. 흥부와 놀부", ((TextView) ic.findViewById(R.id.ebook_title)).getText().toString());
		ic.findViewById(R.id.ebook_action).performClick();
		// Row 13's action button refuses with a pointer to the other app instead of acting.
		assertEquals("해당컨텐츠는 '오디언도서관' 앱을 이용하기 바랍니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The second action button on row 0 asks the user to log in.
		home.getAdapter().getView(0, null, home).findViewById(R.id.ebook_action2).performClick();
		assertEquals("로그인을 해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) tab.findViewById(R.id.ebook_searchbox)).setText("김유정");
		tab.findViewById(R.id.ebook_searchbutton).performClick();
		ListView found = awaitRows(tab, EbookaudioListFragment.class, R.id.titled_list, 2);
		assertEquals("1. 동백꽃", rowText(found, 0, R.id.ebook_title));
		// The search key is sent percent-encoded, exactly as given here.
		assertTrue(asked("M_GoodsInfo.php", "searchKey=%B1%E8%C0%AF%C1%A4", "page=1"));
		// Back to home before the category step.
		tab.getSupportFragmentManager().popBackStackImmediate();

		tab.findViewById(R.id.seg_CategorySearch).performClick();
		ListView categories = awaitRows(tab, CategoryaudioListFragment.class, R.id.titled_list, 4);
		// The label carries the count, 6, which matches the rows the category lists.
		assertEquals("소설(6)", rowText(categories, 0, R.id.ebook_main_category_title));
		categories.performItemClick(null, 0, 0);
		ListView novels = awaitRows(tab, EbookaudioListFragment.class, R.id.titled_list, 6);
		assertEquals("6. 날개", rowText(novels, 5, R.id.ebook_title));
		// The first category sends caseq=10.
		assertTrue(asked("listVolume.php", "caseq=10", "page=1"));
		tab.getSupportFragmentManager().popBackStackImmediate();
		// Two pops: the category's books, then the category list.
		tab.getSupportFragmentManager().popBackStackImmediate();

		tab.findViewById(R.id.viewup).performClick();
		ListView full = awaitRows(tab, EbookaudiobooklistFragment.class, R.id.nontitled_list, 9);
		assertEquals("1. 운수 좋은 날", rowText(full, 0, R.id.ebook_title));
		// Row 2 of the full list opens the detail screen for AB1003.
		full.performItemClick(null, 2, 2);
		waitFor("detail", () -> top(tab) instanceof kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment
				&& asked("detailVolume.php", "void=AB1003"));
	}

	@Test
	public void pagesKeepTheirPlaceTheLoadingRowOpensNothingAndCategoriesAreListedOnceWhenMadeAgain() throws Exception {
		TestRig.start();
		EbookaudioActivity tab = TestRig.open(EbookaudioActivity.class);
		awaitRows(tab, EbookaudioFragment.class, R.id.nontitled_list, 9);
		tab.findViewById(R.id.seg_third).performClick();
		// Page 2 of the best list brings it from 9 to 14 rows.
		EbookFragmentTest.nextPageKeepsItsPlace(awaitRows(tab, EbookaudioFragment.class, R.id.nontitled_list, 9), 14);

		Util.startFragment(tab, R.id.fragment_container, new EbookaudioListFragment("search", "title", "소리", null));
		ListView found = awaitRows(tab, EbookaudioListFragment.class, R.id.titled_list, 10);
		// Row 9 is the loading row of a 10-row result and must not open anything.
		found.performItemClick(null, 9, 9);
		assertTrue(top(tab) instanceof EbookaudioListFragment);
		// The next page adds one row, giving 11.
		EbookFragmentTest.nextPageKeepsItsPlace(found, 11);
		tab.getSupportFragmentManager().popBackStackImmediate();

		tab.findViewById(R.id.seg_CategorySearch).performClick();
		awaitRows(tab, CategoryaudioListFragment.class, R.id.titled_list, 4);
		// the framework makes the view again for the same screen
		androidx.fragment.app.Fragment categories = top(tab);
		tab.getSupportFragmentManager().beginTransaction().detach(categories).commitNow();
		tab.getSupportFragmentManager().beginTransaction().attach(categories).commitNow();
		ListView again = categories.getView().findViewById(R.id.titled_list);
		// A second listCategory fetch with 4 rows, not 8, shows the rows were replaced.
		waitFor("the categories again", () -> times("listCategory.php") == 2 && again.getAdapter() != null);
		assertEquals(4, again.getAdapter().getCount());
	}

	@Test
	public void theFullListKeepsItsPlaceOnTheNextPage() throws Exception {
		TestRig.start();
		EbookaudioActivity tab = TestRig.open(EbookaudioActivity.class);
		awaitRows(tab, EbookaudioFragment.class, R.id.nontitled_list, 9);
		tab.findViewById(R.id.viewup).performClick();
		awaitRows(tab, EbookaudiobooklistFragment.class, R.id.nontitled_list, 9);
		// This seg_third sits in the full-list fragment's own view, not in the home screen's.
		top(tab).getView().findViewById(R.id.seg_third).performClick();
		EbookFragmentTest.nextPageKeepsItsPlace(awaitRows(tab, EbookaudiobooklistFragment.class, R.id.nontitled_list, 9), 14);
	}

	@Test
	public void aSearchResultIsMadeAgainWhenTheSystemRecreatesTheScreen() throws Exception {
		TestRig.start();
		// Built through a controller so the test can recreate the activity.
		ActivityController<EbookaudioActivity> tab = EbookFragmentTest.tabShowing(EbookaudioActivity.class,
				new EbookaudioListFragment("search", "title", "김유정", null));
		awaitRows(tab.get(), EbookaudioListFragment.class, R.id.titled_list, 2);
		tab.recreate();
		// After recreate the result is fetched again and shows the same first title.
		assertEquals("1. 동백꽃", rowText(awaitRows(tab.get(), EbookaudioListFragment.class, R.id.titled_list, 2), 0, R.id.ebook_title));

	}
}
