/*
 * Shows a paged audiobook list for either a search keyword or a category, chosen by the mode given
 * to the constructor and kept in the fragment arguments. Each page load increments mStartPage,
 * shows a dialog and sends a web service request. Its response handler then fetches that page's
 * books from a JSON endpoint into mBooks, and mUiWorker appends them to the adapter. Reaching the
 * bottom after a user drag loads the next page, guarded by mLoading, until a short page removes
 * the footer and stops paging. Tapping a book opens an EbookInfoaudioFragment for its id and image
 * URL.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.AudioBookStatistic;
import kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.library.card.json.EbookcategorylistaudioJson;
import kr.or.jaldavo.ebookread.library.card.json.EbooksearchaudioJson;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class EbookaudioListFragment extends Fragment{
	
	/**
	 * Zero until the first request. Each request pre-increments it, so the first page requested
	 * and fetched is 1.
	 */
	private int mStartPage = 0; // 현재 페이지
	private final int mPerPage = 9; // 페이지 당 디스플레이 건수
	private List<EBooknewaudioListVO> mBooks = new ArrayList<EBooknewaudioListVO>();
	private EbookaudioAdapter mAdapter;
	private TextView mTvTitle,mTvEmpty;
	private Document mDoc;
	private ImageButton mTvBack;
	private String mMode;
	private ListView mLvBooks;
	private String mSearchOption; // 검색 옵션
	private String mCategoryId; // 카테고리 Id
	private View mFooterView;

	private String AUDIO_SEARCH_EBOOK_URL    = "http://www3.audiorac.kr/audio/api/M_GoodsInfo.php?paid=YOUR_PARTNER_ID&cmd=searchGoods";
	private String AUDIO_CATEGORYLIST_EBOOK_URL    = "http://www3.audiorac.kr/audio/api/listVolume.php?paid=YOUR_PARTNER_ID";

	private EbookcategorylistaudioJson mCategoryListJson = null;
	private EbooksearchaudioJson mSearchJson = null;

	/**
	 * Set on the first user drag and never cleared. Until then onScroll ignores the list reaching
	 * its end, so the initial layout does not trigger a second page.
	 */
	private boolean isTouched = false;
	/**
	 * True while a page request is outstanding, and left true for good once paging ends.
	 */
	private boolean mLoading = false;
	/**
	 * Cleared when a short page arrives, so the footer is removed only once.
	 */
	private boolean mMoreItems = true;
	String mKeyword;
	private int mSortType = 1;

	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			// 파싱
			HttpEntity entityResponse = response.getEntity();
			InputStream inputStream = entityResponse.getContent();
			// The web service response only fills mDoc; the books themselves are fetched
			// afterwards by makeEbookList from a separate endpoint.
			mDoc = Util.makeXmlDocument(inputStream);

			// Runs inside the handler, before the dialog closes and before mUiWorker reads mBooks.
			makeEbookList();

			Util.dismissDialog();

			return mDoc;
		}
	};
	
	
	
	ResponseHandler<Document> mSearchResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			// 파싱
			HttpEntity entityResponse = response.getEntity();
			InputStream inputStream = entityResponse.getContent();
			mDoc = Util.makeXmlDocument(inputStream);

			// searchEbookList can throw UnsupportedEncodingException, which is an IOException, so
			// an unsupported charset propagates out of this handler.
			searchEbookList();

			Util.dismissDialog();

			return mDoc;
		}
	};

	
	
	/**
	 * Appends only the latest page. mBooks is replaced on every load, while the adapter keeps
	 * the list it was built with. Adding therefore grows the adapter's list without adding a list
	 * to itself.
	 */
	Runnable mUiWorker  = new Runnable() {
		
		@Override
		public void run() {
			// A null or empty page leaves the adapter, the footer and mLoading unchanged.
			if (mBooks != null && mBooks.size() > 0) {
				
				for (int i=0; i<mBooks.size(); i++) {
					mAdapter.add(mBooks.get(i));
				}
				
				mAdapter.notifyDataSetChanged();
				
				// On the first page the adapter is set again and the list is scrolled to its top.
				if (mStartPage==1) {
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}

				mLoading = false;

				//리스트 갯수가 9개가 되지 않을때는 푸터를 지움
				if(mBooks.size()<mPerPage&&mMoreItems==true){
					mLvBooks.removeFooterView(mFooterView);
					mMoreItems=false;
					mLoading=true;
				}
			}
		}
	};
	
	
	public EbookaudioListFragment() {
		// The system recreates the screen with this constructor; onCreateView reads the mode and
		// its values back from the arguments.
	}

	public EbookaudioListFragment(String mode, String searchOption, String keyword, String categoryId) {
		super();
		
		// mode must not be null, because equals is called on it directly.
		mMode = mode; 
		
		// Only the values the mode uses are kept; the others stay null.
		if (mMode.equals("search")) {
			mSearchOption = searchOption;
			mKeyword = keyword;
		} else if (mMode.equals("category")) {
			mCategoryId = categoryId;
		}
		Bundle args = new Bundle();
		args.putString("mode", mMode);
		args.putString("searchOption", mSearchOption);
		args.putString("keyword", mKeyword);
		args.putString("categoryId", mCategoryId);
		// All four keys are written even when null, so onCreateView can read each one
		// unconditionally.
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reloads every value from the arguments, so both constructors end in the same state.
		mMode = getArguments().getString("mode");
		mSearchOption = getArguments().getString("searchOption");
		mKeyword = getArguments().getString("keyword");
		mCategoryId = getArguments().getString("categoryId");

		LinearLayout bodyLayout = (LinearLayout) inflater.inflate(R.layout.audioebook_list, null);
		bodyLayout.setBackgroundColor(Color.rgb(235, 235, 235));

		// Each base URL passes through AudioBookStatistic.apiUrl before any request appends to it.
		AUDIO_SEARCH_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_SEARCH_EBOOK_URL);
		AUDIO_CATEGORYLIST_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_CATEGORYLIST_EBOOK_URL);
		mCategoryListJson= new EbookcategorylistaudioJson();
		mSearchJson = new EbooksearchaudioJson();
		
		mTvTitle   = (TextView) bodyLayout.findViewById(R.id.title);
		mTvBack    = (ImageButton) bodyLayout.findViewById(R.id.back_btn);
		mLvBooks   = (ListView) bodyLayout.findViewById(R.id.titled_list);
		mTvEmpty   = (TextView) bodyLayout.findViewById(R.id.empty);
		
		mTvTitle.setText("검색 결과");

		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

		mFooterView = inflater.inflate(R.layout.listfooter, null, false);
		// The footer is added before the adapter is set. It acts as the trailing row until a short
		// page removes it.
		mLvBooks.addFooterView(mFooterView);

		mTvEmpty.setText("검색 결과가 없습니다.");
		mLvBooks.setEmptyView(mTvEmpty);

		mAdapter = new EbookaudioAdapter(getActivity(), R.layout.audioebook_item, mBooks);
		mLvBooks.setAdapter(mAdapter);
		
		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					isTouched = true;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last visible row, counting the footer, is the list's last row, and
				// only after a user drag.
				if (isTouched && firstVisibleItem + visibleItemCount == totalItemCount) {
					if (mLoading == false) {
						// Set before the request, so repeated scroll callbacks while it is
						// outstanding send nothing more.
						mLoading = true;
						if (mMode.equals("search"))
							requestSearchEbookList();
						else if (mMode.equals("category"))
							requestEbookList();
					}
				}
			}
		});

		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position) == null) return; // the loading footer row holds no book
				String audiobookID = ((EBooknewaudioListVO) parent.getItemAtPosition(position)).getVoId();
				String imgurl = ((EBooknewaudioListVO) parent.getItemAtPosition(position)).getImageUrl();
				
				EbookInfoaudioFragment ebookinfo = new EbookInfoaudioFragment(audiobookID,imgurl); 
				Util.startFragment(getActivity(), R.id.fragment_container, ebookinfo);
			}
		});

		// Loads page 1 at once; later pages come only from onScroll.
		if (mMode.equals("search")) {
			requestSearchEbookList();
		} else if (mMode.equals("category")) {
			requestEbookList();
		}

		return bodyLayout;
	}

	

	
	@Override
	public void onStop() {
		Util.dismissDialog();
		super.onStop();
	}


	
	
	/**
	 * 전자책 리스트 요청
	 */
	public void requestEbookList() {
		// With the pre-increment, the first call requests page 1 and the next page 2.
		int startPage = ++mStartPage;

		// Starts from the parameters MyShelfFragment builds for this mode and page, then adds list
		// display and the sort type.
		List<WebParam> paramList = MyShelfFragment.setMyShelfParam(mMode, startPage, mPerPage);	
		paramList.add(new WebParam("display", "list"));
		paramList.add(new WebParam("sortType", mSortType));

		if (mMode.equals("category")) {
			paramList.add(new WebParam("category_id", mCategoryId));
		}

		Util.showDialog();
		// mResponseHandler fills mBooks from the category endpoint, and mUiWorker then shows them.
		Util.requestWebservice(getActivity(), "xml.asp", paramList, mResponseHandler, mUiWorker);
	}
	
	
	
	
	
	/**
	 * 전자책 리스트 검색
	 */
	public void requestSearchEbookList() {
		int startPage = ++mStartPage;

		 List<WebParam> paramList =
		MyShelfFragment.setMyShelfParam(mMode, startPage, mPerPage);
		paramList.add(new WebParam("display", "list"));
		paramList.add(new WebParam("sortType", mSortType));
		
		// Adds the search option and keyword to the request parameters.
		if (mMode.equals("search")) {
			paramList.add(new WebParam("SearchOption", mSearchOption));
			paramList.add(new WebParam("strSearch", mKeyword));
		} 
		
		Util.showDialog();
		// Same flow as requestEbookList, but through mSearchResponseHandler, which fills mBooks
		// from the search endpoint.
		Util.requestWebservice(getActivity(), "xml.asp", paramList, mSearchResponseHandler, mUiWorker);
	}
	
	
	/**
	 * Booklist 값 셋팅
	 */
	public  void makeEbookList() {

		// Uses the page number the request already advanced, so page 2 of category 12 appends
		// &caseq=12&page=2.
		String url=AUDIO_CATEGORYLIST_EBOOK_URL+"&caseq="+mCategoryId+"&page="+mStartPage;

		// Replaces mBooks with a new list rather than adding to it, so mUiWorker appends only this
		// page.
		mBooks= mCategoryListJson.getEbookList(url);

	} 


	
	
	/**
	 * 전자책 리스트 검색
	 * @throws UnsupportedEncodingException 
	 */
	public void searchEbookList() throws UnsupportedEncodingException {
		
		String desiredEncoding  = "EUC_KR";

		// Percent-encodes the keyword's EUC-KR bytes, not UTF-8, and turns spaces into '+'.
		String encoded = URLEncoder.encode(mKeyword,  desiredEncoding);

		String url= AUDIO_SEARCH_EBOOK_URL+"&searchKey="+encoded+"&page="+mStartPage;
	
		// As in makeEbookList, mBooks is replaced with just this page.
		mBooks= mSearchJson.getEbookList(url);
		
	} 

}
