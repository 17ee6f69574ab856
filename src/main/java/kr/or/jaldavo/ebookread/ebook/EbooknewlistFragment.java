/*
 * Shows a paged list of ebooks in one of three modes (new, recommend, best) and lets the user
 * change the sort order or open a category list. Each request goes through requestEbookList, which
 * advances the page and calls the web service. mResponseHandler then parses the XML into mDoc and
 * has makeEbookList rebuild mBooks as that page only. mUiWorker appends that page to the adapter
 * and decides whether paging has ended. Mode and sort changes reset the page counter, lists and
 * footer before asking again for page 1, and scrolling to the bottom asks for the next page.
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
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.EbookInfoFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class EbooknewlistFragment extends Fragment {

	/**
	 * Latest parsed response, written by mResponseHandler and read right after by makeEbookList.
	 */
	private Document mDoc;

	private ListView mLvBooks;
	private EbookAdapter mAdapter;
	private String mMode;
	private final String NEW = "new";
	private final String RECOMMEND = "recommend";
	private final String BEST = "best";
	/**
	 * Last requested page number; 0 means nothing has been requested since a reset, and
	 * requestEbookList increments it before sending, so the first request is page 1.
	 */
	private int mStartPage = 0;
	/**
	 * Page size sent to the server, and also the threshold below which a page is taken as the last
	 * one.
	 */
	private final int mPerPage = 9;

	/**
	 * After the first response this holds only the latest page, because makeEbookList replaces it
	 * with a fresh list each time.
	 */
	private List<Ebook> mBooks = new ArrayList<Ebook>();
	private View mFooterView;
	private TextView mTvNew;
	private TextView mTvRecommend;
	private TextView mTvBest;
	private TextView mTvEmpty;
	private int mSortType = 1;	//1 :대출순, 2 :예약순, 3 :도서명순, 4 :출판일순
	private TextView mTvSortType;
	private TextView mTvCategorySearch;
	private AccountHelper dbHelper = null;
	private int checkedLib = 0;
	private ImageButton mTvdown;
	private boolean mIsTouched = false; // 사용자가 직접 터치를 하였느냐 여부
	/**
	 * Blocks scroll-triggered requests while one is pending, and stays true once a short page ends
	 * paging.
	 */
	private boolean mLoading = false; // 로딩 중인지 여부
	/**
	 * Turns false when a short page arrives and the footer is removed; the reset paths use it to
	 * know the footer must be re-added.
	 */
	private boolean mMoreItems = true;
	private String myId = "";
	private QuickAction mQuickAction;

	private QuickAction mSortAction;

	private String mOption;		//정렬 방법

	/**
	 * Runs on each response: parses the body, rebuilds mBooks for that page, then closes the
	 * progress dialog that requestEbookList opened.
	 */
	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>(){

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
	 * Relies on makeEbookList having filled mBooks with the new page, and adds it after the rows
	 * already in the adapter.
	 */
	Runnable mUiWorker = new Runnable() {

		@Override
		public void run() {
			if(mBooks != null && mBooks.size() > 0) {

				//ebook 여기에 setting

				for(int i = 0; i < mBooks.size(); i++) {
					mAdapter.add(mBooks.get(i));
				}
				mAdapter.notifyDataSetChanged();

				if(mStartPage == 1) { // 스크롤 맨 위로 복귀
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}

				// 다 loading 된 상태
				mLoading = false;

				// A short page ends paging: for example, 5 books against a page size of 9 removes
				// the footer, and leaving mLoading true stops onScroll from sending more requests
				// until a mode or sort reset.
				if(mBooks.size() < mPerPage && mMoreItems) {
					mLvBooks.removeFooterView(mFooterView);
					mMoreItems = false;
					mLoading = true;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		LinearLayout content = (LinearLayout)inflater.inflate(R.layout.newbookmain, null);

		dbHelper = new AccountHelper(getActivity().getApplicationContext());

		mTvCategorySearch = (TextView)content.findViewById(R.id.seg_CategorySearch);
		mTvNew = (TextView)content.findViewById(R.id.seg_first);
		mTvRecommend = (TextView)content.findViewById(R.id.seg_second);
		mTvBest = (TextView)content.findViewById(R.id.seg_third);

		mLvBooks = (ListView)content.findViewById(R.id.nontitled_list);
		mTvEmpty = (TextView)content.findViewById(R.id.empty);
		mTvSortType = (TextView)content.findViewById(R.id.seg_sorttype);

		mTvdown = (ImageButton)content.findViewById(R.id.viewdown);

		myId = CommonUtil.getEbookUserId(getActivity());

		//뒤로가기
		Util.enableBackButtonForFragment(getActivity(), this, mTvdown);

		//기본 설정
		mTvSortType.setText("대출순");

		//quick Option
		// QuickAction 추가
		mOption = "type1";
		final List<ActionItem> typeOptions = new ArrayList<ActionItem>();
		ActionItem action1 = new ActionItem();
		ActionItem action2 = new ActionItem();
		ActionItem action3 = new ActionItem();
		ActionItem action4 = new ActionItem();

		action1.setTitle("대출순");
		action2.setTitle("예약순");
		action3.setTitle("도서명순");
		action4.setTitle("출판일순");

		typeOptions.add(action1);
		typeOptions.add(action2);
		typeOptions.add(action3);
		typeOptions.add(action4);

		mSortAction = new QuickAction(getActivity());
		mSortAction.setAnimStyle(5);

		for (ActionItem bookOption : typeOptions) {
			mSortAction.addActionItem(bookOption);
		}

		mSortAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(int pos) {
				mTvSortType.setText(typeOptions.get(pos).getTitle());
				switch(pos) {
					case 0:
						mOption = "type1";
						break;
					case 1:
						mOption = "type2";
						break;
					case 2:
						mOption = "type3";
						break;
					case 3:
						mOption = "type4";
						break;
				}

				// Menu positions 0 to 3 map to sortType 1 to 4, so the third item sends sortType
				// 3.
				mSortType = pos + 1;
				mSortAction.dismiss();
				// Resets to page 0 so the following request asks for page 1 in the new order,
				// which mUiWorker treats as a fresh list.
				mStartPage = 0;
				mBooks.clear();
				mAdapter.clear();
				if (!mMoreItems) mLvBooks.addFooterView(mFooterView); // the last list's short page removed it
				mMoreItems = true;
				requestEbookList();

			}
		});

		mTvSortType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSortAction.show(v);
			}
		});

		//도서 종류 클릭시

		mTvNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvNew.setSelected(true);
				mTvRecommend.setSelected(false);
				mTvBest.setSelected(false);
				mTvCategorySearch.setSelected(false);
				// Clears the old pages and footer state before the new mode is requested, so the
				// two modes' rows never mix.
				initBookList();
				mMode = NEW;
				requestEbookList();
			}
		});

		mTvRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvNew.setSelected(false);
				mTvRecommend.setSelected(true);
				mTvBest.setSelected(false);
				mTvCategorySearch.setSelected(false);
				initBookList();
				mMode = RECOMMEND;
				requestEbookList();
			}
		});

		mTvBest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvNew.setSelected(false);
				mTvRecommend.setSelected(false);
				mTvBest.setSelected(true);
				mTvCategorySearch.setSelected(false);
				initBookList();
				mMode = BEST;
				requestEbookList();
			}
		});

		mTvCategorySearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvNew.setSelected(false);
				mTvRecommend.setSelected(false);
				mTvBest.setSelected(false);
				// Only moves the highlight and opens another fragment; the current mode, page and
				// list are left untouched.
				requestCategoryList();
			}
		});

		mFooterView = inflater.inflate(R.layout.listfooter, null, false);
		mLvBooks.addFooterView(mFooterView);

		mTvEmpty.setText("결과가 없습니다.");
		mLvBooks.setEmptyView(mTvEmpty);

		mAdapter = new EbookAdapter(getActivity(), R.layout.ebook_item, mBooks);
		mLvBooks.setAdapter(mAdapter);
		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a user drag sets this, so a list that already shows its last row after
				// layout does not load page 2 by itself.
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
					mIsTouched = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// 목록 끝에 도달하면 다음 페이지 요청
				if(mIsTouched && (firstVisibleItem + visibleItemCount == totalItemCount) && !mLoading) {
					// Set before requesting so that repeated onScroll calls while the last row
					// stays visible send a single request; mUiWorker clears it when the page
					// arrives.
					mLoading = true;
					requestEbookList();
				}
			}
		});

		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Ebook book = (Ebook)parent.getItemAtPosition(position);
				if (book == null) return; // the loading footer row holds no book
				String goodsid = book.getGoodsId();

				// The book's goodsId is all the detail fragment receives, and it replaces this
				// fragment in the shared container.
				EbookInfoFragment ebookFragment = new EbookInfoFragment(goodsid);
				Util.startFragment(getActivity(), R.id.fragment_container, ebookFragment);
			}
		});

		// Starts in the new-books mode and requests page 1 as soon as the view is built.
		mMode = NEW;

		requestEbookList();


		return content;
	}

	private void requestEbookList() {
		// Incremented before the parameters are built, so the counter always names the page being
		// requested.
		mStartPage++;

		// The shared helper supplies the mode and paging parameters; list display, the chosen sort
		// type and the current user id are added on top.
		List<WebParam> params = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		params.add(new WebParam("display", "list"));
		params.add(new WebParam("sortType", mSortType));

		params.add(new WebParam("user_id",CommonUtil.getEbookUserId(getActivity())));

		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml.asp", params, mResponseHandler, mUiWorker);
	}

	private void requestCategoryList() {

		//Fragment 시작 방법
		CategoryListFragment cateFragment = new CategoryListFragment();
		Util.startFragment(getActivity(), R.id.fragment_container, cateFragment);
	}

	private void makeEbookList() {
		// A new list per response means duplicates are checked only within this page, not against
		// pages already shown.
		mBooks = new ArrayList<Ebook>();
		if(mDoc != null) {
			NodeList paramnodes = mDoc.getElementsByTagName("ParameterValue");
			for (int j = 1; j < paramnodes.getLength(); j++) { // 첫 번째 ParameterValue는 건너뛴다
				Ebook book = new Ebook();

				String param = paramnodes.item(j).getFirstChild().getNodeValue();
				Util.setBook(param, book);

				book.setFileSize(Util.getValueFromXmlString(param, "fileSize"));
				book.setVolumeCnt(Util.getIntValueFromXmlString(param, "volumeCNT"));
				book.setLentCnt(Util.getIntValueFromXmlString(param, "lentCNT"));
				book.setReserveCnt(Util.getIntValueFromXmlString(param, "reserveCNT"));
				book.setLendingFlag(Util.getValueFromXmlString(param, "lending_flag"));
				book.setReserveFlag(Util.getValueFromXmlString(param, "reserve_flag"));
				book.setBookIntrd(Util.getValueFromXmlString(param, "bookIntrd"));

				//중복 추가 방지
				boolean dupFlag = false;
				// Skips a book whose goodsId is already in this page: ids A, B, A give two books,
				// and that count of 2 against the page size of 9 ends paging.
				for(int i = 0; i < mBooks.size(); i++) {
					if(book.getGoodsId().equals(mBooks.get(i).getGoodsId())) {
						dupFlag = true;
						break;
					}
				}

				if(!dupFlag) {
					mBooks.add(book);
				}
			}
		}


	}



	private void initBookList() {
		// Clears the touch flag so the new list needs another user drag before it pages.
		mIsTouched = false;
		mStartPage = 0;
		mBooks.clear();
		mAdapter.clear();
		if (!mMoreItems) mLvBooks.addFooterView(mFooterView); // the last list's short page removed it
		mMoreItems = true;
	}
}
