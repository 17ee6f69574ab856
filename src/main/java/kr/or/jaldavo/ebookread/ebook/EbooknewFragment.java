/*
 * Builds the e-book home screen: a search bar with a field picker, a swipeable gallery of up to 14
 * recommended books, and a paged list of nine books per request for the new, recommend or best
 * tab, with a sort picker and a login/logout button. Each list request goes through
 * requestEbookList, which bumps mStartPage and hands mResponseHandler and mUiWorker to
 * Util.requestWebservice. The handler parses the XML into mDoc and makeEbookList turns it into a
 * fresh mBooks batch, which mUiWorker then appends to mAdapter. mStartPage, mLoading, mMoreItems
 * and the footer view are shared by the tab, sort and scroll paths, and initBookList or the sort
 * handler resets them before page 1 is asked for again.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import eco.app.com.util.CommonUtil;
import eco.app.ebook.viewer.EBookDBHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.EbookInfoFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.BookInfo;
import kr.or.jaldavo.ebookread.global.GalleryAdapter;
import kr.or.jaldavo.ebookread.global.GalleryNavigator;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;
import kr.or.jaldavo.ebookread.setting.SettingbookFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class EbooknewFragment extends Fragment {
	private QuickAction mSortAction;
	private QuickAction mQuickAction;

	private Button mBtnSearchOption;

	private EditText mEtSearchBox;

	private ImageButton mTvSearchButton;

	private TextView mTvNew;
	private TextView mTvRecommend;
	private TextView mTvBest;
	private TextView mTvCategorySearch;

	private ListView mLvBooks;
	private Button mTvSortType;

	private ImageButton mIvmyinfo;

	/**
	 * Mode values stored in mMode and passed as the first argument of
	 * MyShelfFragment.setMyShelfParam.
	 */
	private final String NEW = "new";
	private final String RECOMMEND = "recommend";
	private final String BEST = "best";

	private String mMode;
	private String mOption;
	private String mSearchOption;

	/**
	 * Number of the last page requested; 0 means nothing is loaded yet, because requestEbookList
	 * pre-increments it so the first request asks for page 1.
	 */
	private int mStartPage = 0;

	/**
	 * Page size sent with each list request; a batch shorter than this is taken as the last page.
	 */
	private final int mPerPage = 9;

	/**
	 * Starts as the list the adapter was built with, but makeEbookList replaces it with each
	 * response's batch, so afterwards it holds only the latest page.
	 */
	private List<Ebook> mBooks = new ArrayList<Ebook>();

	/**
	 * Written by mResponseHandler and read by makeEbookList right after.
	 */
	private Document mDoc;

	private EbookAdapter mAdapter;
	
	private GalleryAdapter gAdapter;

	/**
	 * Sort code 1 to 4, set from the sort picker position plus one and sent as sortType.
	 */
	private int mSortType = 1;

	private View mFooterView;

	private AccountHelper dbHelper = null;

	private int checkedLib = 0;

	private TextView mTvEmpty;
	
	
	
	/**
	 * mIsTouched blocks paging until the user has dragged the list, mLoading blocks overlapping
	 * page requests, and mMoreItems records whether the footer is still attached.
	 */
	private boolean mIsTouched = false;
	private boolean mLoading = false;
	private boolean mMoreItems = true;

	private Gallery mGallery = null;
	private GalleryNavigator navi;
	/**
	 * Read once here in onCreateView, so the login button and the logout check see the id as it
	 * was when the view was built.
	 */
	private String myId = "";
	private ImageButton viewup;

	ImageView rarrow;
	ImageView larrow;
	private ArrayList<BookInfo> galleryItems;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.newmain, null);

		dbHelper = new AccountHelper(getActivity().getApplicationContext());

		mBtnSearchOption = (Button) layout.findViewById(R.id.ebook_searchoption);
		mEtSearchBox = (EditText) layout.findViewById(R.id.ebook_searchbox);
		mTvSearchButton = (ImageButton) layout.findViewById(R.id.ebook_searchbutton);

		mTvCategorySearch = (TextView) layout.findViewById(R.id.seg_CategorySearch);
		mTvNew = (TextView) layout.findViewById(R.id.seg_first);
		mTvRecommend = (TextView) layout.findViewById(R.id.seg_second);
		mTvBest = (TextView) layout.findViewById(R.id.seg_third);

		mLvBooks = (ListView) layout.findViewById(R.id.nontitled_list);
		mTvEmpty = (TextView) layout.findViewById(R.id.empty);
		mTvSortType = (Button) layout.findViewById(R.id.seg_sorttype);
		mIvmyinfo = (ImageButton) layout.findViewById(R.id.seg_myinfo);
		 larrow = (ImageView) layout.findViewById(R.id.larrow);
		 rarrow = (ImageView) layout.findViewById(R.id.rarrow);

		navi = (GalleryNavigator) layout.findViewById(R.id.navi);
		viewup = (ImageButton) layout.findViewById(R.id.viewup);
		
		galleryItems =  new ArrayList<BookInfo>();
		 mGallery = (Gallery) layout.findViewById(R.id.gallery1);	
		 
		// 어댑터 생성 및 지정
		gAdapter = new GalleryAdapter(getActivity(), R.layout.home_gallery_cell, galleryItems);
		mGallery.setAdapter(gAdapter);
		
		// An empty or null id picks the login icon below and the login screen on tap.
		myId = CommonUtil.getEbookUserId(getActivity());

		// 페이지 오브젝트 : 검색
		mBtnSearchOption.setText("통합검색");
		mSearchOption = "total";
		final List<ActionItem> aiSearchOptions = new ArrayList<ActionItem>();
		final ActionItem iTotal = new ActionItem();
		final ActionItem iTitle = new ActionItem();
		final ActionItem iAuthor = new ActionItem();
		final ActionItem iPublisher = new ActionItem();
		iTotal.setTitle("통합검색");
		iTitle.setTitle("도서명");
		iAuthor.setTitle("저자명");
		iPublisher.setTitle("출판사명");

		aiSearchOptions.add(iTotal);
		aiSearchOptions.add(iTitle);
		aiSearchOptions.add(iAuthor);
		aiSearchOptions.add(iPublisher);

		mQuickAction = new QuickAction(getActivity());

		mQuickAction.setAnimStyle(5);
		for (ActionItem index : aiSearchOptions)
			mQuickAction.addActionItem(index);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			public void onItemClick(int pos) {
				mBtnSearchOption.setText(aiSearchOptions.get(pos).getTitle());
				// Maps the picker position, in the order the items were added, to the search field
				// name sent to EbookListFragment.
				switch (pos) {
				case 0:
					mSearchOption = "total";
					break;
				case 1:
					mSearchOption = "title";
					break;
				case 2:
					mSearchOption = "author";
					break;
				case 3:
					mSearchOption = "publisher";
					break;
				}
				mQuickAction.dismiss();
			}
		});

		mBtnSearchOption.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mQuickAction.show(v);
			}
		});

		mEtSearchBox.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter runs the search and returns true; every other key
				// event is passed on by returning false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mEtSearchBox.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						mTvSearchButton.performClick();
						return true;
					}
				}
				return false;
			}
		});

		viewup.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EbooknewlistFragment listFragment = new EbooknewlistFragment();
				Util.startFragment(getActivity(), R.id.fragment_container,
						listFragment);
			}
		});

		mTvSearchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The text is checked twice; blank input only shows a toast and opens nothing.
				if (mEtSearchBox.getText().toString() != null && !mEtSearchBox.getText().toString().equals("")) {
					EbookListFragment ebooklist = new EbookListFragment(
							"search", mSearchOption, mEtSearchBox.getText().toString(), null);
					Util.startFragment(getActivity(),
							R.id.fragment_container, ebooklist);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
				} else {
					Toast.makeText(getActivity(), "검색어를 입력해 주세요.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mTvSortType.setText("대출순");
		mOption = "type1";
		final List<ActionItem> aiSortTypes = new ArrayList<ActionItem>();
		final ActionItem iType1 = new ActionItem();
		final ActionItem iType2 = new ActionItem();
		final ActionItem iType3 = new ActionItem();
		final ActionItem iType4 = new ActionItem();

		iType1.setTitle("대출순");
		iType2.setTitle("예약순");
		iType3.setTitle("도서명순");
		iType4.setTitle("출판일순");

		aiSortTypes.add(iType1);
		aiSortTypes.add(iType2);
		aiSortTypes.add(iType3);
		aiSortTypes.add(iType4);

		mSortAction = new QuickAction(getActivity());

		mSortAction.setAnimStyle(5);
		for (ActionItem index : aiSortTypes)
			mSortAction.addActionItem(index);

		mSortAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			public void onItemClick(int pos) {
				mTvSortType.setText(aiSortTypes.get(pos).getTitle());
				switch (pos) {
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

				// Picker positions 0 to 3 become sortType 1 to 4, e.g. the third item, 도서명순, gives
				// 3.
				mSortType = pos + 1;

				mSortAction.dismiss();

				// Restarts paging at page 1 for the current mode; unlike initBookList this keeps
				// mIsTouched as it was.
				mStartPage = 0;
				mBooks.clear();
				mAdapter.clear();
				if (!mMoreItems) mLvBooks.addFooterView(mFooterView); // the last list's short page removed it
				mMoreItems = true;

				requestEbookList();
			}
		});

		mTvSortType.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mSortAction.show(v);
			}
		});

		mIvmyinfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (myId == null || myId.length() == 0) {
					showLoginDialog();
				} else {
					showLogoutDialog();
				}

			}

		});
		
		// 이미지 밀기
				larrow.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View v) {
						// Converts 60 dp to pixels and uses multiples of it as the fling speed,
						// e.g. at density 2.0 px is 120, so a position with pos % 3 == 1 flings at
						// 1320.
						int pos = mGallery.getSelectedItemPosition();
						int dip = 60;
						int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
						float fVelocityX = 0f;
						float fVelocityY = 0f;
										
						// Does nothing at positions 0 and 1, the start of the gallery that the
						// selection listener keeps the selection away from.
						if(pos > 1) {
							if(pos % 3 == 1) {
								fVelocityX = px * 11;
								//해당 부분은 좌우 버튼 누를 경우를 위한 내용으로 원래는 사용자 제스쳐 값을 인자로 받음
								mGallery.onFling(null, null, fVelocityX, fVelocityY);
							} else if(pos % 3 == 2) {
								fVelocityX = px * 5;
								//해당 부분은 좌우 버튼 누를 경우를 위한 내용으로 원래는 사용자 제스쳐 값을 인자로 받음
								mGallery.onFling(null, null, fVelocityX, fVelocityY);
							} else if(pos % 3 == 0) {
								fVelocityX = px * 8;
								//해당 부분은 좌우 버튼 누를 경우를 위한 내용으로 원래는 사용자 제스쳐 값을 인자로 받음
								mGallery.onFling(null, null, fVelocityX, fVelocityY);
							}
						}
					}
				});        
				
				// 갤러리뷰 이미지 밀기, 내 자신이 센터가 아니면 밀림 버튼동작하게
				rarrow.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View v) {
						int pos = mGallery.getSelectedItemPosition();
						int dip = 60;
						int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
						float fVelocityX = 0f;
						float fVelocityY = 0f;
						
						// Mirrors the left arrow with negative speeds and stops at the last two
						// positions; the multipliers per pos % 3 are reversed compared with the
						// left arrow, 11, 8 and 5 for remainders 1, 2 and 0.
						if(pos < gAdapter.getCount() - 2) {
							if(pos % 3 == 1) {
								fVelocityX = -(px * 11);
								//해당 부분은 좌우 버튼 누를 경우를 위한 내용으로 원래는 사용자 제스쳐 값을 인자로 받음
								mGallery.onFling(null, null, fVelocityX, fVelocityY);
							} else if(pos % 3 == 2) {
								fVelocityX = -(px * 8);
								//해당 부분은 좌우 버튼 누를 경우를 위한 내용으로 원래는 사용자 제스쳐 값을 인자로 받음
								mGallery.onFling(null, null, fVelocityX, fVelocityY);
							} else if(pos % 3 == 0) {
								fVelocityX = -(px * 5);
								//해당 부분은 좌우 버튼 누를 경우를 위한 내용으로 원래는 사용자 제스쳐 값을 인자로 받음
								mGallery.onFling(null, null, fVelocityX, fVelocityY);
							}
						}
					}
				});
				
				mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						// Gallery positions index galleryItems directly, so the goods id comes
						// from the same list the adapter draws.
						String goods_id = galleryItems.get(position).get_String("goods_id");

						EbookInfoFragment infoFragment = new EbookInfoFragment(
								goods_id);
						Util.startFragment(getActivity(),
								R.id.fragment_container, infoFragment);
					}
				});
				
				
				mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// When the first or last cell gets selected, the thread is paused for 200
						// ms and the selection moves one step inward, so the ends are never left
						// selected.
						if(position == 0) {
							try {
								Thread.sleep(200);
								mGallery.setSelection(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else if(position == gAdapter.getCount() - 1){
							try {
								Thread.sleep(200);
								mGallery.setSelection(gAdapter.getCount() - 2);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						// Each group of three cells is one navigator page, e.g. position 7 gives
						// page 2.
						navi.setPosition((position / 3));
						navi.invalidate();
						
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mTvNew.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mTvNew.setSelected(true);
				mTvRecommend.setSelected(false);
				mTvBest.setSelected(false);
				mTvCategorySearch.setSelected(false);
				// Clears the old list and paging state before the new mode is set and page 1 is
				// requested.
				initBookList();

				mMode = NEW;
				requestEbookList();

			}
		});

		mTvRecommend.setOnClickListener(new View.OnClickListener() {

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
			public void onClick(View v) {
				mTvNew.setSelected(false);
				mTvRecommend.setSelected(false);
				mTvBest.setSelected(false);
				mTvCategorySearch.setSelected(true);

				// The category tab opens CategoryListFragment instead of loading into this list,
				// so the list is left as it was.
				requestCategoryList();
			}
		});

		// The footer is added before setAdapter, which older Android versions require; later it is
		// removed and re-added as mMoreItems changes.
		mFooterView = inflater.inflate(R.layout.listfooter, null, false);
		mLvBooks.addFooterView(mFooterView);

		mTvEmpty.setText("결과가 없습니다.");
		mLvBooks.setEmptyView(mTvEmpty);

		mAdapter = new EbookAdapter(getActivity(), R.layout.ebook_item, mBooks);

		mLvBooks.setAdapter(mAdapter);

		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a drag by the user arms paging, so the onScroll calls that come while the
				// first page is laid out do not fetch page 2.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mIsTouched = true;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row, usually the footer, is on screen; e.g. with 9 books and
				// the footer, total is 10, so first visible 4 plus 6 visible rows triggers the
				// next page.
				if (mIsTouched
						&& (firstVisibleItem + visibleItemCount == totalItemCount)
						&& !mLoading) {
					mLoading = true;
					requestEbookList();
				}
			}
		});

		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				Ebook ebook = (Ebook) parent.getItemAtPosition(pos);
				if (ebook == null) return; // the loading footer row holds no book
				String goods_id = ebook.getGoodsId();

				EbookInfoFragment infoFragment = new EbookInfoFragment(
						goods_id);
				Util.startFragment(getActivity(), R.id.fragment_container,
						infoFragment);
			}
		});

		// The gallery request and the first list request are sent one after another, each with its
		// own handler and UI worker.
		galleryList();
		mMode = NEW;
		requestEbookList();

		if (myId == null || myId.length() == 0) {
			mIvmyinfo.setImageResource(R.drawable.btn_login_selector);
		} else {
			mIvmyinfo.setImageResource(R.drawable.btn_logout_selector);
		}

		return layout;
	}

	/**
	 * Parses the body into mDoc, fills galleryItems, and closes the progress dialog shown by
	 * galleryList.
	 */
	ResponseHandler<Document> mGalleryHandler = new ResponseHandler<Document>() {
		// The parsed document stays local and is returned; mDoc is left to the list handler.
		public Document handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			Document doc = Util.makeXmlDocument(response.getEntity().getContent());
			makeGalleryList(doc);
			Util.dismissDialog();
			return doc;
		}
	};

	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {

		public Document handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			// Stores the document in mDoc so makeEbookList, which takes no argument, can read it.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeEbookList();
			Util.dismissDialog();
			return mDoc;
		}
	};

	/**
	 * Runs after the list response. It copies the latest batch in
	 * mBooks into the list adapter and redraws the gallery and navigator. Nothing happens when the
	 * batch is empty.
	 */
	Runnable mUiWorker = new Runnable() {
		public void run() {
			if (mBooks != null && mBooks.size() > 0) {
				for (int i = 0; i < mBooks.size(); i++) {
					mAdapter.add(mBooks.get(i));
				}
				mAdapter.notifyDataSetChanged();
				gAdapter.notifyDataSetChanged();
				navi.invalidate();
				
				// After page 1 the adapter is set again and the list scrolls to the top, so a new
				// mode or sort starts at its first row.
				if(mStartPage == 1) {
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}

				mLoading = false;

				// A batch of fewer than 9 books ends paging: the footer is removed and mLoading
				// stays true, so the scroll listener makes no more requests until initBookList or
				// the sort picker resets it.
				if (mBooks.size() < mPerPage) {

					if (mMoreItems == true) {
						mLvBooks.removeFooterView(mFooterView);
						mMoreItems = false;
						mLoading = true;
					}
				}
			}
		}
	};

	/** Redraws the gallery and its navigator once the recommended books are in galleryItems. */
	Runnable mGalleryUiWorker = new Runnable() {
		public void run() {
			gAdapter.notifyDataSetChanged();
			// Page count is the gallery size divided by three, rounded up, e.g. 14 items give (14
			// + 2) / 3 = 5 pages.
			navi.setSize((gAdapter.getCount() + 2) / 3); navi.requestLayout();
			navi.invalidate();
		}
	};

	private void galleryList() {
		// Asks for page 1 of the recommend list with 14 items, sorted by the current mSortType.
		List<WebParam> webParams = MyShelfFragment.setMyShelfParam("recommend", 1,
				14);
		webParams.add(new WebParam("display", "list"));
		webParams.add(new WebParam("sortType", mSortType));
		webParams.add(new WebParam("user_id", CommonUtil
				.getEbookUserId(getActivity())));

		Util.showDialog();

		Util.requestWebservice(getActivity(), "xml.asp", webParams, mGalleryHandler,
				mGalleryUiWorker);
	}

	private void requestEbookList() {
		// Increments mStartPage before it is sent, e.g. after a reset it goes from 0 to 1, so each
		// call asks for the page after the last one.
		List<WebParam> webParams = MyShelfFragment.setMyShelfParam(mMode, ++mStartPage,
				mPerPage);
		webParams.add(new WebParam("display", "list"));
		webParams.add(new WebParam("sortType", mSortType));
		webParams.add(new WebParam("user_id", CommonUtil
				.getEbookUserId(getActivity())));

		Util.showDialog();

		Util.requestWebservice(getActivity(), "xml.asp", webParams, mResponseHandler,
				mUiWorker);
	}

	private void requestCategoryList() {
		CategoryListFragment categorylist = new CategoryListFragment();
		Util.startFragment(getActivity(), R.id.fragment_container, categorylist);
	}

	/**
	 * Reads the books of doc, then appends one thumbnail entry per book to galleryItems, the gallery
	 * adapter's list. Entries are appended, never cleared here.
	 */
	@SuppressWarnings("deprecation")
	private void makeGalleryList(Document doc) {
		List<Ebook> books = new ArrayList<Ebook>();

		if (doc != null) {
			NodeList paramValues = doc.getElementsByTagName("ParameterValue");

			for (int i = 1; i < paramValues.getLength(); i++) {
				Ebook ebook = new Ebook();

				// The text of each ParameterValue node is itself an XML string, which the Util
				// helpers read field by field into the Ebook.
				String xml = paramValues.item(i).getFirstChild().getNodeValue();

				Util.setBook(xml, ebook);
				ebook.setFileSize(Util.getValueFromXmlString(xml, "fileSize"));
				ebook.setVolumeCnt(Util.getIntValueFromXmlString(xml,
						"volumeCNT"));
				ebook.setLentCnt(Util.getIntValueFromXmlString(xml, "lentCNT"));
				ebook.setReserveCnt(Util
						.getIntValueFromXmlString(xml, "reserveCNT"));
				ebook.setLendingFlag(Util.getValueFromXmlString(xml,
						"lending_flag"));
				ebook.setReserveFlag(Util.getValueFromXmlString(xml,
						"reserve_flag"));
				ebook.setBookIntrd(Util.getValueFromXmlString(xml,
						"bookIntrd"));

				// dupFlag becomes true when the goods id is already in this batch. Duplicates are
				// dropped only within one response, because books is a fresh list for each call.
				boolean dupFlag = false;
				for (int a = 0; a < books.size(); a++) {
					if (ebook.getGoodsId().equals(books.get(a).getGoodsId())) {
						dupFlag = true;
						break;
					}
				}

				if (!dupFlag) {
					books.add(ebook);
				}
			}
		}

		// Only the thumbnail and goods id of each book are kept, which is all the gallery cell and
		// its click handler read.
		for(int i=0; i< books.size(); i++)	{
			BookInfo bi =new BookInfo();
			bi.set_String("thumbnail", books.get(i).getThumbNail());		
			bi.set_String("goods_id", books.get(i).getGoodsId());		
			galleryItems.add(bi);
		}
	}

	@SuppressWarnings("deprecation")
	private void makeEbookList() {
		// A new list each time, so duplicates are dropped only within one page, and a book that
		// appears on two pages is added twice.
		mBooks = new ArrayList<Ebook>();

		if (mDoc != null) {
			NodeList paramValues = mDoc.getElementsByTagName("ParameterValue");

			// Starts at 1, the same as in makeGalleryList, so the first ParameterValue node is skipped.
			for (int i = 1; i < paramValues.getLength(); i++) {
				Ebook ebook = new Ebook();

				String xml = paramValues.item(i).getFirstChild().getNodeValue();

				Util.setBook(xml, ebook);
				ebook.setFileSize(Util.getValueFromXmlString(xml, "fileSize"));
				ebook.setVolumeCnt(Util.getIntValueFromXmlString(xml,
						"volumeCNT"));
				ebook.setLentCnt(Util.getIntValueFromXmlString(xml, "lentCNT"));
				ebook.setReserveCnt(Util
						.getIntValueFromXmlString(xml, "reserveCNT"));
				ebook.setLendingFlag(Util.getValueFromXmlString(xml,
						"lending_flag"));
				ebook.setReserveFlag(Util.getValueFromXmlString(xml,
						"reserve_flag"));
				ebook.setBookIntrd(Util.getValueFromXmlString(xml,
						"bookIntrd"));

				boolean dupFlag = false;
				for (int a = 0; a < mBooks.size(); a++) {
					if (ebook.getGoodsId().equals(mBooks.get(a).getGoodsId())) {
						dupFlag = true;
						break;
					}
				}

				if (!dupFlag) {
					mBooks.add(ebook);
				}
			}
		}
	}

	private void showLoginDialog() {
		SettingbookFragment s = new SettingbookFragment();
		Util.startFragment(getActivity(), R.id.fragment_container, s);
	}

	private void showLogoutDialog() {
		// Returns without a dialog if the id is empty, which the login button already routes to
		// the login screen.
		if (myId != null && !myId.equalsIgnoreCase("")) {
			new AlertDialog.Builder(getActivity()).setTitle("알림")
					.setMessage("로그아웃 하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Logging out writes empty strings to every stored user id, the
							// library code and the password.
							CommonUtil.setAudioBookUserId(getActivity(), "");
							CommonUtil.setOrigenalUserId(getActivity(), "");
							CommonUtil.setLoginLibCode(getActivity(), "");
							CommonUtil.setEbookUserId(getActivity(), "");							
							CommonUtil.setUserPw(getActivity(), "");
							EBookDBHelper dbHelper = new EBookDBHelper(getActivity());
							// If the database holds an EPUB record, its file under the app's files
							// directory is removed before the record is deleted.
							BookInfoForm bif = dbHelper.getEpubFile1();
							if(bif != null) {
								String delpath = getActivity().getFilesDir().getAbsolutePath()+"/"+ Util.getString(getActivity(), R.string.sdcard_dir_name)+"/"+bif.getEpubFileName();			
								
								File delFile = new File(delpath);
								if(delFile.exists()) Util.deleteFileAndDirectory(delFile);
									
								dbHelper.deleteEpubFile();
							}
							// A new instance of this screen is opened so it reads the now empty
							// user id and shows the login icon.
							EbooknewFragment newFragment =new  EbooknewFragment();
							Util.startFragment(getActivity(), R.id.fragment_container, newFragment);
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();
		}

	}

	private void initBookList() {
		// Also disarms scroll paging until the user drags the new list.
		mIsTouched = false;

		mStartPage = 0;

		mBooks.clear();
		mAdapter.clear();
		if (!mMoreItems) mLvBooks.addFooterView(mFooterView); // the last list's short page removed it
		mMoreItems = true;
	}
}
