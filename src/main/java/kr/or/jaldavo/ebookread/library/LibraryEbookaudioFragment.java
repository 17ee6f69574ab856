/*
 * Shows a paged list of audio e-books, either search results or one category, depending on the
 * mode passed at construction. Each request increments the page number and sends a parameter list
 * to the "xml.asp" web service. The matching response handler parses that reply, then fetches the
 * actual page of books from the audio service URL through the JSON helper and stores it in
 * mBestBooks. mUiWorker, passed along with each request, appends that page to the adapter and ends
 * paging when a page comes back short. Scrolling to the bottom after a touch scroll requests the
 * next page, with mLoading guarding against overlapping requests.
 */
package kr.or.jaldavo.ebookread.library;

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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.EbookaudioAdapter;
import kr.or.jaldavo.ebookread.library.card.json.EbookcategorylistaudioJson;
import kr.or.jaldavo.ebookread.library.card.json.EbooksearchaudioJson;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class LibraryEbookaudioFragment extends Fragment {


	 private EbookaudioAdapter mAdapter;
	private View mFooterView;
	private ListView mLvBooks;
	private ImageButton mTvBack;
	private TextView mTvTitle, mTvEmpty;
	 /**
	  * Incremented before every request, so the first request asks for page 1.
	  */
	 private int mStartPage = 0;
	 /**
	  * Page size; a page with fewer than 9 books is taken as the last one.
	  */
	 private final int mPerPage = 9;
	 private Document mDoc;
	 /**
	  * Starts as the adapter's backing list. After each response it is replaced by that response's
	  * page only, which mUiWorker then appends to the adapter.
	  */
	 private List<EBooknewaudioListVO> mBestBooks = new ArrayList<EBooknewaudioListVO>();
	 private String mMode;
	 //음성전자책 검색 api
	 
	 private String AUDIO_SEARCH_EBOOK_URL = "/audio/api/M_GoodsInfo.php?cmd=searchGoods&paid=";
	 /**
	  * Relative path; onCreateView prefixes the service URL string resource and appends the paid
	  * value, as it does for the search path above.
	  */
	 private String AUDIO_CATEGORYLIST_EBOOK_URL = "/audio/api/listVolume.php?paid=";
	 private EbookcategorylistaudioJson Ebookcategorylist = null;
	 private EbooksearchaudioJson Ebooksearch = null;
	/**
	 * Set only by a finger-driven scroll, so onScroll events from the initial layout cannot start
	 * a load.
	 */
	private boolean isTouched = false;
	/**
	 * True while a request is outstanding, and left true for good once the last page has arrived.
	 */
	private boolean mLoading = false;
	private boolean mMoreItems = true;
	private int mSortType = 1;
	private String mSearchOption, mCategoryId;
	String mKeyword;

    /**
     * Category-mode handler. The list is not read from the parsed xml.asp document; makeEbookList
     * builds it from the audio category URL using mCategoryId and the current page.
     */
    ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeEbookList();
			Util.dismissDialog();
			return mDoc;
		}
	};
	
	/**
	 * Search-mode handler. searchEbookList can throw UnsupportedEncodingException, which is an
	 * IOException, so the handler's signature lets it propagate.
	 */
	ResponseHandler<Document> mResponseserchHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			searchEbookList();
			Util.dismissDialog();
			return mDoc;
		}
	};

    /**
     * If the page is null or empty, nothing changes and mLoading stays true, so scrolling triggers
     * no more requests.
     */
    Runnable mUiWorker = new Runnable() {

        @Override
        public void run() {
            if (mBestBooks != null && mBestBooks.size() > 0) {
                for (int i = 0; i < mBestBooks.size(); i++) {
                    mAdapter.add(mBestBooks.get(i));
                }
                mAdapter.notifyDataSetChanged();
                // On the first page the adapter is set again and the list scrolls back to the top.
                if (mStartPage == 1) {
                	mLvBooks.setAdapter(mAdapter);
                	mLvBooks.setSelection(0);
                }
				mLoading = false;
				// Example: a 9-book page keeps paging on, while a 4-book page removes the footer
				// and sets mLoading permanently so onScroll stops loading.
				if (mBestBooks.size() < mPerPage && mMoreItems) {
					mLvBooks.removeFooterView(mFooterView);
					mMoreItems = false;
					mLoading = true;
				}
            }
        }
    };

    /**
     * All four values go into the arguments bundle rather than fields, so the no-argument
     * constructor the system uses on recreation still gets them.
     */
    public LibraryEbookaudioFragment(String mode, String searchOption, String keyword, String categoryId) {
        super();

        Bundle args = new Bundle();
        args.putStringArray("params", new String[] {mode, searchOption, keyword, categoryId});
        setArguments(args);
    }

    /** For the system, which recreates this screen with the arguments the constructor above set. */
    public LibraryEbookaudioFragment() {
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Search mode reads indexes 1 and 2 and category mode reads index 3. Any other mode reads
		// neither and sends no request.
		String[] params = getArguments().getStringArray("params");
		mMode = params[0];
		if (mMode.equals("search")) {
			mSearchOption = params[1];
			mKeyword = params[2];
		} else if (mMode.equals("category")) {
			mCategoryId = params[3];
		}
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.audioebook_list, null);
		Ebookcategorylist = new EbookcategorylistaudioJson();
		Ebooksearch = new EbooksearchaudioJson();
		// Builds absolute URLs by putting the service base before the relative path and the paid
		// value after it.
		AUDIO_SEARCH_EBOOK_URL = getString(R.string.audiobook_service_url) + AUDIO_SEARCH_EBOOK_URL + getString(R.string.audiobook_paid);
		AUDIO_CATEGORYLIST_EBOOK_URL = getString(R.string.audiobook_service_url) + AUDIO_CATEGORYLIST_EBOOK_URL + getString(R.string.audiobook_paid);
		
		mTvTitle = (TextView)layout.findViewById(R.id.title);
		mTvBack = (ImageButton)layout.findViewById(R.id.back_btn);
		mLvBooks = (ListView)layout.findViewById(R.id.titled_list);
		mTvEmpty = (TextView)layout.findViewById(R.id.empty);

    	// The title reads "search results" in both modes.
    	mTvTitle.setText("검색 결과");
        Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

        mFooterView = inflater.inflate(R.layout.listfooter, null, false);
 		// The footer is added before setAdapter, which older ListView versions require.
 		mLvBooks.addFooterView(mFooterView);

  		mTvEmpty.setText("검색 결과가 없습니다.");
    		mLvBooks.setEmptyView(mTvEmpty);

             mAdapter = new EbookaudioAdapter(getActivity(), R.layout.audioebook_item, mBestBooks);
             mLvBooks.setAdapter(mAdapter);

             mLvBooks.setOnScrollListener (new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch( scrollState ) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						isTouched = true;
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires when the last visible row is the final row, footer included, and no
					// request is pending; mLoading is set first to block repeat calls.
					if (isTouched == true && (firstVisibleItem + visibleItemCount) == totalItemCount && !mLoading) {
						mLoading = true;
						if (mMode.equals("search")) {
							requestsearchEbookList();
						} else if (mMode.equals("category")) {
							requestEbookList();
						}
					}

				}
			});
              
	        mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens the detail fragment for the tapped book, using its id and image URL.
					String voId = ((EBooknewaudioListVO)parent.getItemAtPosition(position)).getVoId();
					String imageUrl = ((EBooknewaudioListVO)parent.getItemAtPosition(position)).getImageUrl();
					EbookInfoaudioFragment ebookInfoFragment = new EbookInfoaudioFragment(voId, imageUrl);
					Util.startFragment(getActivity(), R.id.fragment_container, ebookInfoFragment);
				}
	        });

	        // Loads page 1 once the list and listeners are in place.
	        if (mMode.equals("search")) {
				requestsearchEbookList();
			} else if (mMode.equals("category")) {
				requestEbookList();
			}

        return layout;
	}


	@Override
	public void onStop() {
		Util.dismissDialog();
		super.onStop();
	}

    public void requestEbookList() {
    	// Page is advanced before the request, so the handler and mUiWorker see the page just
    	// requested.
    	++mStartPage;
        List<WebParam> paramList;
        // Base paging parameters come from MyShelfFragment for this mode, page and page size;
        // display, sortType and the category id are added after them.
        paramList = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
        paramList.add(new WebParam("display", "list"));
        paramList.add(new WebParam("sortType", mSortType));
        if (mMode.equals("category")) {
			paramList.add(new WebParam("category_id", mCategoryId));
		}
        
        // The dialog shown here is closed by the response handler or by onStop.
        Util.showDialog();
        Util.requestWebservice(getActivity(), "xml.asp", paramList, mResponseHandler, mUiWorker);
        
    }
    
    public void requestsearchEbookList() {
    	// Same flow as requestEbookList, but it sends the search option and keyword and uses the
    	// search handler.
    	++mStartPage;
        List<WebParam> paramList;
        paramList = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
        paramList.add(new WebParam("display", "list"));
        paramList.add(new WebParam("sortType", mSortType));
        if (mMode.equals("search")) {
			paramList.add(new WebParam("SearchOption", mSearchOption));
			paramList.add(new WebParam("strSearch", mKeyword));
		} 
        
        Util.showDialog();
        Util.requestWebservice(getActivity(), "xml.asp", paramList, mResponseserchHandler, mUiWorker);
       
    }
    
    public void makeEbookList() {

		// Example: category "12" on page 2 gives the category base URL followed by
		// "&caseq=12&page=2".
		String audiocategoryUrl = AUDIO_CATEGORYLIST_EBOOK_URL +"&caseq="+mCategoryId+"&page="+mStartPage;
		mBestBooks = Ebookcategorylist.getEbookList(audiocategoryUrl);
     
    }
    
    public void searchEbookList() throws UnsupportedEncodingException {
    	// The keyword is URL-encoded as EUC-KR bytes before it is added to the query, followed by
    	// "&page=" and the current page number.
    	String audiosearchEncode = URLEncoder.encode( mKeyword, "EUC_KR" );
        String audionewUrl =AUDIO_SEARCH_EBOOK_URL +"&searchKey="+audiosearchEncode+"&page="+mStartPage;
        mBestBooks = Ebooksearch.getEbookList(audionewUrl);
        
    }


}
