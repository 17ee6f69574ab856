package kr.or.jaldavo.ebookread.ebook;

import static kr.or.jaldavo.ebookread.TestRig.times;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older e-book list that no code starts works when started. */
@RunWith(RobolectricTestRunner.class)
public class EbookFragmentTest {

	@Test
	public void listsTabsSearchesAndOpensCategories() throws Exception {
		TestRig.start();
		FragmentActivity act = TestRig.show(new EbookFragment());
		ListView list = (ListView) act.findViewById(R.id.nontitled_list);
		waitFor("the new books", () -> list.getAdapter().getCount() == 10);
		assertEquals("신착도서", ((TextView) act.findViewById(R.id.seg_first)).getText().toString());

		act.findViewById(R.id.seg_second).performClick();
		waitFor("the recommended books", () -> times("xml.asp", "mode=recommend", "currentPage=1") == 1 && list.getAdapter().getCount() == 10);

		((EditText) act.findViewById(R.id.ebook_searchbox)).setText("달빛");
		act.findViewById(R.id.ebook_searchbutton).performClick();
		waitFor("the search result", () -> top(act) instanceof EbookListFragment && times("xml.asp", "mode=search", "SearchOption=title") == 1);
		act.findViewById(R.id.ebook_category_search).performClick();
		waitFor("the categories", () -> top(act) instanceof CategoryListFragment);
	}
}
