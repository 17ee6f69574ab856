/*
 * Shows a paged list of ebooks in one of three modes (new, recommend, best), chosen by segment
 * tabs, plus a search bar and a category icon that open other fragments. requestEbookList advances
 * the page and sends a web request. mResponseHandler parses the reply into mDoc, and makeEbookList
 * turns it into mBooks. mUiWorker, passed with the handler, then appends mBooks to the adapter.
 * After the user touches the list, reaching the bottom requests the next page; mLoading blocks
 * overlapping requests, and a page shorter than mPerPage removes the footer and ends paging until
 * a tab switch calls initBookList.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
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

/**
 * 일반 목록을 보여주는 프래그먼트
 */
public class EbookFragment extends Fragment {
	private ListView mLvBooks;
	private TextView mTvTitle;
	private TextView mTvEmpty;
	private View mFooterView;

	// 전자책 목록
	private EbookAdapter mAdapter;
	/**
	 * Latest parsed response, overwritten by each handler call and read by makeEbookList.
	 */
	private Document mDoc;

	private Button mBtnSearchOption;
	private EditText mEtSearchBox;
	private TextView mTvSearchButton;
	/**
	 * Search field sent to the search results screen: "title", "author" or "publisher", set from
	 * the quick action position.
	 */
	private String mSearchOption;
	private TextView mTvCategorySearch;

	private final String NEW = "new";
	private final String RECOMMEND = "recommend";
	private final String BEST = "best";

	private TextView mTvNew;
	private TextView mTvRecommend;
	private TextView mTvBest;

	/**
	 * Last requested page number; requestEbookList increments it before sending, so the first
	 * request of a mode asks for page 1.
	 */
	private int mStartPage = 0;
	/**
	 * A page that yields fewer books than this is taken as the last one.
	 */
	private final int mPerPage = 9;
	/**
	 * One of NEW, RECOMMEND or BEST, passed to setMyShelfParam on every request.
	 */
	private String mMode;

	// 서버에서 받아온 전자책 목록
	private List<Ebook> mBooks = new ArrayList<Ebook>();
	// 사용자가 스크롤을 움직였었는지
	private boolean mIsTouched = false;
	// 로딩 중인지
	private boolean mLoading = false;
	// 서버로부터 받아올 리스트가 남아 있는지
	private boolean mMoreItems = true;

	/**
	 * 퀵액션바
	 */
	private QuickAction mQuickAction;

	/**
	 * 핸들러가 실행하는 작업
	 */
	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
		// 서버로부터 받아온 응답을 처리
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());

			// Builds mBooks from mDoc before the dialog closes, so mUiWorker finds this page's
			// books ready.
			makeEbookList();
			// 대기중인 다이얼로그 종료
			Util.dismissDialog();
			return mDoc;
		}
	};

	/**
	 * 핸들러가 처리하고 난 후 UI에 반영하는 runnable
	 */
	Runnable mUiWorker = new Runnable() {
		public void run() {
			// If the page yields no books nothing below runs, so the footer, mMoreItems and
			// mLoading all keep their current values.
			if (mBooks != null && mBooks.size() > 0) {
				// 생성된 Ebook 객체를 어댑터에 넣음
				for (int i = 0; i < mBooks.size(); i++) {
					mAdapter.add(mBooks.get(i));
				}

				mAdapter.notifyDataSetChanged();

				// Page 1 means a fresh list for the current mode; resetting the adapter and
				// selecting row 0 returns to the top after a tab switch.
				if (mStartPage == 1) {
					// 첫 리스트를 넣었으면 상단으로 스크롤
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}

				// Clears the guard set in onScroll so the next bottom contact may load again.
				mLoading = false;
				// 요청했던 전자책의 리스트수보다 적을 경우 더이상 받아올 데이터가 없다고 판단
				if (mBooks.size() < mPerPage && mMoreItems) {
					mLvBooks.removeFooterView(mFooterView);
					mMoreItems = false;
					mLoading = true;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.ebook_main, null);
		mTvTitle = (TextView) mainLayout.findViewById(R.id.title);

		// 상단 검색부 객체생성
		mBtnSearchOption = (Button) mainLayout.findViewById(R.id.ebook_searchoption);
		mEtSearchBox = (EditText) mainLayout.findViewById(R.id.ebook_searchbox);
		mTvSearchButton = (TextView) mainLayout.findViewById(R.id.ebook_searchbutton);
		mTvCategorySearch = (TextView) mainLayout.findViewById(R.id.ebook_category_search);

		// 리스트가 달라짐에 따라 생기는 세그먼트
		mTvNew = (TextView) mainLayout.findViewById(R.id.seg_first);
		mTvRecommend = (TextView) mainLayout.findViewById(R.id.seg_second);
		mTvBest = (TextView) mainLayout.findViewById(R.id.seg_third);

		// 리스트에 관계된 객체 생성
		mLvBooks = (ListView) mainLayout.findViewById(R.id.nontitled_list);
		mTvEmpty = (TextView) mainLayout.findViewById(R.id.empty);

		// 상단타이틀 설정
		mTvTitle.setText("전자책");

		// 카테고리 검색 아이콘
		mTvCategorySearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fragment categoryFragment = new CategoryListFragment();
				Util.startFragment(getActivity(), R.id.fragment_container, categoryFragment);
			}
		});

		// Label and option start on the first quick action entry, index 0.
		mBtnSearchOption.setText("서명");
		mSearchOption = "title";

		// 검색방식을 선택할 수 있는 퀵액션바 생성
		final List<ActionItem> aiSearchOptions = new ArrayList<ActionItem>();

		ActionItem aiTitle = new ActionItem();
		ActionItem aiAuthor = new ActionItem();
		ActionItem aiPublisher = new ActionItem();

		aiTitle.setTitle("서명");
		aiAuthor.setTitle("저자");
		aiPublisher.setTitle("출판사");
		aiSearchOptions.add(aiTitle);
		aiSearchOptions.add(aiAuthor);
		aiSearchOptions.add(aiPublisher);

		// 퀵액션바 내용 설정
		mQuickAction = new QuickAction(getActivity());
		mQuickAction.setAnimStyle(5);

		for (ActionItem actionItem : aiSearchOptions) {
			mQuickAction.addActionItem(actionItem);

		}

		// 퀵액션바의 클릭이벤트 선언
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				// The label follows the item title at pos; only positions 0 to 2 change
				// mSearchOption.
				mBtnSearchOption.setText(aiSearchOptions.get(pos).getTitle());

				switch (pos) {
				case 0:// 서명
					mSearchOption = "title";
					break;
				case 1:// 저자
					mSearchOption = "author";
					break;
				case 2:// 출판사
					mSearchOption = "publisher";
					break;
				default:
					break;
				}

				mQuickAction.dismiss();
			}
		});

		// 검색버튼 클릭시 검색방식 퀵액션바 표시
		mBtnSearchOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mQuickAction.show(v);
			}
		});

		mEtSearchBox.setSingleLine();
		mEtSearchBox.setOnKeyListener(new View.OnKeyListener() {// 엔터키가 입력된 경우 검색버튼을 클릭한 것과 같은 결과

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter searches, so the matching key-up does not trigger a
				// second search. Returning true consumes the event.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					// 소프트키보드를 감춤
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mTvSearchButton.performClick();
					return true;
				} else {
					return false;
				}
			}
		});

		// 검색버튼의 각 설정에따른 검색결과를 리스트로 만든다.
		mTvSearchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// toString never returns null here, so the empty-string test is the real check; a
				// query of only spaces still passes.
				if (mEtSearchBox.getText().toString() == null || mEtSearchBox.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "검색어를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					// Results open in EbookListFragment in "search" mode with the current option
					// and keyword and no category id.
					Fragment ebookListFragment = new EbookListFragment("search", mSearchOption, mEtSearchBox.getText()
							.toString(), null);
					Util.startFragment(getActivity(), R.id.fragment_container, ebookListFragment);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// 세그먼트 부분 각 선택된 경우에 배경이미지와 리스트를 교체한다.
		mTvNew.setText("신착도서");
		mTvRecommend.setText("추천도서");
		mTvBest.setText("인기도서");
		mTvNew.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each tab applies its own set of three backgrounds so that the selected tab is
				// drawn distinctly.
				mTvNew.setBackgroundResource(R.drawable.shelf_tab_0_0);
				mTvRecommend.setBackgroundResource(R.drawable.shelf_tab_0_1);
				mTvBest.setBackgroundResource(R.drawable.shelf_tab_0_2);

				// Must run before requestEbookList so that paging restarts at page 1 and the
				// previous mode's books are cleared.
				initBookList();
				mMode = NEW;
				requestEbookList();
			}
		});

		mTvRecommend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mTvNew.setBackgroundResource(R.drawable.shelf_tab_1_0);
				mTvRecommend.setBackgroundResource(R.drawable.shelf_tab_1_1);
				mTvBest.setBackgroundResource(R.drawable.shelf_tab_1_2);

				initBookList();
				mMode = RECOMMEND;
				requestEbookList();
			}
		});

		mTvBest.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mTvNew.setBackgroundResource(R.drawable.shelf_tab_2_0);
				mTvRecommend.setBackgroundResource(R.drawable.shelf_tab_2_1);
				mTvBest.setBackgroundResource(R.drawable.shelf_tab_2_2);

				initBookList();
				mMode = BEST;
				requestEbookList();
			}
		});

		// 스크롤이 끝났을 때 내부적으로 호출하기위한 리스너를 호출하기 위한 뷰객체 생성
		mFooterView = inflater.inflate(R.layout.listfooter, null, false);
		// The footer is added before setAdapter, which some platform versions require for footers
		// to appear.
		mLvBooks.addFooterView(mFooterView);

		mTvEmpty.setText("결과가 없습니다.");
		mLvBooks.setEmptyView(mTvEmpty);

		// 전자책 객체를 리스트에 뿌려줄 어댑터 생성 및 연결
		mAdapter = new EbookAdapter(getActivity(), R.layout.ebook_item, mBooks);
		mLvBooks.setAdapter(mAdapter);
		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a touch scroll sets this, so the onScroll calls the list makes while laying
				// out a short page do not start a load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mIsTouched = true;
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// totalItemCount includes the footer. Example: first 5 plus visible 5 equals total
				// 10 (9 books plus footer), so the bottom is reached.
				if (mIsTouched && firstVisibleItem + visibleItemCount == totalItemCount) {
					// 바닥에 닿았음을 확인하고 더 불러올 리스트가 남아 있으면 다음 리스트를 요청
					if (!mLoading) {
						mLoading = true;
						requestEbookList();
					}
				}

			}
		});

		// 리스트에서 전자책 한권을 클릭했을 시에 전자책 정보를 보여주기 위함.
		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping the footer row yields no Ebook, so it is ignored.
				if (parent.getItemAtPosition(position) == null) return; // the loading footer row holds no book
				String goodsId = ((Ebook) parent.getItemAtPosition(position)).getGoodsId();
				Fragment ebookInfoFragment = new EbookInfoFragment(goodsId);
				Util.startFragment(getActivity(), R.id.fragment_container, ebookInfoFragment);
			}
		});

		// The first load uses NEW mode without going through a tab click, so the tab backgrounds
		// are whatever the layout defines.
		mMode = NEW;
		requestEbookList();

		return mainLayout;
	}

	/**
	 * 서버로 요청하기 위한 파라미터를 세팅하고 서버에서 가져온 데이터로 전자책 객체를 만듦
	 */
	private void requestEbookList() {
		mStartPage++;
		// setMyShelfParam builds the base parameters from mode, page and page size; the display
		// type and user id are appended to that list.
		List<WebParam> newBookParamList = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		newBookParamList.add(new WebParam("display", "list"));
		newBookParamList.add(new WebParam("user_id", CommonUtil.getEbookUserId(getActivity())));
		// The dialog opened here is closed inside mResponseHandler after parsing.
		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml.asp", newBookParamList, mResponseHandler, mUiWorker);
	}

	private void makeEbookList() {
		// A fresh list holds only this page, so mUiWorker appends just the new books.
		mBooks = new ArrayList<Ebook>();
		if (mDoc != null) {
			NodeList nlResults = mDoc.getElementsByTagName("ParameterValue");

			// Starts at index 1, so the first ParameterValue node is never turned into a book.
			for (int i = 1; i < nlResults.getLength(); i++) {
				Ebook book = new Ebook();

				// Each node's first child text is an XML string that the Util helpers read field
				// by field.
				String node = nlResults.item(i).getFirstChild().getNodeValue();

				Util.setBook(node, book);
				book.setFileSize(Util.getValueFromXmlString(node, "fileSize"));
				book.setVolumeCnt(Util.getIntValueFromXmlString(node, "volumeCNT"));
				book.setLentCnt(Util.getIntValueFromXmlString(node, "lentCNT"));
				book.setReserveCnt(Util.getIntValueFromXmlString(node, "reserveCNT"));
				book.setLendingFlag(Util.getValueFromXmlString(node, "lending_flag"));// 대여가능여부
				book.setReserveFlag(Util.getValueFromXmlString(node, "reserve_flag"));// 예약가능여부
				book.setBookIntrd(Util.getValueFromXmlString(node, "bookIntrd"));// 소개글

				// List에 넣기 전에 중복값 여부를 확인
				boolean dupFlag = false;
				// Duplicates are checked only against books already taken from this same response,
				// not against earlier pages.
				for (int j = 0; j < mBooks.size(); j++) {
					// A null goods id on the new book would make equals throw here.
					if (book.getGoodsId().equals(mBooks.get(j).getGoodsId())) {
						dupFlag = true;
						break;
					}
				}

				if (!dupFlag) {
					mBooks.add(book);
				}
			}
		}
	}

	/**
	 * 리스트를 초기화한다.
	 */
	private void initBookList() {
		// Reset so the new list does not page on until the user scrolls it by touch.
		mIsTouched = false;
		mStartPage = 0;
		mBooks.clear();
		mAdapter.clear();
		// The footer is re-added only after a short page removed it; adding it while present would
		// show it twice.
		if (!mMoreItems) mLvBooks.addFooterView(mFooterView); // the last list's short page removed it
		// mLoading is not reset here; the next non-empty response clears it in mUiWorker.
		mMoreItems = true;
	}

}
