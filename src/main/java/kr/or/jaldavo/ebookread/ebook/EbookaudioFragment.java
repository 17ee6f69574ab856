/*
 * Runs the audiobook home screen: a horizontal gallery of new titles, a paged list of new or best
 * titles, a search box with a field picker, and a login or logout button. onCreateView wires every
 * listener and calls galleryList, whose response handler fills mBooks and galleryItems from the
 * new-titles feed; mUiWorker then copies mBooks into the list adapter and refreshes the gallery
 * and its page indicator. The New and Best tabs reset paging through initBookList and request
 * their first page, and a touch scroll to the bottom of the list requests the next page. mBooks,
 * mStartPage, mMode and mLoading are shared by the request methods, the response handlers and
 * mUiWorker, so a handler has to fill mBooks before mUiWorker reads it. Search, category, item
 * taps and login hand off to other fragments through Util.startFragment.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.app.AlertDialog;
import android.content.Context;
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
import kr.or.jaldavo.ebookread.audiobook.AudioBookStatistic;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.BookInfo;
import kr.or.jaldavo.ebookread.global.GalleryAdapter;
import kr.or.jaldavo.ebookread.global.GalleryNavigator;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.library.card.json.EbookbastaudioListJson;
import kr.or.jaldavo.ebookread.library.card.json.EbookmdaudioListJson;
import kr.or.jaldavo.ebookread.library.card.json.EbooknewaudioListJson;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;
import kr.or.jaldavo.ebookread.setting.SettingaudioFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

/**
 * 
 * <pre> 
 *			파일명	: EbookaudioFragment.java
 *			설명	: 오디오북의 메인 화면 담당.
 *			
 * </pre> 
 */
public class EbookaudioFragment extends Fragment {

	private GalleryAdapter gAdapter;
	private GalleryNavigator navi;
	/**
	 * Page size for list requests; mUiWorker treats a fetch with fewer than this many books as the
	 * last page.
	 */
	private static final int mPerPage = 9;
	/**
	 * These three feed addresses are rewritten by AudioBookStatistic.apiUrl in onCreateView, and
	 * newEbookList and bestEbookList append a page parameter to the rewritten value.
	 */
	private String AUDIO_NEW_EBOOK_URL = "http://www3.audio-service.example/audio/api/newVolume.php?paid=PARTNER_ID";
	private String AUDIO_BEST_EBOOK_URL = "http://www3.audio-service.example/audio/api/bestVolume.php?paid=PARTNER_ID";
	private String AUDIO_MD_EBOOK_URL = "http://www3.audio-service.example/audio/api/mdVolume.php?paid=PARTNER_ID";

	private String mSearchOption;
	private Button mBtnSearchOption;
	private QuickAction mQuickAction;
	private EditText mEtSearchBox;
	private ImageButton mTvSearchButton;
	private TextView mTvNew;
	private TextView mTvBest;
	private TextView mTvCategorySearch;
	private ListView mLvBooks;
	private TextView mTvEmpty;
	private View mFooterView;
	/**
	 * Holds the latest fetched batch, not the whole list: each fetch method replaces this
	 * reference, and mUiWorker appends its contents to mAdapter.
	 */
	private ArrayList<EBooknewaudioListVO> mBooks = new ArrayList<EBooknewaudioListVO>();
	/**
	 * Sent unchanged as the sortType parameter of every xml.asp request.
	 */
	private int mSortType = 1;
	/**
	 * XML parsed from the most recent xml.asp response, overwritten by whichever handler ran last.
	 */
	private Document mDoc;
	private AccountHelper dbHelper = null;

	public static final String NEW = "new";
	public static final String BEST = "best";
	public static final String RECOMMEND = "recommend";
	/**
	 * Compared by reference against NEW and BEST in the scroll listener, so it must be set from
	 * those constants or from an equal literal.
	 */
	public String mMode;
	private int checkedLib = 0;
	/**
	 * Page number of the last list request; each request method increments it before building its
	 * parameters, so it also counts pages already loaded.
	 */
	private int mStartPage = 0;
	/**
	 * Set on the first touch scroll and cleared by initBookList; it keeps onScroll calls made
	 * during layout from loading a page before the user drags the list.
	 */
	private boolean mIsTouched = false;
	/**
	 * True while a page request is pending, which blocks duplicate requests from repeated onScroll
	 * calls; it is also left true once the last page is reached.
	 */
	private boolean mLoading = false;
	/**
	 * Goes false once a short page arrives, so the footer is removed only once.
	 */
	private boolean mMoreItems = true;
	private EbookaudioAdapter mAdapter;
	private ImageButton mIvmyinfo;
	private ImageButton viewup;
	private Gallery mGallery = null;
	private EbooknewaudioListJson mNewListJson = null;
	private EbookbastaudioListJson mBestListJson = null;
	private EbookmdaudioListJson mMdListJson = null;
	private String myId = "";
	/**
	 * Backing list for gAdapter; makeGalleryList appends to it, and gallery positions index it
	 * directly.
	 */
	private ArrayList<BookInfo> galleryItems;
	ImageView larrow;
	ImageView rarrow;
	
	public EbookaudioFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.audiomain,null);
		// ************** Initialize **************** //
		dbHelper = new AccountHelper(getActivity().getApplicationContext());
		AUDIO_NEW_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_NEW_EBOOK_URL);
		AUDIO_BEST_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_BEST_EBOOK_URL);
		AUDIO_MD_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_MD_EBOOK_URL);

		mBtnSearchOption = (Button)view.findViewById(R.id.ebook_searchoption);
		mEtSearchBox = (EditText)view.findViewById(R.id.ebook_searchbox);
		mTvSearchButton = (ImageButton)view.findViewById(R.id.ebook_searchbutton);
		mTvCategorySearch = (TextView)view.findViewById(R.id.seg_CategorySearch);
		mTvNew =(TextView)view.findViewById(R.id.seg_first);
		mTvBest = (TextView)view.findViewById(R.id.seg_third);
		mLvBooks = (ListView)view.findViewById(R.id.nontitled_list);
		mTvEmpty = (TextView)view.findViewById(R.id.empty);
		mIvmyinfo =(ImageButton)view.findViewById(R.id.seg_myinfo);
		larrow = (ImageView)view.findViewById(R.id.larrow);
		rarrow = (ImageView)view.findViewById(R.id.rarrow);

		navi = (GalleryNavigator) view.findViewById(R.id.navi);
		viewup = (ImageButton) view.findViewById(R.id.viewup);

		// 개인정보
		myId = CommonUtil.getEbookUserId(getActivity());
		// ************** Initialize **************** //

		// Gallery
		galleryItems = new ArrayList<BookInfo>();
		mGallery= (Gallery)view.findViewById(R.id.gallery1);


		gAdapter = new GalleryAdapter(getActivity(),R.layout.home_gallery_cell,galleryItems);

		mGallery.setAdapter(gAdapter);

		// Ebook list
		mNewListJson = new EbooknewaudioListJson();
		mBestListJson = new EbookbastaudioListJson();
		mMdListJson = new EbookmdaudioListJson();
		// The button label and mSearchOption start at the first option, matching index 0 of the
		// quick action list below.
		mBtnSearchOption.setText("도서명");
		mSearchOption = "title";
		// Raises mStartPage from 0 to 1 before the first load, so the gallery response takes the
		// first-page branch of mUiWorker; a later bottom scroll in new mode then asks for page 2.
		mStartPage++;

		// **************************** 검색옵션 **************************** //

		final List<ActionItem> aiSearchOptions = new ArrayList<ActionItem>();

		ActionItem aiTitle = new ActionItem();
		ActionItem aiAuthor = new ActionItem();
		ActionItem aiPublisher = new ActionItem();

		aiTitle.setTitle("도서명");
		aiAuthor.setTitle("저자명");
		aiPublisher.setTitle("출판사명");
		aiSearchOptions.add(aiTitle);
		aiSearchOptions.add(aiAuthor);
		aiSearchOptions.add(aiPublisher);

		mQuickAction = new QuickAction(getActivity());
		mQuickAction.setAnimStyle(5);

		// Items are added in list order, so the positions passed to onItemClick match the case
		// numbers below: 0 title, 1 author, 2 publisher.
		for (final ActionItem item : aiSearchOptions) {
			mQuickAction.addActionItem(item);
		}

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				mBtnSearchOption.setText(aiSearchOptions.get(pos).getTitle());
				switch (pos) {
				case 0:
					mSearchOption = "title";
					break;
				case 1:
					mSearchOption = "author";
					break;
				case 2:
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
		// **************************** 검색옵션 **************************** //
		mEtSearchBox.setSingleLine();
		// Enter on key-down hides the keyboard and reuses the search button's click path;
		// returning true consumes it, while key-up and other keys return false.
		mEtSearchBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						mTvSearchButton.performClick();
						return true;
					}
				}
				return false;
			}
		}); 

		viewup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EbookaudiobooklistFragment eafragment = new EbookaudiobooklistFragment();
				Util.startFragment(getActivity(), R.id.fragment_container, eafragment);				
			}
		});
		mTvSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty query opens the result fragment; an empty box shows a toast and
				// stays on this screen.
				if ((mEtSearchBox.getText().toString() != null)	&& (!mEtSearchBox.getText().toString().equals(""))) {
					// The result fragment gets the mode "search", the field chosen in the quick
					// action and the raw text; no trimming is applied, so a query of spaces is
					// sent as typed.
					EbookaudioListFragment alfragment = new EbookaudioListFragment("search", mSearchOption, mEtSearchBox.getText().toString(), null);
					Util.startFragment(getActivity(), R.id.fragment_container, alfragment);
					
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Toast.makeText(getActivity(), "검색어를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mIvmyinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty stored user id counts as logged in; null or empty opens the settings
				// fragment for login instead.
				if(myId !=null && myId.length()!= 0){
					showLogoutDialog();
				}else{
					showLoginDialog();
				}
			}
		});
		
		larrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				int pos = mGallery.getSelectedItemPosition();
				// Velocity is 60 dp in pixels times a factor chosen by the position within its
				// group of three. A positive velocity moves toward earlier items. Example: at
				// density 2.0, px is 120, and position 4 (4 % 3 == 1) flings at 1320. Nothing
				// happens at positions 0 and 1.
				if(pos > 1){
				if(pos % 3 ==1){
					mGallery.onFling(null, null, px*11, 0);
				}	
				else if(pos % 3 ==2){
					mGallery.onFling(null, null, px*5, 0);
				}
				else if(pos % 3 ==0){
					mGallery.onFling(null, null, px*8, 0);
				}
				}
				
			}
		});
		
		rarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Mirrors the left arrow with negative velocities, which move toward later items;
				// it acts only below gAdapter.getCount() - 2. Example: 14 items at density 2.0
				// gives px 120, and position 3 (3 % 3 == 0) flings at -600, while positions 12 and
				// 13 do nothing.
				int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				int pos = mGallery.getSelectedItemPosition();
				if(pos < ( gAdapter.getCount() - 2 )){
				if(pos % 3 ==1){
					mGallery.onFling(null, null, -(px*11), 0);
				}	
				else if(pos % 3 ==2){
					mGallery.onFling(null, null, -(px*8), 0);
				}
				else if(pos % 3 ==0){
					mGallery.onFling(null, null, -(px*5), 0);
				}
				}
				
			}
		});
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
				// Selecting either end item waits 200 ms and then moves the selection one step
				// inward, so a neighbour stays on each side; with 2 or fewer books, judged by
				// mBooks rather than the gallery count, it falls back to position 0.
				if(position == 0) {
					try {
						Thread.sleep(200);
						// 3개 이상이면서 첫번째 화상이 선택되면
						if(mBooks.size() > 2) {
							// 둘째 화상이 중앙에 있도록 계산해어야 한다.
							mGallery.setSelection(1);
						} else {
							mGallery.setSelection(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} else if(position == (gAdapter.getCount()-1)) {
					
					try {
						Thread.sleep(200);
						if(mBooks.size() > 2) {
						mGallery.setSelection(gAdapter.getCount()-2);
						} else {
							mGallery.setSelection(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Pages in the indicator hold three items each, so position 7 marks page 2 (7 /
				// 3).
				navi.setPosition(position / 3);
				navi.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});	

		mTvNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvNew.setSelected(true);
				mTvBest.setSelected(false);
				mTvCategorySearch.setSelected(false);
				// initBookList runs before the request so mStartPage goes 0 to 1 and mUiWorker
				// re-attaches the adapter and scrolls to the top.
				initBookList();
				mMode = NEW;
				requestEbookList();				
			}
		});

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

		mTvCategorySearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvNew.setSelected(false);
				mTvBest.setSelected(false);
				mTvCategorySearch.setSelected(true);
				// Opens the category screen without resetting the loaded list.
				requestCategoryList();
			}
		});


		mTvEmpty.setText("결과가 없습니다.");
		// The list shows the empty-result text whenever its adapter holds no rows.
		mLvBooks.setEmptyView(mTvEmpty);
		mAdapter = new EbookaudioAdapter(getActivity(), R.layout.audioebook_item, mBooks);   
		mLvBooks.setAdapter(mAdapter);


		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					mIsTouched = true;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible, for example first 5 plus visible 4 equals
				// total 9; mLoading is set before the request so the following onScroll calls do
				// not queue another one.
				if (mIsTouched && (firstVisibleItem + visibleItemCount == totalItemCount) && !mLoading) {
					mLoading = true;
					// Only the New and Best modes load more pages; in any other mode no request is
					// made.
					if(mMode == NEW)
						requestEbookList();
					if(mMode == BEST)
						requestBestEbookList();
				}
			}
		});

		// 리스트 아이템 클릭시
		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows are cast to EBooknewaudioListVO and their voId opens the detail fragment.
				EBooknewaudioListVO book = (EBooknewaudioListVO) parent.getItemAtPosition(position);
				String voId = book.getVoId();
				
				EbookInfoaudioFragment eiafragment = new EbookInfoaudioFragment(voId);
				Util.startFragment(getActivity(), R.id.fragment_container, eiafragment);
			}
		});

		// 갤러리 아이템 클릭시
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Gallery positions index galleryItems directly, so galleryItems must stay in the order
				// the adapter shows it.
				String voId = galleryItems.get(position).get_String("voId");
				
				EbookInfoaudioFragment eiafragment = new EbookInfoaudioFragment(voId);
				Util.startFragment(getActivity(), R.id.fragment_container, eiafragment);
			}
		});

		// The first load uses the gallery request; its result feeds both the gallery and the list
		// through mUiWorker.
		galleryList();

		// A string literal equal to a compile-time constant is the same interned object, so this
		// value passes the scroll listener's mMode == NEW test.
		mMode = "new";
		if(myId !=null && myId.length()!= 0){
			mIvmyinfo.setImageResource(R.drawable.btn_logout_selector);
		}else{
			mIvmyinfo.setImageResource(R.drawable.btn_login_selector);
		}
		
		return view;
	}
	// UI Handler
	ResponseHandler<Document> mGalleryHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			// Parses the xml.asp response, then fills mBooks and galleryItems from the new-titles
			// feed, then closes the progress dialog shown by galleryList.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeGalleryList();
			Util.dismissDialog();
			return mDoc;
		}
	};
	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			// Same sequence as the gallery handler, but fills mBooks from the page of the
			// new-titles feed given by mStartPage.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			newEbookList();
			Util.dismissDialog();
			return mDoc;
		}
	};
	ResponseHandler<Document> mBestResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			// Same sequence, with mBooks filled from the best-titles feed at the current page.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			bestEbookList();
			Util.dismissDialog();
			return mDoc;
		}
	};
	ResponseHandler<Document> mdResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			// Same sequence, with mBooks filled from the MD feed, which takes no page parameter.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			mdEbookList();
			Util.dismissDialog();
			return mDoc;
		}
	};

	// UI Thread Worker
	Runnable mUiWorker = new Runnable() {
		@Override
		public void run() {
			// 가져온 데이터가 있으면 리스트 아답터에 넣는다. 
			if (mBooks != null && mBooks.size() > 0){
				
				// Appends the batch to rows already in the adapter, so pages accumulate until
				// initBookList clears it.
				for (int i = 0; i < mBooks.size(); i++) {
					mAdapter.add(mBooks.get(i));
				}

				// 서재 탭 상태를 설정
				mAdapter.setMode(mMode);
				mAdapter.notifyDataSetChanged();
				gAdapter.notifyDataSetChanged();
				// Indicator size is the item count divided by three, rounded up: 14 items give (14
				// + 2) / 3 = 5 pages.
				navi.setSize((gAdapter.getCount() + 2) / 3); navi.requestLayout();
				navi.invalidate();	
				
				// 요청시점의 페이지가 1일때. 즉, 검색 또는 탭 변경시
				if (mStartPage == 1) {
					mLvBooks.setAdapter(mAdapter);
					mLvBooks.setSelection(0);
				}
				// 로딩 완료
				mLoading = false;

				// 페이지 미만 데이터면 더 이상 데이터가 없는 것으로 판단한다.
				if (mBooks.size() < mPerPage){
					if (mMoreItems) {
						mLvBooks.removeFooterView(mFooterView);
						mMoreItems = false;
						mLoading = true;
					}
				}
			}
		}
	};

	private void galleryList() {
		// Asks for page 1 with 14 items in the current mode, which is null at this point because
		// mMode is assigned after galleryList is called.
		List<WebParam> params = MyShelfFragment.setMyShelfParam(mMode, 1, 14);
		params.add(new WebParam("display", "list"));
		params.add(new WebParam("sortType", mSortType));
		params.add(new WebParam("user_id", myId));
		Util.showDialog(); 
		// The gallery handler and mUiWorker are both passed to Util.requestWebservice.
		Util.requestWebservice(getActivity(), "xml.asp", params, mGalleryHandler, mUiWorker);
	}

	private void requestEbookList() {
		// Incrementing first means the request after initBookList is for page 1.
		mStartPage++;
		List<WebParam> params = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		params.add(new WebParam("display", "list"));
		params.add(new WebParam("sortType", mSortType));
		params.add(new WebParam("user_id", myId));
		Util.showDialog(); 
		Util.requestWebservice(getActivity(), "xml.asp", params, mResponseHandler, mUiWorker);
	}


	private void requestBestEbookList() {
		mStartPage++;
		// Uses the same parameter set as requestEbookList; only the response handler, and so the
		// feed read into mBooks, differs.
		List<WebParam> params = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		params.add(new WebParam("display", "list"));
		params.add(new WebParam("sortType", mSortType));
		params.add(new WebParam("user_id", myId));
		Util.showDialog(); 
		Util.requestWebservice(getActivity(), "xml.asp", params, mBestResponseHandler, mUiWorker);
	}

	private void requestmdEbookList() {
		// Advances mStartPage like the other list requests, though mdEbookList fetches the same
		// address for every page.
		mStartPage++;
		List<WebParam> params = MyShelfFragment.setMyShelfParam(mMode, mStartPage, mPerPage);
		params.add(new WebParam("display", "list"));
		params.add(new WebParam("sortType", mSortType));
		params.add(new WebParam("user_id", myId));
		Util.showDialog(); 
		Util.requestWebservice(getActivity(), "xml.asp", params, mdResponseHandler, mUiWorker);
	}

	private void requestCategoryList() {
		CategoryaudioListFragment catafragment = new CategoryaudioListFragment();
		Util.startFragment(getActivity(), R.id.fragment_container, catafragment);			
	}

	private void makeGalleryList(){


		// Reads the unpaged new-titles feed and keeps it in mBooks, so the same books reach both
		// the gallery and the list adapter.
		mBooks = mNewListJson.getEbookList(AUDIO_NEW_EBOOK_URL);


		// Each gallery entry keeps the cover address under "thumbnail" and the id under "voId",
		// the key the gallery click listener reads back.
		for(int i=0; i < mBooks.size(); i++) {
			BookInfo img = new BookInfo();
			img.set_String("thumbnail", mBooks.get(i).getImageUrl());
			img.set_String("voId", mBooks.get(i).getVoId());
			galleryItems.add(img);
		}
	}

	private void newEbookList() {
		// Example: with mStartPage 2 the address ends in "&page=2".
		mBooks = mNewListJson.getEbookList(AUDIO_NEW_EBOOK_URL + "&page=" + String.valueOf(mStartPage));
	}

	private void bestEbookList() {
		mBooks = mBestListJson.getEbookList(AUDIO_BEST_EBOOK_URL + "&page=" + String.valueOf(mStartPage));
	}

	private void mdEbookList() {
		mBooks = mMdListJson.getEbookList(AUDIO_MD_EBOOK_URL);
	}

	private void showLoginDialog() {	
		SettingaudioFragment sfragment = new SettingaudioFragment();
		Util.startFragment(getActivity(), R.id.fragment_container, sfragment);			
	}

	private void showLogoutDialog() {	
		// Repeats the caller's check, so the dialog never appears without a stored user id.
		if(myId !=null &&!myId.equalsIgnoreCase("")){
			new AlertDialog.Builder(getActivity()).setTitle("알림")  
			.setMessage("로그아웃 하시겠습니까?")  
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clears five stored account values to empty strings; because the id is
					// emptied, the fragment created below reads myId as logged out.
					CommonUtil.setAudioBookUserId(getActivity(),"");
					CommonUtil.setOrigenalUserId(getActivity(), "");
					CommonUtil.setLoginLibCode(getActivity(), "");
					CommonUtil.setEbookUserId(getActivity(), "");
					CommonUtil.setUserPw(getActivity(), "");
					EBookDBHelper dbHelper = new EBookDBHelper(getActivity());
					// Removes the stored audiobook file only when getEpubFile1 returns a record;
					// the database record is deleted even when the file is already gone.
					BookInfoForm bookInfoVO =  dbHelper.getEpubFile1();
					if(bookInfoVO != null){
						// The path is the app's internal files directory, then the folder named by
						// sdcard_dir_name, then the stored file name.
						String audiobookFullPathFileName = getActivity().getFilesDir().getAbsolutePath() +"/";
						audiobookFullPathFileName += Util.getString(getActivity(), R.string.sdcard_dir_name) + "/" + bookInfoVO.getEpubFileName();
						File dfile = new File(audiobookFullPathFileName);
						if(dfile.exists()){
							Util.deleteFileAndDirectory(dfile);	
						}	
						dbHelper.deleteEpubFile();
					}

					// Replacing the screen with a new instance reruns onCreateView, which reloads
					// the gallery and shows the login icon.
					EbookaudioFragment afragment = new EbookaudioFragment();
					Util.startFragment(getActivity(), R.id.fragment_container, afragment);	
				}  
			})  
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss(); 

				}  
			})  
			.show();  
		}
	}
	/**
	 * Resets paging before a tab reload: the page goes back to 0 and the scroll listener is
	 * re-armed only after the next touch scroll.
	 */
	private void initBookList() {
		mIsTouched = false;
		mStartPage = 0;
		// Clears the list that mBooks refers to now, which is the last fetched batch, and then
		// empties the adapter's rows.
		mBooks.clear();		
		mAdapter.clear();
		mMoreItems = true;
	}
}
