/*
 * Exercises the library tab's home: the recommended gallery, the best list, the notice line, the
 * search box and the switch between e-book and audiobook homes. openTab runs before each test and
 * keeps the gallery and the best list, which the tests wait on until the home's requests have
 * filled them. Expected texts come from rows of StandInServer's data files, found by title, so the
 * checks follow those files rather than fixed strings. Each detail or page is checked both by the
 * fragment now on top and by the request it sent.
 */
package kr.or.jaldavo.ebookread.library;

import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.find;
import static kr.or.jaldavo.ebookread.TestRig.page;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.EbookInfoFragment;
import kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment;
import kr.or.jaldavo.ebookread.ebook.EbookaudioListFragment;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;
import kr.or.jaldavo.ebookread.global.BookInfo;
import kr.or.jaldavo.ebookread.library.web.AppWebnetViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LibrarynewFragmentTest {
	private LibraryActivity activity;
	private Gallery gallery;
	private ListView best;

	@Before
	public void openTab() throws Exception {
		activity = LibraryTabRig.openLibraryTab();
		gallery = activity.findViewById(R.id.gallery1);
		best = activity.findViewById(R.id.mainBookList);
	}

	/** The catalogue row (id, title, author, publisher, ...) of a title in a data file of the stand-in server. */
	private static String[] row(String file, int titleColumn, String title) {
		// Linear search on the title column; the first match wins, and a title missing from the
		// file fails the test.
		for (String[] r : StandInServer.table(file)) {
			if (r[titleColumn].equals(title)) {
				return r;
			}
		}
		throw new AssertionError(title + " is not in " + file);
	}

	private String[] bestRow(int position) {
		View row = TestRig.row(best, position);
		// Index 0 is the row's title and index 1 its description line.
		return new String[] {text(row, R.id.title), text(row, R.id.description)};
	}

	@Test
	public void ebookHomeShowsRecommendedBestAndNotice() {
		TextView notice = activity.findViewById(R.id.noticeTitle);
		// The home is ready when the gallery has more than three cells, the best list five rows
		// and the notice a title.
		waitFor("the home", () -> gallery.getCount() > 3 && best.getCount() == 5 && notice.getText().length() > 0);
		assertTrue(asked("xml.asp", "mode=recommend", "viewResultCount=14"));
		assertTrue(asked("xml.asp", "mode=best", "viewResultCount=5"));
		assertEquals("12월 전자책 신간 안내", notice.getText().toString());
		String[] shown = bestRow(0);
		String[] book = row("ebook-books.tsv", 1, shown[0]);
		// The description joins the author and publisher columns with " | "; for a row {id, title,
		// author, publisher} it reads author | publisher.
		assertEquals(book[2] + " | " + book[3], shown[1]);

		int before = gallery.getSelectedItemPosition();
		activity.findViewById(R.id.rarrow).performClick();
		// the fling animates frame by frame: let the clock run as a screen would
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 500 frames of 16 ms each, about 8 seconds of clock, stopping as soon as the main
		// looper has nothing left to run.
		for (int i = 0; i < 500 && !looper.isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
		assertTrue(gallery.getSelectedItemPosition() > before);

		// The cell's goods_id is read before the click so the detail request can be matched to it.
		String cellId = ((BookInfo) gallery.getItemAtPosition(2)).get_String("goods_id");
		gallery.performItemClick(null, 2, 2);
		waitFor("the cell's detail", () -> top(activity) instanceof EbookInfoFragment && asked("xml_detail.asp", "goods_id=" + cellId));
		String rowId = ((Ebook) best.getItemAtPosition(0)).getGoodsId();
		best.performItemClick(null, 0, 0);
		waitFor("the row's detail", () -> asked("xml_detail.asp", "goods_id=" + rowId));
		// The best list's first row must carry the id of the catalogue row whose title it shows.
		assertEquals(book[0], rowId);
	}

	@Test
	public void audiobookHomeShowsNewAndBestVolumes() {
		waitFor("the e-book home", () -> best.getCount() == 5);
		activity.findViewById(R.id.send_audio).performClick();
		// The best list grows past the e-book home's five rows once the audiobook best volumes
		// arrive.
		waitFor("the audiobook home", () -> asked("bestVolume.php") && best.getCount() > 5 && gallery.getCount() > 0);
		assertTrue(asked("newVolume.php", "paid=incheonlib"));
		// The progress indicator must be hidden once both audiobook lists have loaded.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		String[] shown = bestRow(0);
		String[] volume = row("audio-books.tsv", 2, shown[0]);
		// For audiobooks the title is column 2 and the description joins columns 3 and 4.
		assertEquals(volume[3] + " | " + volume[4], shown[1]);

		// Audiobook cells carry their id under voId, which the detail request sends as void.
		String cellId = ((BookInfo) gallery.getItemAtPosition(1)).get_String("voId");
		gallery.performItemClick(null, 1, 1);
		waitFor("the audiobook detail", () -> top(activity) instanceof EbookInfoaudioFragment && asked("detailVolume.php", "void=" + cellId));
		best.performItemClick(null, 0, 0);
		waitFor("the best row's detail", () -> asked("detailVolume.php", "void=" + volume[0]));
		assertEquals("오디오북 인기자료", ((TextView) activity.findViewById(R.id.headerText)).getText().toString());
	}

	@Test
	public void searchOpensEbookOrAudiobookResults() throws Exception {
		EditText box = activity.findViewById(R.id.ebook_searchbox);
		View search = activity.findViewById(R.id.ebook_searchbutton);
		search.performClick();
		// An empty box gives only a toast; no results fragment is pushed.
		assertEquals("검색어를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(top(activity) instanceof LibrarynewFragment);

		// E-book search words go out URL-encoded in UTF-8.
		String word = "strSearch=" + URLEncoder.encode("는", "UTF-8");
		box.setText("는");
		search.performClick();
		waitFor("the e-book results", () -> top(activity) instanceof LibraryebookListFragment
				&& asked("xml.asp", "mode=search", "SearchOption=total", word));

		activity.findViewById(R.id.ebook_searchoption).performClick();
		LinearLayout options = (LinearLayout) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		// The popup's second child is the audiobook option.
		options.getChildAt(1).performClick();
		assertEquals("오디오북", ((TextView) activity.findViewById(R.id.ebook_searchoption)).getText().toString());
		// Audiobook search words are URL-encoded in EUC-KR instead, so the same word yields
		// different query bytes for the two services.
		String key = "searchKey=" + URLEncoder.encode("소나기", "EUC-KR");
		box.setText("소나기");
		search.performClick();
		waitFor("the audiobook results", () -> top(activity) instanceof EbookaudioListFragment && asked("M_GoodsInfo.php", key));
	}

	@Test
	public void noticeLineOpensTheNoticePage() throws Exception {
		TextView notice = activity.findViewById(R.id.noticeTitle);
		waitFor("the notice", () -> notice.getText().length() > 0);
		notice.performClick();
		waitFor("the notice page", () -> top(activity) instanceof AppWebnetViewFragment);
		WebView web = findWebView(top(activity).getView());
		assertNotNull(web);
		String url = shadowOf(web).getLastLoadedUrl();
		// The notice line opens the board_view page of that notice, and the page fetched from the
		// same address must contain its title.
		assertTrue(url, url.endsWith("/board/board_view.do?pageIndex=1&seq=27&boardname=notice"));
		assertTrue(page(url).contains("12월 전자책 신간 안내"));

		// The notice page's view is kept so the wait below can tell the board page apart by its
		// view, whatever its fragment class.
		View first = top(activity).getView();
		activity.findViewById(R.id.btnMore).performClick();
		waitFor("the notice board", () -> top(activity).getView() != null && top(activity).getView() != first);
		String board = shadowOf(findWebView(top(activity).getView())).getLastLoadedUrl();
		assertTrue(board, board.endsWith("/board/board_list.do?boardname=notice"));
		assertTrue(page(board).contains("오디오북 서비스 점검 안내"));
	}

	@Test
	public void noticeBoardOpensNothingWithNoSavedLibrary() {
		// Removing every saved account leaves no library, so the more button must push nothing.
		new AccountHelper(activity).DeleteAllAccount();
		activity.findViewById(R.id.btnMore).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(top(activity) instanceof LibrarynewFragment);
	}

	private static WebView findWebView(View v) {
		// Searches the view tree under v for a WebView; callers assert or use what it finds.
		return (WebView) find(v, x -> x instanceof WebView);
	}
}
