/*
 * Shows a scrolling list of audiobooks in one of two modes, new releases or best sellers, and
 * loads it nine items per page. A tab click resets the paging state, sets mMode and sends a
 * request to "xml.asp" through Util.requestWebservice, passing a response handler and mUiWorker.
 * The handler parses the reply into mDoc and then replaces mBooks with one page fetched from a
 * mode-specific URL. mUiWorker, when it runs, appends mBooks to the adapter and updates mLoading
 * and mMoreItems. Those flags gate the scroll listener, which requests the next page once the last
 * row comes into view.
 */
package kr.or.jaldavo.ebookread.ebook;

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

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.AudioBookStatistic;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.library.card.json.EbookbastaudioListJson;
import kr.or.jaldavo.ebookread.library.card.json.EbookmdaudioListJson;
import kr.or.jaldavo.ebookread.library.card.json.EbooknewaudioListJson;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class EbookaudiobooklistFragment extends Fragment {

	private TextView mTvCategorySearch;
	private TextView mTvNew;
	private TextView mTvBest;
	private TextView mTvEmpty;
	/**
	 * Holds NEW or BEST. It must be set before a request, because the request parameters and the
	 * scroll listener both read it.
	 */
	private String mMode;
	private final String NEW = "new";
	private final String BEST = "best";
	/**
	 * Page number of the latest request. It is zero after a reset, and each request increments it
	 * first, so the first request asks for page 1.
	 */
	private int mStartPage = 0;
	/**
	 * Page size. A page returned with fewer than nine items is treated as the last one.
	 */
	private final int mPerPage = 9;
	private String myId = "";
	private ListView mLvBooks;
	private EbookaudioAdapter mAdapter;
	private View mFooterView;
	private ImageButton viewdown;
	/**
	 * These three URLs are replaced in onCreateView by the result of AudioBookStatistic.apiUrl.
	 * The paged ones later get "&page=N" appended.
	 */
	private String AUDIO_NEW_EBOOK_URL = "http://books.example/audio/api/newVolume.php?paid=YOUR_PARTNER_ID";
	private String AUDIO_BEST_EBOOK_URL = "http://books.example/audio/api/bestVolume.php?paid=YOUR_PARTNER_ID";
	private String AUDIO_MD_EBOOK_URL = "http://books.example/audio/api/mdVolume.php?paid=YOUR_PARTNER_ID";

	/** 도서 정보를 저장하고 있을 ArrayList */
	private ArrayList<EBooknewaudioListVO> mBooks = new ArrayList<EBooknewaudioListVO>();

	/** 정렬 방식 */
	private int mSortType = 1;

	private AccountHelper dbHelper = null;

	/** 리스트를 터치 했는지 안 했는지에 대한 변수 */
	private boolean mIsTouched = false;

	/** 데이터를 로딩 중인지 판단하기 위한 변수 */
	private boolean mLoading = false;

	/** 더 불러 올 데이터가 있는지 여부를 알기 위한 변수 */
	private boolean mMoreItems = true;
	/**
	 * One list parser per list kind, all created in onCreateView.
	 */
	private EbooknewaudioListJson mNewListJson = null;
	private EbookbastaudioListJson mBestListJson = null;
	private EbookmdaudioListJson mMdListJson = null;
	/**
	 * Last XML response parsed by any of the handlers. Each reply overwrites it.
	 */
	private Document mDoc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.audiolistmain, null);
		dbHelper = new AccountHelper(getActivity().getApplicationContext());
		// The URLs are rewritten before the first request, because the list methods read these
		// fields when a response arrives.
		AUDIO_NEW_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_NEW_EBOOK_URL);
		AUDIO_BEST_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_BEST_EBOOK_URL);
		AUDIO_MD_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_MD_EBOOK_URL);

		mTvCategorySearch = (TextView) mainView.findViewById(R.id.seg_CategorySearch);
		mTvNew = (TextView) mainView.findViewById(R.id.seg_first);
		mTvBest = (TextView) mainView.findViewById(R.id.seg_third);

		mLvBooks = (ListView) mainView.findViewById(R.id.nontitled_list);
		mTvEmpty = (TextView) mainView.findViewById(R.id.empty);
		viewdown = (ImageButton) mainView.findViewById(R.id.viewdown);
		myId = CommonUtil.getEbookUserId(getActivity());
		Util.enableBackButtonForFragment(getActivity(), this, viewdown);

		mNewListJson = new EbooknewaudioListJson();
		mBestListJson = new EbookbastaudioListJson();
		mMdListJson = new EbookmdaudioListJson();


		// 신간 전자책 선택
		mTvNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvNew.setSelected(true);
				mTvBest.setSelected(false);
				mTvCategorySearch.setSelected(false);
				// initBookList sets mStartPage back to 0 so that the following request asks for
				// page 1. mMode must be set before requestEbookList, because it passes mMode in
				// the parameters.
				initBookList();
				mMode = NEW;
				requestEbookList();
			}
		});

		// 베스트 셀러 선택
		mTvBest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvNew.setSelected(false);
				mTvBest.setSelected(true);
				mTvCategorySearch.setSelected(false);
				initBookList();
				mMode = BEST;
				requestBestEbookList();
			}
		});

		// 카테고리 선택
		mTvCategorySearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvNew.setSelected(false);
				mTvBest.setSelected(false);
				// Leaves the current list as it is and replaces this fragment with the category
				// fragment.
				requestCategoryList();
			}
		});

		mTvEmpty.setText("결과가 없습니다.");
		// The adapter shows this "no results" text whenever it has no rows.
		mLvBooks.setEmptyView(mTvEmpty);

		mAdapter = new EbookaudioAdapter(getActivity(), R.layout.audioebook_item, mBooks);
		mLvBooks.setAdapter(mAdapter);

		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll arms paging. onScroll also fires at layout, where a
				// short list such as 9 rows, all visible, gives 0 + 9 == 9 and would otherwise
				// trigger a load by itself.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mIsTouched = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mIsTouched) {
					// True when the last row is visible. For example, first 3 plus visible 6
					// equals total 9.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// mLoading stays true until mUiWorker adds a page. It stays true for good
						// once the last page is seen, which stops further requests.
						if (!mLoading) {
							mLoading = true;
							// Only the new and best modes fetch further pages from here.
							if (mMode == "new") {
								requestEbookList();
							}
							if (mMode == "best") {
								requestBestEbookList();
							}
						}
					}
				}
			}
		});

		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EBooknewaudioListVO book = (EBooknewaudioListVO) parent.getItemAtPosition(position);
				String voId = book.getVoId();
				// The clicked item's voId selects which audiobook the detail fragment shows.
				EbookInfoaudioFragment infoFragment = new EbookInfoaudioFragment(voId);
				Util.startFragment(getActivity(), R.id.fragment_container, infoFragment);
			}
		});

		// The first load uses the new mode. No tab is marked selected at this point.
		mMode = NEW;
		requestEbookList(); // 신간
							// 리스트를
							// 요청
		return mainView;

	}

	/**
	 * 신간 리스트를 요청하는 메소드.
	 */
	private void requestEbookList() {
		// Increments the page before the call. After a reset, 0 becomes 1, and the next scroll
		// makes it 2.
		mStartPage++;
		// Base parameters come from MyShelfFragment for the mode, page and page size. Display,
		// sort and user fields are appended after them.
		List<WebParam> webParam = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		webParam.add(new WebParam("display", "list"));
		webParam.add(new WebParam("sortType", mSortType));
		webParam.add(new WebParam("user_id", myId));

		// 데이터 호출시에 다이얼로그를 생성한다.
		Util.showDialog();
		// 리스트를 다시 불러온다.
		Util.requestWebservice(getActivity(), "xml.asp", webParam, mResponseHandler, mUiWorker);
	}

	/**
	 * 베스트셀러 리스트를 요청하는 메소드.
	 */
	private void requestBestEbookList() {

		// Same paging and parameters as the new-release request, but the reply goes to
		// mBestResponseHandler.
		mStartPage++;

		List<WebParam> webParam = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		webParam.add(new WebParam("display", "list"));
		webParam.add(new WebParam("sortType", mSortType));
		webParam.add(new WebParam("user_id", myId));

		// 데이터 호출시에 다이얼로그를 생성한다.
		Util.showDialog();
		// 리스트를 다시 불러온다.
		Util.requestWebservice(getActivity(), "xml.asp", webParam, mBestResponseHandler, mUiWorker);

	}

	/**
	 * MD 추천 리스트를 요청하는 메소드.
	 */
	private void requestmdEbookList() {

		// Same parameters again. The reply goes to mdResponseHandler, which loads the fixed MD
		// list.
		mStartPage++;
		List<WebParam> webParam = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		webParam.add(new WebParam("display", "list"));
		webParam.add(new WebParam("sortType", mSortType));
		webParam.add(new WebParam("user_id", myId));

		// 데이터 호출시에 다이얼로그를 생성한다.
		Util.showDialog();
		// 리스트를 다시 불러온다.
		Util.requestWebservice(getActivity(), "xml.asp", webParam, mdResponseHandler, mUiWorker);

	}

	/**
	 * 카테고리 리스트를 요청하는 메소드.
	 */
	private void requestCategoryList() {
		CategoryaudioListFragment cf = new CategoryaudioListFragment();
		Util.startFragment(getActivity(), R.id.fragment_container, cf);
	}

	/** 파라미터를 받아서 서버에서 요청되는 네트워크 결과값을 처리하는 ResponseHandler */
	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
			InputStream in = httpResponse.getEntity().getContent();
			mDoc = Util.makeXmlDocument(in);
			// mBooks is loaded from AUDIO_NEW_EBOOK_URL for the current page, not from mDoc.
			newEbookList();

			Util.dismissDialog();
			return mDoc;
		}
	};

	/**
	 * 베스트 셀러를 위한 핸들러
	 */
	ResponseHandler<Document> mBestResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
			InputStream in = httpResponse.getEntity().getContent();
			mDoc = Util.makeXmlDocument(in);
			bestEbookList();

			Util.dismissDialog();
			return mDoc;
		}
	};

	/**
	 * md 추천을 위한 핸들러
	 */
	ResponseHandler<Document> mdResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
			InputStream in = httpResponse.getEntity().getContent();
			mDoc = Util.makeXmlDocument(in);
			mdEbookList();

			Util.dismissDialog();
			return mDoc;
		}
	};

	private void newEbookList() {

		// mBooks is reassigned, not appended to. The adapter keeps the pages that mUiWorker has
		// already copied, while mBooks holds only the latest page. For example, page 2 fetches
		// "...&page=2".
		mBooks = mNewListJson.getEbookList(AUDIO_NEW_EBOOK_URL + "&page=" + mStartPage);

	}

	private void bestEbookList() {

		mBooks = mBestListJson.getEbookList(AUDIO_BEST_EBOOK_URL + "&page=" + mStartPage);

	}

	private void mdEbookList() {

		// No page number is added, so every call fetches the same list.
		mBooks = mMdListJson.getEbookList(AUDIO_MD_EBOOK_URL);

	}

	/**
	 * 리스트를 초기화 해주는 함수
	 */
	private void initBookList() {
		// Resets paging and empties both mBooks and the adapter. Setting mMoreItems back to true
		// lets the last-page check in mUiWorker run again.
		mIsTouched = false;
		mStartPage = 0;
		mBooks.clear();
		mAdapter.clear();
		mMoreItems = true;
	}

	/**
	 * 요청이 끝난 뒤 받아온 도서를 리스트에 추가하는 Runnable 객체
	 */
	Runnable mUiWorker = new Runnable() {

		@Override
		public void run() {
			// A null or empty page adds nothing and leaves mLoading unchanged.
			if (null != mBooks && mBooks.size() > 0) {
				for (int i = 0; i < mBooks.size(); i++) {
					mAdapter.add(mBooks.get(i));

				}
				// The adapter is told which list mode its rows belong to.
				mAdapter.setMode(mMode);
				mAdapter.notifyDataSetChanged();
				// On the first page, the adapter is reattached and the list scrolls back to the
				// top.
				if (mStartPage == 1) {
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}
				// Clearing the flag lets the scroll listener request the next page.
				mLoading = false;

				// A short page ends paging. For example, 4 < 9 removes the footer, sets mMoreItems
				// to false and keeps mLoading true so that no further request fires.
				if (mBooks.size() < mPerPage && mMoreItems) {
					mLvBooks.removeFooterView(mFooterView); // 데이터가 더 이상 없을 시 로딩 뷰를
															// 삭제해준다.
					mMoreItems = false; // 데이터가 더 이상 없음을 체크해주는 부분
					mLoading = true;
				}

			}
		}
	};

}
