/*
 * Shows a paged list of e-books from the xml.asp web service, as search results or a category,
 * with a sort choice and a detail screen for each item. requestEbookList raises the page number
 * and sends the request. mResponseHandler then parses the reply into mDoc, and makeEbookList turns
 * it into mBooks, keeping only books not already in the adapter. mUiWorker appends mBooks to the
 * adapter and updates the paging state. Scrolling to the end after a user drag asks for the next
 * page, a batch smaller than mPerPage removes the footer and stops paging, and changing the sort
 * order starts again from page 1.
 */
package kr.or.jaldavo.ebookread.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import kr.or.jaldavo.ebookread.ebook.EbookAdapter;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LibraryebookListFragment extends Fragment{
	private ListView mLvBooks;
	private View mFooterView;
	private EbookAdapter mAdapter;
	private TextView mTvTitle, mTvEmpty;
	private ImageButton mTvBack;
	private Button mTvSortType;
	
	private Document mDoc;
	
	/**
	 * Last page requested; requestEbookList increments it before use, so the first request is page
	 * 1.
	 */
	private int mStartPage = 0;
	/**
	 * Books per page; a batch with fewer new books than this is taken as the last one.
	 */
	private final int mPerPage = 9;
	private List<Ebook> mBooks = new ArrayList<Ebook>();
	/**
	 * Set once the user drags the list, so scroll callbacks from the first layout cannot start a
	 * request.
	 */
	private boolean isTouched = false;
	/**
	 * True while a page is being fetched, and kept true after the last page so no further requests
	 * go out.
	 */
	private boolean mLoading = false;
	/**
	 * Cleared when the footer is removed, so removeFooterView runs only once.
	 */
	private boolean mMoreItems = true;
	
	private String mMode;
	private String mSearchOption;
	String mKeyword;
	private String mCategoryId;
	private int mSortType=1; //1-대출순, 2-예약순, 3-제목순, 4-출판일순;
	
	/**
	 * Arguments are stored in a fixed order: mode, search option, keyword, category id.
	 * onCreateView reads only the ones its mode uses.
	 */
	public LibraryebookListFragment(String mode, String searchOption, String keyword, String categoryId) {
		Bundle args = new Bundle();
		args.putStringArray("params", new String[] {mode, searchOption, keyword, categoryId});
		setArguments(args);
	}

	/** For the system, which recreates this screen with the arguments the constructor above set. */
	public LibraryebookListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		String[] params = getArguments().getStringArray("params");
		this.mMode = params[0];
		// Search mode reads entries 1 and 2 and category mode reads entry 3; any other mode sends
		// only the shared parameters.
		if(mMode.equals("search")) {
			mSearchOption = params[1];
			mKeyword = params[2];
		}else if(mMode.equals("category")) {
			this.mCategoryId = params[3];
		}
		LinearLayout screen = (LinearLayout) inflater.inflate(R.layout.ebook_list, null);

		mTvTitle = (TextView) screen.findViewById(R.id.title);
		mTvBack = (ImageButton) screen.findViewById(R.id.back_btn);
		mTvSortType = (Button) screen.findViewById(R.id.sorttype);
		mLvBooks = (ListView) screen.findViewById(R.id.titled_list);
		mTvEmpty = (TextView) screen.findViewById(R.id.empty);
		
		mTvSortType.setText("대출순");
		mTvSortType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = {"대출순", "예약순", "제목순", "출판일순"};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("정렬 종류를 선택하세요.");
				// The dialog index is mSortType minus one: picking the third entry (which = 2)
				// sets mSortType to 3, and reopening the dialog preselects index 2.
				builder.setSingleChoiceItems(items, mSortType-1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSortType = which+1;
						mTvSortType.setText(items[which]);
						dialog.dismiss();
						
						// Resetting to 0 makes the next request page 1, and clearing both lists
						// keeps the old order out; mUiWorker then jumps back to the top.
						mStartPage = 0;
						mBooks.clear();
						mAdapter.clear();
						requestEbookList();
					}
				});
				builder.show();
			}
		});
		
		mTvTitle.setText("검색 결과");
		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);
		
		// The footer stays at the end of the list until the last page arrives.
		mFooterView = inflater.inflate(R.layout.listfooter, null , false);
		mLvBooks.addFooterView(mFooterView);
		
		mTvEmpty.setText("검색 결과가 없습니다.");
		mLvBooks.setEmptyView(mTvEmpty);
		
		mAdapter = new EbookAdapter(getActivity(), R.layout.ebook_item, mBooks);
		mLvBooks.setAdapter(mAdapter);
		
		// 스크롤이 맨 아래로 간 경우 처리.
		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
					isTouched = true;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Fires when the last row, footer included, is visible: for example rows 0 to 9 of
				// 10 give 0 + 10 == 10.
				if (isTouched && firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!mLoading) {
						// Set before the request so repeated scroll callbacks during the fetch
						// send nothing more.
						mLoading = true;
						requestEbookList();
					}
				}
			}
		});
		
		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Ebook item = (Ebook) parent.getItemAtPosition(position);
				String goodsId = item.getGoodsId();
				
				EbookInfoFragment bifrag = new EbookInfoFragment(goodsId);
				Util.startFragment(getActivity(), R.id.fragment_container, bifrag);
			}
		});
		
		requestEbookList();

		return screen;
	}
	
	@Override
	public void onStop() {
		// Closes the progress dialog so it does not stay on screen once this screen stops.
		Util.dismissDialog();
		super.onStop();
	}

	public void requestEbookList() {
		// Pre-increment: an mStartPage of 2 becomes 3, and page 3 is requested.
		int page = ++mStartPage;

		// Base parameters come from MyShelfFragment for the mode and page; list display, sort type
		// and user id are added to every request.
		List<WebParam> param = MyShelfFragment.setMyShelfParam(mMode, page, mPerPage);
		param.add(new WebParam("display", "list"));
		param.add(new WebParam("sortType", mSortType));
		param.add(new WebParam("user_id", CommonUtil.getEbookUserId(getActivity())));
		if(mMode.equals("search")) {
			param.add(new WebParam("SearchOption", mSearchOption));
			param.add(new WebParam("strSearch", mKeyword));
		}else if(mMode.equals("category")) {
			param.add(new WebParam("category_id", mCategoryId));
		}
		
		// This dialog is closed by mResponseHandler after parsing, or in onStop.
		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml.asp", param, mResponseHandler, mUiWorker);
	}
	
	// 리소스를 받아 화면과 연동이 필요한 구간.
	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Parses the reply, rebuilds mBooks from it and closes the progress dialog; mUiWorker
			// reads the mBooks left here.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			
			makeEbookList();
			Util.dismissDialog();
			
			return mDoc;
		}
	};
	
	// 메인 UI Thread에서 구동.
	Runnable mUiWorker = new Runnable() {
		@Override
		public void run() {
			// An empty batch changes nothing, so mLoading is not reset and scrolling sends no
			// further request.
			if(mBooks != null && mBooks.size() > 0) {
				for(int i=0; i<mBooks.size(); i++)
					mAdapter.add(mBooks.get(i));
				
				mAdapter.notifyDataSetChanged();
				// On page 1 the adapter is set again and the list scrolls to the top, which after
				// a sort change shows the new order from its start.
				if(mStartPage == 1) {
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}
				
				mLoading = false;
				
				// 더 이상 데이터가 없는 경우 푸터 삭제.
				if(mBooks.size() < mPerPage && mMoreItems) {
					mLvBooks.removeFooterView(mFooterView);
					mMoreItems = false;
					mLoading = true;
				}
			}
		}
	};

	public void makeEbookList() {
		// A new list each time, so mBooks holds only this reply's new books, not the whole list.
		mBooks = new ArrayList<Ebook>();

		if(mDoc != null) {
			NodeList nl = mDoc.getElementsByTagName("ParameterValue");

			// 첫 번째 ParameterValue는 건너뜀.
			for(int i=1; i<nl.getLength(); i++) {
				final Ebook book = new Ebook();

				// Each entry's text node holds an XML string, and Util reads each field from it by
				// tag name.
				String xmlString = nl.item(i).getFirstChild().getNodeValue();
				Util.setBook(xmlString, book);
				book.setFileSize(Util.getValueFromXmlString(xmlString, "fileSize"));
				book.setVolumeCnt(Util.getIntValueFromXmlString(xmlString, "volumeCNT"));
				book.setLentCnt(Util.getIntValueFromXmlString(xmlString, "lentCNT"));
				book.setReserveCnt(Util.getIntValueFromXmlString(xmlString, "reserveCNT"));
				book.setLendingFlag(Util.getValueFromXmlString(xmlString, "lending_flag"));
				book.setReserveFlag(Util.getValueFromXmlString(xmlString, "reserve_flag"));
				book.setBookIntrd(Util.getValueFromXmlString(xmlString, "bookIntrd"));

				// 기존 리스트에 중복될 수 있는 데이터를 방어함.
				boolean isDuplicate = false;
				// Compares goodsId against every row already in the adapter, so the cost grows as
				// adapter size times batch size.
				for(int j=0; j<mAdapter.getCount(); j++) {
					if(book.getGoodsId().equals(mAdapter.getItem(j).getGoodsId())) {
						isDuplicate = true;
						break;
					}
				}

				if(!isDuplicate) {
					mBooks.add(book);
				}
			}
		}
	}
}
