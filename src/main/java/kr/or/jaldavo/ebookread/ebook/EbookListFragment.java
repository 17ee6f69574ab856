package kr.or.jaldavo.ebookread.ebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import kr.or.jaldavo.ebookread.common.EbookInfoFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 검색 결과 및 카테고리별 결과를 보여주는 프래그먼트
 */
public class EbookListFragment extends Fragment {
	
	private ListView mLvBooks;
	private TextView mTvTitle;
	private TextView mTvEmpty;
	private View mFooterView;

	// ‘퀵뷰’ 관련 객체
	private TextView mTvSortType;	
	private ImageButton mTvBack;
	
	// 전자책 목록
	private EbookAdapter mAdapter;
	private Document mDoc;

	private int mStartPage = 0;
	private final int mPerPage = 9;
	private String mMode;

	private List<Ebook> mBooks = new ArrayList<Ebook>();
	private boolean isTouched = false;
	private boolean mLoading = false;
	private boolean mMoreItems = true;

	// 검색결과표시용
	private String mSearchOption;
	private String mCategoryId;
	String mKeyword;

	// 소트타입 선택시 받아 올 변수
	private int mSortType = 1;

	public EbookListFragment() {
		// The system recreates the screen with this constructor; onCreateView reads the mode and
		// its values back from the arguments.
	}

	/**
	 * 카테고리, 검색결과 선택에 따라 자체적으로 값을 채워줌
	 * 
	 * @param category : 모드. category나 search
	 * @param searchOption : 검색 방식
	 * @param keyword : 검색어
	 * @param categoryId : 카테고리 id
	 */
	public EbookListFragment(String category, String searchOption, String keyword, String categoryId) {
		// The mode should be "search" or "category". Only the fields for that mode are kept and
		// the others stay null, and requestEbookList sends only that mode's parameters. A null
		// category throws here.
		mMode = category;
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
		setArguments(args);
	}

	/**
	 * 핸들러가 실행하는 작업
	 */
	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
		// 서버로부터 받아온 응답을 처리
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// makeEbookList drops books already in the adapter, so mBooks holds only the books to
			// append.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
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
			// An empty page changes nothing, so the footer and mLoading keep their previous state.
			if (mBooks != null && mBooks.size() > 0) {
				// 생성된 Ebook 객체를 어댑터에 넣음
				for (int i = 0; i < mBooks.size(); i++) {
					mAdapter.add(mBooks.get(i));
				}

				mAdapter.notifyDataSetChanged();

				if (mStartPage == 1) {
					// 첫 리스트를 넣었으면 상단으로 스크롤
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}
				// 마지막 리스트까지 받아왔음을 확인.
				mLoading = false;
				// Only books not already shown are counted. With mPerPage 9, a page of 9 where 1
				// book is already in the adapter leaves 8 and ends paging.
				if (mBooks.size() < mPerPage && mMoreItems) {
					mLvBooks.removeFooterView(mFooterView);
					mMoreItems = false;
					// Left true so that onScroll never requests again.
					mLoading = true;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMode = getArguments().getString("mode");
		mSearchOption = getArguments().getString("searchOption");
		mKeyword = getArguments().getString("keyword");
		mCategoryId = getArguments().getString("categoryId");
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.ebook_list, null);
		mainLayout.setBackgroundColor(0xFFEBEBEB);
		mTvTitle = (TextView) mainLayout.findViewById(R.id.title);

		//퀵뷰 컴포넌트 생성
		mTvBack = (ImageButton) mainLayout.findViewById(R.id.back_btn);

		mTvSortType = (TextView) mainLayout.findViewById(R.id.sorttype);

		mLvBooks = (ListView) mainLayout.findViewById(R.id.titled_list);
		mTvEmpty = (TextView) mainLayout.findViewById(R.id.empty);

		mTvSortType.setText("대출순");
		mTvSortType.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				//소트 옵션 지정 
				final String[] types = {  "대출순", "예약순", "제목순", "출판일순"};				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("정렬 종류를 선택하세요.");
				// mSortType is 1-based and the dialog index is 0-based, so choosing "제목순" (index
				// 2) sends sortType 3. The order of types fixes these numbers.
				builder.setSingleChoiceItems(types, mSortType - 1, new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) { 
			            // 정렬 종류 선택 시 목록을 처음부터 다시 요청
				       mSortType = which + 1; 
				       mTvSortType.setText(types[which]);
				       dialog.dismiss();				               
				       // Resetting to page 0 makes the re-sorted request ask for page 1. Clearing
				       // the adapter means no book from the old order is treated as a repeat.
				       mStartPage = 0;
				       mBooks.clear();
				       mAdapter.clear();
				       if (!mMoreItems) mLvBooks.addFooterView(mFooterView); // the last list's short page removed it
				       mMoreItems = true;
				       requestEbookList();
				    } 
				}); 				
				builder.show();
			}
		});

		mTvTitle.setText("검색 결과");
		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

		mFooterView = inflater.inflate(R.layout.listfooter, null, false);
		mLvBooks.addFooterView(mFooterView);

		mTvEmpty.setText("검색 결과가 없습니다.");
		mLvBooks.setEmptyView(mTvEmpty);

		mAdapter = new EbookAdapter(getActivity(), R.layout.ebook_item, mBooks);
		mLvBooks.setAdapter(mAdapter);
		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// Loading at the bottom waits for a real touch scroll, because onScroll also
					// fires on layout of a list that fits on screen.
					isTouched = true;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (isTouched && firstVisibleItem + visibleItemCount == totalItemCount) {
					// 바닥에 닿았음을 확인하고 더 불러올 리스트가 남아 있으면 다음 리스트를 요청
					if (!mLoading) {
						// Set before the request so that repeated onScroll calls at the bottom
						// send only one request. mUiWorker clears it.
						mLoading = true;
						requestEbookList();
					}
				}
			}
		});

		// 리스트에서 전자책 한권을 클릭했을 시에 전자책 정보를 보여주기 위함.
		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				if (parent.getItemAtPosition(position) == null) return; // the loading footer row holds no book
				String goodsId = ((Ebook) parent.getItemAtPosition(position)).getGoodsId();
				Fragment ebookInfoFragment = new EbookInfoFragment(goodsId);
				Util.startFragment(getActivity(), R.id.fragment_container, ebookInfoFragment);
			}
		});

		requestEbookList();

		return mainLayout;
	}

	/**
	 * 정지했을 시 다이얼로그를 제거해준다.
	 */
	@Override
	public void onStop() {
		// Dismisses any progress dialog left by a request that is still pending when the fragment
		// stops.
		Util.dismissDialog();
		super.onStop();
	}

	/**
	 * 서버에 게시물 목록을 요청한다.
	 */
	public void requestEbookList() {
		// Incremented before the parameters are built, so the page number sent is 1-based.
		mStartPage++;
		List<WebParam> bookListParams = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		bookListParams.add(new WebParam("display", "list"));
		bookListParams.add(new WebParam("sortType", mSortType));
		bookListParams.add(new WebParam("user_id", CommonUtil.getEbookUserId(getActivity())));

		// Only the parameters for the constructor's mode are added. Any other mode sends just the
		// base parameters.
		if (mMode.equals("search")) {
			bookListParams.add(new WebParam("SearchOption", mSearchOption));
			bookListParams.add(new WebParam("strSearch", mKeyword));
		} else if (mMode.equals("category")) {
			bookListParams.add(new WebParam("category_id", mCategoryId));
		}

		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml.asp", bookListParams, mResponseHandler, mUiWorker);
	}

	/**
	 * 서버로부터 가져온 데이터로 전자책 객체를 만든다
	 */
	public void makeEbookList() {
		mBooks = new ArrayList<Ebook>();
		if (mDoc != null) {
			NodeList nlResults = mDoc.getElementsByTagName("ParameterValue");

			// Index 0 of the ParameterValue elements is skipped and books start at index 1.
			for (int i = 1; i < nlResults.getLength(); i++) {
				Ebook book = new Ebook();

				String node = nlResults.item(i).getFirstChild().getNodeValue();

				Util.setBook(node, book);
				book.setFileSize(Util.getValueFromXmlString(node, "fileSize"));// 파일 용량
				book.setVolumeCnt(Util.getIntValueFromXmlString(node, "volumeCNT"));// 권수
				book.setLentCnt(Util.getIntValueFromXmlString(node, "lentCNT"));//대여 카운트
				book.setReserveCnt(Util.getIntValueFromXmlString(node, "reserveCNT"));//예약 카운트
				book.setLendingFlag(Util.getValueFromXmlString(node, "lending_flag"));//대여 가능여부
				book.setReserveFlag(Util.getValueFromXmlString(node, "reserve_flag"));//예약 가능여부
				book.setBookIntrd(Util.getValueFromXmlString(node, "bookIntrd"));// 책소개
			
				// 어댑터에 이미 있는 책인지 중복값 여부를 확인
				boolean dupFlag = false;
				// Books are compared against the adapter, so repeats across pages are dropped.
				// Repeats within this page are not checked.
				for (int j = 0; j < mAdapter.getCount(); j++) {
					if (book.getGoodsId().equals(mAdapter.getItem(j).getGoodsId())) {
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

}
