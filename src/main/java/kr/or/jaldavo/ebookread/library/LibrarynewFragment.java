/*
 * Builds the library home screen: a search bar whose popup switches between e-books and
 * audiobooks, two tabs that reload a thumbnail gallery and a best list for the chosen kind, a
 * notice headline, and a login or logout button. The int field type (0 for e-books, 1 for
 * audiobooks) is shared state read by search, list clicks and the best-list handler. Each load
 * goes through Util.requestWebservice with a ResponseHandler that parses the XML reply and fills a
 * list, plus a Runnable that pushes that list into an adapter. Gallery cells accumulate in
 * imgList1, so a tab switch calls initBookList before reloading. Audiobook rows come from
 * EbooknewaudioListJson rather than from the XML reply.
 */
package kr.or.jaldavo.ebookread.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import eco.app.com.util.CommonUtil;
import eco.app.ebook.viewer.EBookDBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.EbookInfoFragment;
import kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.EbookAdapter;
import kr.or.jaldavo.ebookread.ebook.EbookaudioListFragment;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.BookInfo;
import kr.or.jaldavo.ebookread.global.GalleryAdapter;
import kr.or.jaldavo.ebookread.global.GalleryNavigator;
import kr.or.jaldavo.ebookread.global.GallerylibAdapter;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.library.card.json.EbooknewaudioListJson;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;
import kr.or.jaldavo.ebookread.library.web.AppWebLibraryFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebnetViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebqandaViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebuseViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebuserbookViewFragment;
import kr.or.jaldavo.ebookread.myshelf.MyShelfFragment;
import kr.or.jaldavo.ebookread.setting.SettingminiFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LibrarynewFragment extends Fragment {
/**
 * Gallery e-books from the latest XML reply; makeGalleryList replaces this with a new list on
 * every reply, and mGalleryUiWorker reads its size.
 */
private List<Ebook> mBooks = new ArrayList<Ebook>();
/**
 * Rows for the e-book best list; makeEbookList appends only goods ids not already present, so a
 * repeated load does not duplicate rows.
 */
private List<Ebook> bestEBook = new ArrayList<Ebook>();
/**
 * Rows for the audiobook best list; makeAudioBookList stores each audiobook id in goodsId, so the
 * list click can hand it to the audiobook detail screen.
 */
private List<Ebook> bestAudioBook = new ArrayList<Ebook>();
/**
 * Stays null until mEBookUiWorker first runs, which is why initBookList checks it before use.
 */
private ArrayAdapter listAdapter = null;
private final String RECOMMEND = "recommend";
/**
 * 0 selects e-books and 1 audiobooks; set by the tabs and by the search option popup, and read by
 * search, the best-list click, mEBookBestandler and mEBookUiWorker.
 */
private int type = 0;
private QuickAction mQuickAction;
private AccountHelper dbHelper = null;
private EditText mEtSearchBox;
private String mSearchOption;
private Button noticeBtn;
private TextView noticeTitle;
private boolean mIsTouched = false;
ImageView larrow,rarrow;
/**
 * imgList1 backs the gallery adapter; makeGalleryList and makeAudioGalleryList both append to it
 * rather than replace it.
 */
private ArrayList<BookInfo> imgList1, imgList2;
private GalleryAdapter gAdapter1;
private GallerylibAdapter gAdapter;
private Gallery mGallery = null;
private Gallery mGallery1 = null;
private EbookAdapter mAdapter;
/**
 * Row id handed to dbHelper.getLib("_id", ...) by every goApp*WebView method that looks up a
 * Library.
 */
private int checkedLib = 0;
private Document mDoc,ebookDoc;
private int mSortType = 1;
/**
 * Page offset; requests send mStartPage + 1, so after initBookList the next request asks for 1.
 */
private int mStartPage = 0;
private ArrayList<EBooknewaudioListVO> mAudioBooks = new ArrayList<EBooknewaudioListVO>();
private ArrayList<EBooknewaudioListVO> bestAudioBooks = new ArrayList<EBooknewaudioListVO>();
private boolean mLoading = false;
/**
 * Threshold for a short reply: when a gallery load yields fewer items than this, the UI workers
 * clear mMoreItems and set mLoading.
 */
private final int mPerPage = 9;
private boolean mMoreItems = true;
private String myId ="";
private String myPwd = "";
private String myLibCode = "";
private String myOrgId = "";
private GalleryNavigator navi;
private EbooknewaudioListJson Ebooknewadio = null;
/**
 * Holds only a path until onCreateView prefixes the audiobook_service_url string and appends the
 * audiobook_paid string, giving the full URL that makeAudioGalleryList fetches.
 */
private String AUDIO_NEW_EBOOK_URL = "/audio/api/newVolume.php?paid=";
/**
 * Completed the same way in onCreateView; makeAudioBookList fetches the audiobook best list from
 * it.
 */
private String AUDIO_BEST_EBOOK_URL ="/audio/api/bestVolume.php?paid=";
private ListView mainBookList = null;
private View headerView = null;
private String loginUserId = null;
private String loginPw = null;
private String Libcode = null;
private TextView listTitle = null;

@Override
public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
	LinearLayout fragView = (LinearLayout) inflater.inflate(R.layout.library_nmain, null);
	dbHelper = new AccountHelper(getActivity().getApplicationContext());
	Ebooknewadio = new EbooknewaudioListJson();
	// Example: with service URL S and paid value P, the field becomes S +
	// "/audio/api/newVolume.php?paid=" + P.
	AUDIO_NEW_EBOOK_URL = getString(R.string.audiobook_service_url) + AUDIO_NEW_EBOOK_URL + getString(R.string.audiobook_paid);
	AUDIO_BEST_EBOOK_URL = getString(R.string.audiobook_service_url) + AUDIO_BEST_EBOOK_URL + getString(R.string.audiobook_paid);
	mBtnSearchOption = (Button) fragView.findViewById(R.id.ebook_searchoption);
	mEtSearchBox = (EditText) fragView.findViewById(R.id.ebook_searchbox);
	mBtnSearch = (ImageButton) fragView.findViewById(R.id.ebook_searchbutton);
	mBtnTabbook = (Button) fragView.findViewById(R.id.request_book);
	mBtnTabaudio=(Button) fragView.findViewById(R.id.send_audio);
	noticeTitle = (TextView) fragView.findViewById(R.id.noticeTitle);
	noticeBtn = (Button) fragView.findViewById(R.id.btnMore);
	mIvmyinfo = (ImageButton) fragView.findViewById(R.id.seg_myinfo);
	navi = (GalleryNavigator)fragView.findViewById(R.id.navi);
	larrow = (ImageView)fragView.findViewById(R.id.larrow);
	rarrow = (ImageView)fragView.findViewById(R.id.rarrow);
	imgList1= new ArrayList<BookInfo>();
	imgList2 = new ArrayList<BookInfo>();
	mGallery = (Gallery)fragView.findViewById(R.id.gallery1);
	gAdapter = new GallerylibAdapter(getActivity(),
	        R.layout.home_librarygallery_cell, imgList1);
	mGallery.setAdapter(gAdapter);
	mainBookList =(ListView)fragView.findViewById(R.id.mainBookList);
	listTitle = (TextView)fragView.findViewById(R.id.headerText);
	// The screen opens on the e-book tab, so the list header starts with the e-book title.
	listTitle.setText("전자책 인기자료");
	// Opens the notice board list in a web view; goAppNetWebView does nothing if no Library row
	// matches checkedLib.
	noticeBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goAppNetWebView(getString(R.string.notice_board_url) + "board_list.do?boardname=notice");
		}
	});
	// Each list item is an Ebook whose goodsId holds an e-book goods id or, for audiobook rows,
	// the voId. type picks the detail screen, and since the search popup also sets type, the
	// choice follows whichever of tab or popup was used last.
	mainBookList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			String goodsId = ((Ebook)parent.getAdapter().getItem(position)).getGoodsId();
			if(type==0){
				EbookInfoFragment ebookInfo = new EbookInfoFragment(goodsId);
				Util.startFragment(getActivity(), R.id.fragment_container, ebookInfo);
			}
			else if(type ==1){
				EbookInfoaudioFragment ebookInfo = new EbookInfoaudioFragment(goodsId);
				Util.startFragment(getActivity(), R.id.fragment_container, ebookInfo);
			}
			
			
			
		}
		
	});
	
	// Credentials are read once per view creation; logout replaces this fragment with a new one so
	// they are read again.
	myId = CommonUtil.getEbookUserId(getActivity());
	myPwd = CommonUtil.getUserPw(getActivity());
	myLibCode = CommonUtil.getLoginLibCode(getActivity());
	myOrgId = CommonUtil.getOrigenalUserId(getActivity());
	Log.v("myId",myId);
	Log.v("myLibCode",myLibCode);
	Log.v("myOrgId",myOrgId);
	// Search starts as e-book with option "total", matching type 0 and the selected e-book tab.
	mBtnSearchOption.setText("전자책");
	mSearchOption = "total";
	mBtnTabbook.setSelected(true);
	final List<ActionItem> aiSearchOptions = new ArrayList<ActionItem>();
	
	ActionItem ebookItem = new ActionItem();
	ActionItem audioItem = new ActionItem();
	ebookItem.setTitle("전자책");
	audioItem.setTitle("오디오북"); 

	aiSearchOptions.add(ebookItem);
	aiSearchOptions.add(audioItem);
	
	// Items are added in the order e-book, audiobook; the click position indexes aiSearchOptions,
	// so that order must match the switch below.
	mQuickAction = new QuickAction(getActivity());
	mQuickAction.setAnimStyle(5);
	
	for (ActionItem ai : aiSearchOptions) {
		mQuickAction.addActionItem(ai);
	}
	
	mQuickAction
			.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(int pos) {
					mBtnSearchOption.setText(aiSearchOptions.get(pos)
							.getTitle());
					
					// Position 0 sets type 0 and position 1 sets type 1; both keep mSearchOption
					// at "total", so the search button then branches on type alone.
					switch(pos){
					case 0 :
						type = 0;
						mSearchOption = "total";
						break;
						
					case 1 :
						type = 1;
						mSearchOption = "total";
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

	mEtSearchBox.setSingleLine();
	// Acts only on ACTION_DOWN of Enter, so the key-up does not search a second time; it hides the
	// keyboard and triggers the search button, returning true to consume the key. Other keys
	// return false so typing goes on normally.
	mEtSearchBox.setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mEtSearchBox.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				mBtnSearch.performClick();
				return true;
			}
			return false;
		}
	});

	// An empty query shows a toast and opens nothing; otherwise a result fragment is built from
	// "search", the option and the query text, and the keyboard is hidden after navigation.
	mBtnSearch.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if (mSearchOption.equals("title")) {
				if (mEtSearchBox.getText().toString() != null
						&& !mEtSearchBox.getText().toString().equals("")) {
					LibraryebookListFragment ebookLibraryFrag = new LibraryebookListFragment(
							"search", mSearchOption, mEtSearchBox.getText()
									.toString(), null);
					Util.startFragment(getActivity(),
							R.id.fragment_container, ebookLibraryFrag);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mEtSearchBox.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Toast.makeText(getActivity(), "검색어를 입력해 주세요.",
							Toast.LENGTH_SHORT).show();
				}
			} else if (mSearchOption.equals("author")) {
				if (mEtSearchBox.getText().toString() != null
						&& !mEtSearchBox.getText().toString().equals("")) {
					LibraryEbookaudioFragment ebookLibraryFrag = new LibraryEbookaudioFragment(
							"search", mSearchOption, mEtSearchBox.getText()
									.toString(), null);
					Util.startFragment(getActivity(),
							R.id.fragment_container, ebookLibraryFrag);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mEtSearchBox.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Toast.makeText(getActivity(), "검색어를 입력해 주세요.",
							Toast.LENGTH_SHORT).show();
				}
			} else if (mSearchOption.equals("total")) {
				if (mEtSearchBox.getText().toString() != null
						&& !mEtSearchBox.getText().toString().equals("")) {
					// In "total" mode type 0 opens the e-book result list and type 1 the audiobook
					// result list.
					if(type==0){
						LibraryebookListFragment ebookLibraryFrag = new LibraryebookListFragment(
								"search", mSearchOption, mEtSearchBox.getText()
										.toString(), null);
						Util.startFragment(getActivity(),
								R.id.fragment_container, ebookLibraryFrag);
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mEtSearchBox.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						
					}
					else if(type ==1){
						EbookaudioListFragment ebookFrag = new EbookaudioListFragment(
								"search", mSearchOption, mEtSearchBox.getText()
										.toString(), null);
						Util.startFragment(getActivity(),
								R.id.fragment_container, ebookFrag);
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mEtSearchBox.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
				} else {
					Toast.makeText(getActivity(), "검색어를 입력해 주세요.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	});
	
		
	
	// A non-empty myId means a user is stored, so the button offers logout; otherwise it opens the
	// login screen.
	mIvmyinfo.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(myId != null && myId.length() != 0) {
				showLogoutDialog();
			} else {
				// 로그인 
				showLoginDialog();
			}
		}
	});

	larrow.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      	// scrollW is 60 dp in pixels; at density 2.0 it is 120.
      	int scrollW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
      	int pos = mGallery.getSelectedItemPosition();

      
      	
       // Acts only past position 1, because onItemSelected moves the selection off position 0. pos
       // % 3 picks the velocity multiple: 1 gives 11, 2 gives 5, 0 gives 8. Example at density
       // 2.0: pos 4 gives 4 % 3 = 1, so the fling velocity is 120 * 11 = 1320.
       if(pos > 1) {
            pos = pos % 3;
            if (pos== 1) {
            	
 mGallery.onFling(null, null, scrollW * 11, 0);
            }
            else if (pos == 2) {
mGallery.onFling(null, null, scrollW * 5, 0);
            }
            else if (pos == 0) {
mGallery.onFling(null, null, scrollW * 8, 0);
            }
        }
      }
 });
	rarrow.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      	int scrollW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
      	int pos = mGallery.getSelectedItemPosition();

      	// Both type branches apply the same rule. It acts only below count - 2, because the last
      	// cell is bounced away in onItemSelected, and it uses negative velocities: 1 gives -11, 2
      	// gives -8, 0 gives -5. Example at density 2.0: pos 5 gives 2, so the velocity is -960.
      	if(type ==0){
      		if(pos < gAdapter.getCount() - 2) {
    	            pos = pos % 3;
    	            if (pos== 1)
    	            	mGallery.onFling(null, null, -scrollW * 11, 0);
    	            else if (pos == 2)
    	            	mGallery.onFling(null, null, -scrollW * 8, 0);
    	            else if (pos == 0)
    	            	mGallery.onFling(null, null, -scrollW * 5, 0);
    	        	}
      	}
      	else if(type ==1){	
      	if(pos < gAdapter.getCount() - 2) {
            pos = pos % 3;
            if (pos== 1)
            	mGallery.onFling(null, null, -scrollW * 11, 0);
            else if (pos == 2)
            	mGallery.onFling(null, null, -scrollW * 8, 0);
            else if (pos == 0)
            	mGallery.onFling(null, null, -scrollW * 5, 0);
        	}
      }
      	
      }
 });
	// type is set before the loads because mEBookBestandler reads it to choose makeEbookList or
	// makeAudioBookList. initBookList empties the old cells first so the new ones do not mix with
	// them. The progress view shown here is hidden by mEBookUiWorker.
	mBtnTabbook.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			type = 0;
			initBookList();
			galleryList();		
			ebookBestList();
			mBtnTabbook.setSelected(true);
			mBtnTabaudio.setSelected(false);
			getActivity().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			listTitle.setText("전자책 인기자료");
			
		}
	});

	// Same sequence as the e-book tab, but the gallery is filled by audioGalleryList and the best
	// rows by makeAudioBookList.
	mBtnTabaudio.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			type=1;
			initBookList();
			audioGalleryList();
			ebookBestList();
			mBtnTabbook.setSelected(false);
			mBtnTabaudio.setSelected(true);
			getActivity().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			listTitle.setText("오디오북 인기자료");
		}
	});
	
	// A goods_id key, set by makeGalleryList, opens the e-book detail; otherwise a voId key, set
	// by makeAudioGalleryList, opens the audiobook detail. A cell with neither key does nothing.
	mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	
        	if(imgList1.get(position).get_String("goods_id") !=null && imgList1.get(position).get_String("goods_id").length() != 0) {
        		String goodsId = imgList1.get(position).get_String("goods_id");
        		EbookInfoFragment ebookInfo = new EbookInfoFragment(goodsId);
				Util.startFragment(getActivity(), R.id.fragment_container, ebookInfo);
        	
        	}
        	
        	else if (imgList1.get(position).get_String("voId") !=null && imgList1.get(position).get_String("voId").length() != 0) {
        		String voId=imgList1.get(position).get_String("voId");
        		EbookInfoaudioFragment ebookInfo1 = new EbookInfoaudioFragment(voId);
            	Util.startFragment(getActivity(), R.id.fragment_container, ebookInfo1);
            	listTitle.setText("오디오북 인기자료");
        	}
            
        }
});
	// Selecting the first or last cell moves the selection to 1 or count - 2 after a 200 ms sleep
	// on the calling thread, so the end cells do not stay selected. The navigator page is position
	// / 3; for example, position 7 marks page 2.
	mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            
            if (position == 0) {
                try {
                    Thread.sleep(200);
                    mGallery.setSelection(1);
                }
                catch(InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            else if (position == (gAdapter.getCount() - 1)) {
                try {
                    Thread.sleep(200);
                    mGallery.setSelection(gAdapter.getCount() - 2);
                }
                catch(InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            
            navi.setPosition(position / 3);
            navi.invalidate();
        }

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
   });
	loginUserId = CommonUtil.getOrigenalUserId(getActivity());
	loginPw = CommonUtil.getUserPw(getActivity()); 
	Libcode = CommonUtil.getLoginLibCode(getActivity());
	// The icon reflects whether an e-book user id is stored, matching the check in the info
	// button's click.
	if(myId != null && myId.length() != 0) {
		mIvmyinfo.setImageResource(R.drawable.btn_logout_selector);
	} else {
		mIvmyinfo.setImageResource(R.drawable.btn_login_selector);
	}
	
	final Display display = getActivity().getWindowManager().getDefaultDisplay();
	
	final float scale = getResources().getDisplayMetrics().density;
	final int px_10 = (int) (10 * scale);
	final int imgSize = display.getWidth() / 4 - px_10 * 3;

	final TableRow.LayoutParams mLPImg = new TableRow.LayoutParams(imgSize, (int) (imgSize * 1.1));
	mLPImg.setMargins(px_10, px_10, px_10, px_10);
	mLPImg.column = 4;
	// First load with type 0: the e-book gallery, the e-book best list, and the notice headline
	// fetched in the background.
	galleryList();
	ebookBestList();
	new NoticeAsyncTask().execute();
	return fragView;
	}
private Button mBtnSearchOption;
private ImageButton mBtnSearch ;
private Button mBtnTabbook , mBtnTabaudio ;
private ImageButton mIvmyinfo;
/**
 * Requests the recommended list from "xml.asp" with display, sortType and the current user id.
 * mGlleryHandler parses the reply and dismisses the dialog shown here, and mGalleryUiWorker
 * updates the gallery and navigator.
 */
private void galleryList(){
	// The arguments are RECOMMEND, mStartPage + 1 (1 after initBookList) and 14.
	List<WebParam> param = MyShelfFragment.setMyShelfParam(RECOMMEND, mStartPage + 1, 14);
	param.add(new WebParam("display", "list"));
	param.add(new WebParam("sortType", mSortType));
	param.add(new WebParam("user_id", CommonUtil.getEbookUserId(getActivity())));
	Util.showDialog();
	Util.requestWebservice(getActivity(), "xml.asp", param, mGlleryHandler, mGalleryUiWorker);	
	



}

/**
 * Sends the same "best" XML request, with 5 and the user id, on both tabs. mEBookBestandler
 * decides by type whether the rows come from this reply or from the audiobook JSON list, and
 * mEBookUiWorker then shows them.
 */
private void ebookBestList(){
	List<WebParam> param1 = MyShelfFragment.setMyShelfParam("best", mStartPage + 1, 5);
	param1.add(new WebParam("display", "list"));
	param1.add(new WebParam("user_id", CommonUtil.getEbookUserId(getActivity())));
	
	Util.showDialog();
	Util.requestWebservice(getActivity(), "xml.asp", param1, mEBookBestandler, mEBookUiWorker);
}

/**
 * The request is the same as galleryList, but mGlleryaudioHandler fills the gallery from the
 * audiobook new-volume list (makeAudioGalleryList) rather than from this XML.
 */
private void audioGalleryList(){
	List<WebParam> param = MyShelfFragment.setMyShelfParam(RECOMMEND, mStartPage + 1, 14);
	param.add(new WebParam("display", "list"));
	param.add(new WebParam("sortType", mSortType));
	param.add(new WebParam("user_id", CommonUtil.getEbookUserId(getActivity())));
	Util.showDialog();
	Util.requestWebservice(getActivity(), "xml.asp", param, mGlleryaudioHandler, mAudioUiWorker);	
	



}

/**
 * Builds a new BestArrayAdapter over bestEBook or bestAudioBook according to type, sets it on the
 * list, then hides the activity's progress view that the tab clicks made visible.
 */
Runnable mEBookUiWorker = new Runnable() {
	@Override
	public void run() {
		
			 
			if(type ==0){
			 listAdapter = new BestArrayAdapter(getActivity(), R.layout.main_best_book_item, bestEBook);	
			}
			else if (type ==1){
			 listAdapter = new BestArrayAdapter(getActivity(), R.layout.main_best_book_item, bestAudioBook);
			}
		 mainBookList.setAdapter(listAdapter);
		 
		listAdapter.notifyDataSetChanged();
		getActivity().findViewById(R.id.progress).setVisibility(View.GONE);
			 
			 
		 }
		
		
	};	

/**
 * Acts only when the last reply produced books. The navigator size is the cell count divided by 3,
 * rounded up: 14 cells give (14 + 2) / 3 = 5 pages, 15 give 5, and 16 give 6.
 */
Runnable mGalleryUiWorker = new Runnable() {
	@Override
	public void run() {
		
		 if (mBooks != null && mBooks.size() > 0) {
			 
			
			 for (int i = 0; i < mBooks.size(); i++) {
				 gAdapter.notifyDataSetChanged(); 
			 }
			
			 navi.setSize((gAdapter.getCount() + 2) / 3); navi.requestLayout();
			 navi.invalidate();
			 
			 if (mStartPage == 1) {
					mLoading = false;
				}
			 // Example: a reply with 5 books while mMoreItems is true gives 5 < 9, so mMoreItems
			 // becomes false and mLoading true; later short replies leave both unchanged because
			 // mMoreItems is already false.
			 if (mBooks.size()<mPerPage && mMoreItems) {
				 mMoreItems = false;
					mLoading = true;// 그만 로딩
				}
			
		}
	}
};
/**
 * Same update as mGalleryUiWorker, but it counts the audiobook list filled by
 * makeAudioGalleryList.
 */
Runnable mAudioUiWorker = new Runnable() {
	@Override
	public void run() {
		
		 if (mAudioBooks != null && mAudioBooks.size() > 0) {
			 
			
			 for (int i = 0; i < mAudioBooks.size(); i++) {
				 gAdapter.notifyDataSetChanged(); 
			 }
			 
			 navi.setSize((gAdapter.getCount() + 2) / 3); navi.requestLayout();
			 navi.invalidate();
			 if (mStartPage == 1) {
					mLoading = false;
				}
			 if (mAudioBooks.size()<mPerPage && mMoreItems) {
				 mMoreItems = false;
					mLoading = true;// 그만 로딩
				}
		}
	}
};
/**
 * Parses the reply body into mDoc, turns it into gallery cells through makeGalleryList, dismisses
 * the progress dialog, and returns the Document.
 */
ResponseHandler<Document> mGlleryHandler = new ResponseHandler<Document>() {
	@Override
	public Document handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {

		InputStream is = response.getEntity().getContent();

		mDoc = Util.makeXmlDocument(is);
		
		makeGalleryList();

		Util.dismissDialog();

		return mDoc;
	}
};
/**
 * Parses the reply into mDoc like mGlleryHandler, but the cells are built by makeAudioGalleryList
 * from the new-volume JSON list.
 */
ResponseHandler<Document> mGlleryaudioHandler = new ResponseHandler<Document>() {
	@Override
	public Document handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {

		InputStream is = response.getEntity().getContent();

		mDoc = Util.makeXmlDocument(is);
		
		makeAudioGalleryList();

		Util.dismissDialog();

		return mDoc;
	}
};
/**
 * type is read when the reply arrives, not when the request was sent. Type 0 builds e-book rows
 * from this XML; type 1 fetches the audiobook best list from AUDIO_BEST_EBOOK_URL instead.
 */
ResponseHandler<Document> mEBookBestandler = new ResponseHandler<Document>() {
	@Override
	public Document handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {

		InputStream is = response.getEntity().getContent();

		ebookDoc = Util.makeXmlDocument(is);
		if(type==0){
			makeEbookList();	
		}
		else if(type==1){
			makeAudioBookList();
		}

		return ebookDoc;	
	}
};


/**
 * Each ParameterValue element's first child text is itself an XML string from which the Util
 * helpers read book fields. The loop starts at index 1, so the first ParameterValue never becomes
 * a book. Goods ids already in bestEBook are skipped: ids A, B, A give A, B. A null ebookDoc
 * leaves the list unchanged.
 */
private void makeEbookList(){
	if (ebookDoc != null) {
		NodeList list = ebookDoc.getElementsByTagName("ParameterValue");
		
		for (int i = 1; i < list.getLength(); i++) {
			Ebook ebook = new Ebook();
			String xmlData = list.item(i).getFirstChild().getNodeValue();
			
			Util.setBook(xmlData, ebook);
			ebook.setFileSize(Util.getValueFromXmlString(xmlData, "fileSize"));
			ebook.setVolumeCnt(Util.getIntValueFromXmlString(xmlData, "volumeCNT"));
			ebook.setLentCnt(Util.getIntValueFromXmlString(xmlData, "lentCNT"));
			ebook.setReserveCnt(Util.getIntValueFromXmlString(xmlData, "reserveCNT"));
			ebook.setLendingFlag(Util.getValueFromXmlString(xmlData, "lending_flag"));
			ebook.setReserveFlag(Util.getValueFromXmlString(xmlData, "reserve_flag"));
			ebook.setBookIntrd(Util.getValueFromXmlString(xmlData, "bookIntrd"));	
			boolean check = false;
			for(int j =0;j<bestEBook.size();j++){
				if(ebook.getGoodsId().equals(bestEBook.get(j).getGoodsId())){
					check = true;
					break;
				}
			}
			
			
				if (!check) {
					bestEBook.add(ebook);
				}
			
			
					
		}
		
	
		
	}
}
/**
 * Replaces bestAudioBooks with the fetched list, then maps each entry onto an Ebook: publisher,
 * title as pdName, writer as author, and voId as goodsId. It appends without checking for
 * duplicates.
 */
private void makeAudioBookList(){
	bestAudioBooks = Ebooknewadio.getEbookList(AUDIO_BEST_EBOOK_URL);
	for(int i=0;i<bestAudioBooks.size();i++){
		Ebook ebook = new Ebook();
		ebook.setPublisher(bestAudioBooks.get(i).getVoPublisherNm());
		ebook.setPdName(bestAudioBooks.get(i).getVoTitle());
		ebook.setAuthor(bestAudioBooks.get(i).getVoWriterNm());
		ebook.setGoodsId(bestAudioBooks.get(i).getVoId());
		
		bestAudioBook.add(ebook);
			
	}
	
}
/**
 * Parses the reply the same way as makeEbookList, into a fresh mBooks deduplicated by goods id
 * within this reply.
 */
private void makeGalleryList() {
	mBooks = new ArrayList<Ebook>();
	if (mDoc != null) {
		NodeList list = mDoc.getElementsByTagName("ParameterValue");
		for (int i = 1; i < list.getLength(); i++) {
			Ebook ebook = new Ebook();
			String xmlData = list.item(i).getFirstChild().getNodeValue();
			
			Util.setBook(xmlData, ebook);
			ebook.setFileSize(Util.getValueFromXmlString(xmlData, "fileSize"));
			ebook.setVolumeCnt(Util.getIntValueFromXmlString(xmlData, "volumeCNT"));
			ebook.setLentCnt(Util.getIntValueFromXmlString(xmlData, "lentCNT"));
			ebook.setReserveCnt(Util.getIntValueFromXmlString(xmlData, "reserveCNT"));
			ebook.setLendingFlag(Util.getValueFromXmlString(xmlData, "lending_flag"));
			ebook.setReserveFlag(Util.getValueFromXmlString(xmlData, "reserve_flag"));
			ebook.setBookIntrd(Util.getValueFromXmlString(xmlData, "bookIntrd"));	
			boolean check = false;
			for(int j =0;j<mBooks.size();j++){
				if(ebook.getGoodsId().equals(mBooks.get(j).getGoodsId())){
					check = true;
					break;
				}
			}
			
			
				if (!check) {
					mBooks.add(ebook);
				}
			
			
					
		}
		
	
		
	}
	
	
	// Each book adds a cell with its thumbnail and goods_id to imgList1. Earlier cells are kept,
	// so only initBookList empties the gallery.
	for(int i=0;i < mBooks.size();i++){
		BookInfo info = new BookInfo();
		info.set_String("thumbnail", mBooks.get(i).getThumbNail());
		info.set_String("goods_id", mBooks.get(i).getGoodsId());
		imgList1.add(info);
		
	}
	
	
}

/**
 * Replaces mAudioBooks with the fetched new-volume list and appends one cell per entry, with the
 * image URL and a voId key; the gallery click relies on that key to open the audiobook detail.
 */
private void makeAudioGalleryList() {
	mAudioBooks = Ebooknewadio.getEbookList(AUDIO_NEW_EBOOK_URL);
	for(int i=0;i < mAudioBooks.size();i++){
		BookInfo info = new BookInfo();
		info.set_String("thumbnail",mAudioBooks.get(i).getImageUrl() );
		info.set_String("voId", mAudioBooks.get(i).getVoId());
		imgList1.add(info);
		
	}
	
	
}
/**
 * This must run before galleryList or audioGalleryList on a tab switch, because both append to
 * imgList1 and would otherwise mix e-book and audiobook cells.
 */
private void initBookList() {
	// Resets the page offset so the next gallery request sends page 1.
	mIsTouched = false;
	mStartPage = 0;
	mBooks.clear();
	mAudioBooks.clear();
	// the best list adapter only exists once the first best list has loaded
	if (listAdapter != null) {
		listAdapter.clear();
	}
	imgList1.clear();
	gAdapter.notifyDataSetChanged();
	if (listAdapter != null) {
		listAdapter.notifyDataSetChanged();
	}
}
/**
 * Shows a notice with a single confirm button that closes it.
 */
private void showAssociateMember() {
	new AlertDialog.Builder(getActivity())
	.setTitle("알림")
	.setMessage("도서관 정회원만 이용할 수 있습니다.")
	.setPositiveButton("확인", null).show();
}
/**
 * Shows msg in a notice whose confirm button dismisses it.
 */
private void showMsgDialog(String msg) {
	new AlertDialog.Builder(getActivity())
	.setTitle("알림")
	.setMessage(msg)
	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
	}).show();
}
/**
 * Looks up the Library row whose _id is checkedLib and opens the library web view in "selector"
 * mode with that library's code and url.
 */
private void goAppLiWebView(String url) {
	Library lib = dbHelper.getLib("_id", checkedLib);
    AppWebLibraryFragment webViewFrag = new AppWebLibraryFragment("selector", lib.getCode(), url);
    Util.startFragment(getActivity(), R.id.fragment_container, webViewFrag);		
}
/**
 * Same lookup as the other web-view helpers, but it returns without navigating when no row
 * matches.
 */
private void goAppNetWebView(String url) {
	Library lib = dbHelper.getLib("_id", checkedLib);
	if (lib == null)
		return;
    AppWebnetViewFragment webViewFrag = new AppWebnetViewFragment("selector", lib.getCode(), url);
    Util.startFragment(getActivity(), R.id.fragment_container, webViewFrag);		
}
/**
 * Opens the user-book web view in "selector" mode with the code of the Library row selected by
 * checkedLib.
 */
private void goAppuserbookWebView(String url) {
	Library lib = dbHelper.getLib("_id", checkedLib);
    AppWebuserbookViewFragment webViewFrag = new AppWebuserbookViewFragment("selector", lib.getCode(), url);
    Util.startFragment(getActivity(), R.id.fragment_container, webViewFrag);		
}

/**
 * Opens the Q&A web view in "selector" mode with the code of the Library row selected by
 * checkedLib.
 */
private void goAppqandaWebView(String url) {
	Library lib = dbHelper.getLib("_id", checkedLib);
    AppWebqandaViewFragment webViewFrag = new AppWebqandaViewFragment("selector", lib.getCode(), url);
    Util.startFragment(getActivity(), R.id.fragment_container, webViewFrag);		
}
/**
 * Opens the usage web view in "selector" mode with the code of the Library row selected by
 * checkedLib.
 */
private void goAppUseWebView(String url) {
	Library lib = dbHelper.getLib("_id", checkedLib);
    AppWebuseViewFragment webViewFrag = new AppWebuseViewFragment("selector", lib.getCode(), url);
    Util.startFragment(getActivity(), R.id.fragment_container, webViewFrag);		
}
/**
 * Opens the general web view in "selector" mode with the code of the Library row selected by
 * checkedLib.
 */
private void goAppWebView(String url) {
	Library lib = dbHelper.getLib("_id", checkedLib);
    AppWebViewFragment webViewFrag = new AppWebViewFragment("selector", lib.getCode(), url);
    Util.startFragment(getActivity(), R.id.fragment_container, webViewFrag);		
}
/**
 * Overload that opens the web view in "title" mode with key and value, with no library lookup.
 */
private void goAppWebView(String key, String value) {
    AppWebViewFragment webViewFrag = new AppWebViewFragment("title", key, value);
    Util.startFragment(getActivity(), R.id.fragment_container, webViewFrag);		
}
/**
 * Login is a full screen: it replaces the container content with SettingminiFragment.
 */
private void showLoginDialog(){
	
		SettingminiFragment settingminiFragment =new SettingminiFragment();
		Util.startFragment(getActivity(), R.id.fragment_container, settingminiFragment);

}
/**
 * Works only when a user id is stored. On confirm it blanks the five stored credential values,
 * removes the saved epub, then replaces the screen with a new LibrarynewFragment so the blank
 * values are read again and the login icon shows. Cancel only closes the dialog.
 */
private void showLogoutDialog() {
	String userId = myId;
	if(userId != null && !userId.equalsIgnoreCase("")) {
		new AlertDialog.Builder(getActivity())
		.setTitle("알림")
		.setMessage("로그아웃 하시겠습니까?")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CommonUtil.setAudioBookUserId(getActivity(), "");
				CommonUtil.setOrigenalUserId(getActivity(), "");
				CommonUtil.setLoginLibCode(getActivity(), "");
				CommonUtil.setEbookUserId(getActivity(), "");
				CommonUtil.setUserPw(getActivity(), "");
				
				
				EBookDBHelper m_db = new EBookDBHelper(getActivity());

				BookInfoForm epubBook = m_db.getEpubFile1();
				// The epub directory under the app files dir, the sdcard_dir_name string and the
				// file name is deleted only if it exists; the database record is removed either
				// way.
				if (epubBook != null){ // 책 정보가 있을 경우
					// 저장된 책 디렉토리 파일 삭제
					String epubPath = getActivity().getFilesDir().getAbsolutePath() + "/" + Util.getString(getActivity(), R.string.sdcard_dir_name) + "/" + epubBook.getEpubFileName();
					File epubFile = new File(epubPath);
					
					if(epubFile.exists()){
						Util.deleteFileAndDirectory(epubFile);
					}
					
					m_db.deleteEpubFile();
				}
				
				LibrarynewFragment freshFragment = new LibrarynewFragment();	
				Util.startFragment(getActivity(), R.id.fragment_container, freshFragment);
				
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
 * Fetches the notice board as XML on a background thread and returns the first notice as {seq,
 * title}, or null when the request or parsing fails. onPostExecute shows the title and makes it
 * open that notice.
 */
private class NoticeAsyncTask extends AsyncTask<Void, Integer, String[]>{

	
	@Override
    protected String[] doInBackground(Void... params) {
        try{
            StringBuffer sb = new StringBuffer();
            URL url = new URL(getString(R.string.notice_board_url) + "board_list_xml.do?boardname=notice");

            HttpURLConnection httpUrlConnection = null;
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            // Reads time out after 30 seconds, which ends in the IOException branch and a null
            // result.
            httpUrlConnection.setReadTimeout(30000);

            int responseCode = httpUrlConnection.getResponseCode();
            // Only 200 and 201 are parsed; any other code falls through to the final null.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                InputStreamReader in = new InputStreamReader(httpUrlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(in);
                
                String readed;
                while ((readed = bufferedReader.readLine()) != null) {
                    sb.append(readed);
                }
            	
            	// readLine drops line breaks, so the lines are joined into a single string before
            	// the declaration is prepended.
            	sb.insert(0, "<?xml version='1.0' encoding='UTF-8'?>");
                // Stripping newlines and tabs stops whitespace between elements from raising TEXT
                // events. After an END_TAG, curTag still holds the closed tag's name, so such text
                // could overwrite Seq or Title. The two misspelled tag names are then renamed.
                String xml = sb.toString().replaceAll("\\n", "").replaceAll("\\t", "").replace("TotlaCount", "TotalCount").replaceAll("username", "Username");
                
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();

                parser.setInput(new StringReader(xml));

                int parserEvent = parser.getEventType();
                int count = 0;
                int index = 0;
                String curTag = null;
                
                String boardlists[][] = null;
                // count comes from the RecordCountPerPag text and sizes the array when BoardList
                // opens, so that element must come first. Each Board start gives row index a {seq,
                // title} pair, and each Board end advances index. Example: RecordCountPerPag 10
                // gives 10 rows, and the first Board fills row 0.
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.END_DOCUMENT:
                            curTag = "";
                            break;
                            
                        case XmlPullParser.START_TAG:
                            curTag = parser.getName();

                            if (curTag.equalsIgnoreCase("BoardList")) {
                            	boardlists = new String[count][];
                            }
                            
                            if (curTag.equalsIgnoreCase("Board")) {
                            	boardlists[index] = new String[2];
                            }
                            break;
                            
                        case XmlPullParser.TEXT:
                            if (curTag.equalsIgnoreCase("RecordCountPerPag")) {
                            	count = Integer.valueOf(parser.getText());
                            }
                        	
                        	if (curTag.equalsIgnoreCase("Seq")) {
                            	boardlists[index][0] = parser.getText();
                            } else if (curTag.equalsIgnoreCase("Title")) {
                            	boardlists[index][1] = parser.getText();
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            curTag = parser.getName();
                            if (curTag.equals("Board")) {
                            	index++;
                            }
                            break;
                    }

                    parserEvent = parser.next();
                }
                // Only the first board's seq and title are returned.
                return boardlists[0];
            }

        } catch (IOException e) {
            // Network or parse failures yield null, which onPostExecute reports to the user.
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String[] result) {
        super.onPostExecute(result);
        // result[1] is the title shown; a tap opens board_view for page 1 with seq result[0].
        if (result != null) {
            noticeTitle.setText(result[1]);
            noticeTitle.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					goAppNetWebView(getString(R.string.notice_board_url) + "board_view.do?pageIndex=1&seq=" + result[0] + "&boardname=notice");	
  				}
  			});
        } else {
        	// A null result shows an alert instead of a headline.
        	CommonUtil.showMsgWindow(getActivity(), "알림", "공지사항 데이터를 가져올 수 없습니다.", "확인");
        }
    }
	
}

/**
 * Backs the best list: one row per Ebook, showing the title and an author | publisher line.
 */
private class BestArrayAdapter extends ArrayAdapter<Ebook >{

	private Context context;
	private int res;
	private List<Ebook> items;
	public class ListViewHolder {
		public TextView title;
		public TextView desc;
	}
	 
	public BestArrayAdapter(Context context, int res, List<Ebook> items){
		super(context, res, items);
		this.context = context;
		this.res = res;
		this.items = items;
	}
 
	@Override
	public int getCount(){
		return items.size();
	}
 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated and keep their holder in the view tag; recycled rows reuse that
		// holder, so views are looked up only once per row.
		ListViewHolder holder = new ListViewHolder();
		View row = convertView;
 
		if (row == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(res, parent, false);
 
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.desc = (TextView) row.findViewById(R.id.description);
 
			row.setTag(holder);
		} else {
			holder = (ListViewHolder) row.getTag();
		}
 
		// Example: author A and publisher P give the second line "A | P".
		if (getCount() > position) {
			holder.title.setText(items.get(position).getPdName());
			holder.desc.setText(items.get(position).getAuthor()
					+" | "+items.get(position).getPublisher());

		}
 
		return row;
	}
}
}
