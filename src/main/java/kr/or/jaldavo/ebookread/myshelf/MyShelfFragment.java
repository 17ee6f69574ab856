/*
 * Shows the signed-in user's shelf as three tabs (lent, reserved, returned), each filled from
 * paged XML responses of the same web service and drawn through its own ArrayAdapter in one
 * ListView. A tab click resets the paging state with initLists and then requests page 1; each
 * response handler parses into mDoc and builds that tab's list, and a UI runnable then copies the
 * list into the adapter. The lent tab chains two requests: ebook rows are parsed first, then
 * audiobooks held in the local database are appended. After the lent ebooks are parsed, local
 * ebook folders and their database rows are brought in line with the lent list.
 */
package kr.or.jaldavo.ebookread.myshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.com.util.CommonUtil;
import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;
import eco.app.ebook.viewer.EBookDBHelper;
import eco.app.ebook.viewer.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.EbookInfoFragment;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Book;
import kr.or.jaldavo.ebookread.common.domain.DRMName;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;
import kr.or.jaldavo.ebookread.myshelf.domain.LentBook;
import kr.or.jaldavo.ebookread.myshelf.domain.ReservedBook;
import kr.or.jaldavo.ebookread.myshelf.domain.ReturnedBook;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MyShelfFragment extends Fragment {
	private TextView mTvLentMenu;
	private TextView mTvReservedMenu;
	private TextView mTvReturnedMenu;
	private TextView mTvEbookButton;
	private ListView mLvBooks;
	private TextView mTvEmpty;
	private View mFooterView;
	/**
	 * Holds LENT, RESERVED or RETURNED; the item-click and scroll listeners read it to decide
	 * whether to act.
	 */
	private int mMode;
	/**
	 * Zero means no page requested yet; each request pre-increments it, so the first request after
	 * initLists asks for page 1.
	 */
	private int mStartPage = 0;
	/**
	 * Page size sent to the server, and also the threshold checkMoreItems and checkReturnBook use
	 * to guess whether a further page exists.
	 */
	private final int mPerPage = 20;
	private final int LENT = 0;
	private final int RESERVED = 1;
	private final int RETURNED = 2;
	private ArrayAdapter<BookInfoForm> mLentAdapter;
	private ArrayAdapter<BookInfoForm> mdownloadAdapter;
	private ArrayAdapter<ReservedBook> mReservedAdapter;
	private ArrayAdapter<ReturnedBook> mReturnedAdapter;
	/**
	 * Shared by every response handler: each overwrites it with the latest parsed response, and
	 * the make*List method called next reads it.
	 */
	private Document mDoc;
	/**
	 * Blocks a second page load while one is pending; checkMoreItems also sets it for good once
	 * the last page has arrived, until initLists clears it.
	 */
	private boolean mLoading = false;
	/**
	 * Lets checkMoreItems remove the footer only once per tab session.
	 */
	private boolean mMoreItems = true;
	/**
	 * Static so the static setMyShelfParam can put it in requests; it stays empty until
	 * onCreateView reads the stored id.
	 */
	private static String myId = "";
	private static String myaudioId = "";
	/**
	 * Taken once when the view is created and used as "today" for every audiobook due-date check.
	 */
	private String toDay = "";

	private List<BookInfoForm> mLentBooks = new ArrayList<BookInfoForm>();

	/**
	 * Collects the lent tab's rows: ebook forms from the server first, then audiobook forms from
	 * the local database.
	 */
	private CopyOnWriteArrayList<BookInfoForm> maudiobookList =
			new CopyOnWriteArrayList<BookInfoForm>();


	private ArrayList<MyAudioBookDTO> audioBookDBList = new ArrayList<MyAudioBookDTO>();

	private EBookDBHelper ebookHelper = null;
	private DatabaseHelper newEBookHelper = null;
	private AudioBookDBHelper audiobookDBHelper = null;
	private MyAudioBookDTO currentAudiobook = null;



	private List<EBooknewaudioListVO> mdownloadBooks = new ArrayList<EBooknewaudioListVO>();

	private List<ReservedBook> mReservedBooks = new ArrayList<ReservedBook>();
	private List<ReturnedBook> mReturnedBooks = new ArrayList<ReturnedBook>();
	/**
	 * Folder holding downloaded ebooks; the three sync checks compare its entries with the ebook
	 * database.
	 */
	private String ebookPath = "";

	/**
	 * Total returned-book count from the first ParameterValue of a returned response; the returned
	 * adapter compares it with the rows it holds to decide whether to load more.
	 */
	private int totalCount = 0;
	private static BroadcastReceiver mStaticBroadcastReceiver;
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast simulates a tab click, so the list is reset and page 1 is
			// fetched again.
			if (intent.getAction().equals(
					"kr.or.jaldavo.ebookread.LENTBOOK_REFRESH")) {
				mTvLentMenu.performClick();
			} else if (intent.getAction().equals(
					"kr.or.jaldavo.ebookread.RESERVEDBOOK_REFRESH")) {
				mTvReservedMenu.performClick();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout mLyFragment = (LinearLayout) inflater.inflate(
				R.layout.myshelf_main, null);
		ebookHelper = new EBookDBHelper(getActivity().getBaseContext());
		newEBookHelper = DatabaseHelper.getInstance(getActivity());
		audiobookDBHelper = new AudioBookDBHelper(getActivity());
		currentAudiobook = new MyAudioBookDTO();
		// Built as filesDir + "/" + the configured folder name, giving a path under the app's
		// private storage.
		ebookPath = getContext().getFilesDir().getAbsolutePath() + "/"
				+ Util.getString(getActivity(), R.string.sdcard_dir_name);
		mTvLentMenu = mLyFragment.findViewById(R.id.seg_first);
		mTvReservedMenu = mLyFragment.findViewById(R.id.seg_second);
		mTvReturnedMenu = mLyFragment.findViewById(R.id.seg_third);

		mLvBooks = mLyFragment.findViewById(R.id.nontitled_list);
		mTvEmpty = mLyFragment.findViewById(R.id.empty);
		myId = CommonUtil.getEbookUserId(getActivity());
		myaudioId = CommonUtil.getAudioBookUserId(getActivity());
		toDay = CommonUtil.getDateString();

		IntentFilter filter = new IntentFilter();
		filter.addAction("kr.or.jaldavo.ebookread.LENTBOOK_REFRESH");
		filter.addAction("kr.or.jaldavo.ebookread.RESERVEDBOOK_REFRESH");
		getActivity().registerReceiver(mBroadcastReceiver, filter);
		// Kept static so getBroadcastReceiver can hand out the registered instance; each
		// onCreateView overwrites it. onDestroyView unregisters it.
		mStaticBroadcastReceiver = mBroadcastReceiver;
		mTvEmpty.setText("결과가 없습니다.");
		mLvBooks.setEmptyView(mTvEmpty);

		LayoutInflater inflaterfooter = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = inflaterfooter.inflate(R.layout.listfooter, null, false);
		// The footer is added before any adapter is set; initLists adds it back if checkMoreItems
		// removed it.
		mLvBooks.addFooterView(mFooterView);

		// Each adapter keeps the list object given here; rows later reach it through add, which
		// appends to that same object.
		mdownloadAdapter = new AudioBookAdapter(getActivity(),
				R.layout.myshelf_audio_lent_item, maudiobookList);

		mReservedAdapter = new ReservedBookAdapter(getActivity(),
				R.layout.myshelf_reserved_item, mReservedBooks);

		mReturnedAdapter = new ReturnedBookAdapter(getActivity(),
				R.layout.myshelf_returned_item, mReturnedBooks);

		// initLists runs before the request so the paging counter is back at zero and the old rows
		// are gone before page 1 arrives.
		mTvLentMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMode = LENT;
				mTvLentMenu.setSelected(true);
				mTvReservedMenu.setSelected(false);
				mTvReturnedMenu.setSelected(false);
				initLists();
				requestLentList();
			}
		});

		mTvReservedMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMode = RESERVED;
				mTvLentMenu.setSelected(false);
				mTvReservedMenu.setSelected(true);
				mTvReturnedMenu.setSelected(false);
				initLists();
				requestReservedList();
			}
		});

		mTvReturnedMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMode = RETURNED;
				mTvLentMenu.setSelected(false);
				mTvReservedMenu.setSelected(false);
				mTvReturnedMenu.setSelected(true);
				initLists();
				requestReturnedList();
			}
		});

		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Lent rows are BookInfoForm, not Book, so only the other tabs cast to Book and
				// open the detail view; the loading footer row has no item.
				if (mMode != LENT && parent.getItemAtPosition(position) != null) {
					Book book = (Book) parent.getItemAtPosition(position);
					String goodsId = book.getGoodsId();
					if (goodsId != null) {
						EbookInfoFragment pgDetail = new EbookInfoFragment(goodsId);
						Util.startFragment(getActivity(),
								R.id.fragment_container, pgDetail);
					}
				}
			}
		});

		// Only the returned tab pages on scroll; lent and reserved load one page per tab click.
		mLvBooks.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isTouched = false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isTouched = true;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mMode != RETURNED)
					return;
				// Fires after a user drag once the last row is visible, e.g. 20 rows plus the
				// footer give totalItemCount 21, reached when firstVisibleItem 15 +
				// visibleItemCount 6 = 21.
				if (isTouched
						&& (firstVisibleItem + visibleItemCount == totalItemCount)
						&& !mLoading) {
					mLoading = true;
					requestReturnedList();
				}
			}
		});

		// An empty or null ebook id, or a null audiobook id, shows a login prompt and loads
		// nothing; the lent tab is still marked selected.
		if (myId == null || myId.equals("") || myaudioId == null) {
			new AlertDialog.Builder(getActivity())
					.setTitle("알림")
					.setMessage("로그인해 주세요.")
					.setPositiveButton("확인", null).show();
		} else {
			requestLentList();
		}
		mTvLentMenu.setSelected(true);

		return mLyFragment;
	}

	/**
	 * Not preceded by initLists on first creation, so it relies on mStartPage starting at zero to
	 * request page 1.
	 */
	private void requestLentList() {

		List<WebParam> newparams;

		mStartPage++;
		Util.showDialog();
		// A fresh list per request; the adapter still holds its original list and receives these
		// rows only through mdownloadUiWorker.
		maudiobookList = new CopyOnWriteArrayList<BookInfoForm>();
		newparams = setMyShelfParam("lent", mStartPage, mPerPage);
		// These ebook rows reach the screen when mdownloadUiWorker copies maudiobookList into the
		// adapter.
		Util.requestWebservice(getActivity(), "xml_mylibrary.asp",
				newparams, mLentResponseHandler, mRequestDownloadWorker);
	}

	// The device's audiobook rows are added once the ebook rows are in.
	private Runnable mRequestDownloadWorker = new Runnable() {
		// Runs after the ebook response and reuses the already incremented mStartPage, so both
		// lent requests ask for the same page.
		public void run() {
		List<WebParam> downloadparams;
		downloadparams = setMyShelfParam("lent", mStartPage, mPerPage);
		Util.requestWebservice(getActivity(), "xml_mylibrary.asp",
				downloadparams, mdownloadResponseHandler, mdownloadUiWorker);
		}
	};


	private ResponseHandler<Document> mLentResponseHandler = new ResponseHandler<Document>() {
		public Document handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			// Parses the ebook rows into maudiobookList and runs the file sync before the dialog
			// is dismissed.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeLentList();
			Util.dismissDialog();
			return mDoc;
		}
	};

	/**
	 * Appends local audiobooks to the ebook rows already collected; any that fail
	 * checkAudiobookReturnData are left out.
	 */
	private void makeDownloadList()
	{
		audioBookDBList = audiobookDBHelper.getMainAudioBookList();

		for (int i = 0; i < audioBookDBList.size(); i++) {
			BookInfoForm form = new BookInfoForm();
			form.setBookDivision("audio");
			form.setThumbNail(audioBookDBList.get(i).getThumbNail());
			form.setGoodsId(audioBookDBList.get(i).getMainid());
			form.setPdName(audioBookDBList.get(i).getMaintitle());
			form.setAuthor(audioBookDBList.get(i).getAuthor());
			form.setPublisher(audioBookDBList.get(i).getPublisher());
			form.setPlayTime(audioBookDBList.get(i).getPlaytime());
			form.setLendingDueDate(audioBookDBList.get(i).getReturnDate());
			// False means the audiobook was just returned as expired, or the check threw, so it is
			// not shown.
			if(checkAudiobookReturnData(audioBookDBList.get(i)))
			{
				maudiobookList.add(form);
			}
		}

	}



	/**
	 * Turns each ParameterValue after the first into an ebook form; a null mDoc adds nothing and
	 * skips the sync.
	 */
	private void makeLentList() {

		BookInfoForm form;

		if (mDoc != null) {
			NodeList nodeList = mDoc.getElementsByTagName("ParameterValue");

			// Index 0 is skipped as in the other parsers; in the returned response it carries the
			// total count.
			for (int i = 1; i < nodeList.getLength(); i++) {
				form = new BookInfoForm();
				String xmlSourceString = nodeList.item(i).getFirstChild()
						.getNodeValue();
				Util.setNewBook(xmlSourceString, form);
				form.setBookDivision("book");
				form.setEpubId(Util.getValueFromXmlString(xmlSourceString,
						"epubID"));
				form.setLendingDate(Util.getValueFromXmlString(xmlSourceString,
						"lending_date"));
				form.setLendingDueDate(Util.getValueFromXmlString(
						xmlSourceString, "lending_expired_date"));
				form.setExtendingCount(Util.getValueFromXmlString(
						xmlSourceString, "extending_count"));
				form.setDrmName(Util.getValueFromXmlString(xmlSourceString,
						"comcode").replace("OPMS", "OPMS_MARKANY"));
				form.setOpmsLibcode(Util.getValueFromXmlString(xmlSourceString,
						"opms_lib_cd"));
				form.setFirstLicense(Util.getValueFromXmlString(
						xmlSourceString, "license_key"));

				maudiobookList.add(form);
			}
			// Runs here, while maudiobookList holds only this page's ebooks, so the lent/not-lent
			// decision sees only server rows.
			checkEbookReturnData();
		}
	}

	/**
	 * Copies the combined ebook and audiobook rows into the adapter and shows them; an empty list
	 * leaves the view, footer and mLoading unchanged.
	 */
	private Runnable mdownloadUiWorker = new Runnable() {
		public void run() {
			if (maudiobookList != null && maudiobookList.size() > 0) {
				for (int i = 0; i < maudiobookList.size(); i++)
					mdownloadAdapter.add(maudiobookList.get(i));
				mLoading = false;

				mdownloadAdapter.notifyDataSetChanged();
				mLvBooks.setAdapter(mdownloadAdapter);
				// Only page 1 jumps back to the top; later pages keep the scroll position.
				if (mStartPage == 1)
					mLvBooks.setSelection(0);
				// Counts ebooks and audiobooks together, so for example 15 ebooks plus 6
				// audiobooks is 21, not under 20, and the footer stays.
				checkMoreItems(maudiobookList);
			}
		}
	};

	private ResponseHandler<Document> mdownloadResponseHandler = new ResponseHandler<Document>() {
		public Document handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			// The parsed response replaces mDoc, but makeDownloadList builds its rows from the
			// local audiobook database only.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeDownloadList();
			Util.dismissDialog();
			return mDoc;
		}
	};

	/**
	 * Pre-increments the shared page counter; after initLists this requests page 1.
	 */
	private void requestReservedList() {
		List<WebParam> params = setMyShelfParam("reserve", ++mStartPage,
				mPerPage);
		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml_mylibrary.asp", params,
				mReservedResponseHandler, mReservedUiWorker);
	}

	private ResponseHandler<Document> mReservedResponseHandler = new ResponseHandler<Document>() {
		public Document handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeReservedList();
			Util.dismissDialog();
			return mDoc;
		}
	};

	private Runnable mReservedUiWorker = new Runnable() {
		public void run() {
			if (mReservedBooks != null && mReservedBooks.size() > 0) {
				for (int i = 0; i < mReservedBooks.size(); i++)
					mReservedAdapter.add(mReservedBooks.get(i));
				mLoading = false;

				mReservedAdapter.notifyDataSetChanged();
				mLvBooks.setAdapter(mReservedAdapter);
				// Scrolls to the first row after any header each time a page is shown.
				mLvBooks.setSelectionAfterHeaderView();
				checkMoreItems(mReservedBooks);
			}
		}
	};

	/**
	 * Replaces the list rather than clearing it, so the adapter's own list, filled through add,
	 * keeps earlier rows.
	 */
	private void makeReservedList() {
		mReservedBooks = new ArrayList<ReservedBook>();
		ReservedBook book;

		if (mDoc != null) {
			NodeList nodeList = mDoc.getElementsByTagName("ParameterValue");

			for (int i = 1; i < nodeList.getLength(); i++) {
				book = new ReservedBook();
				String xmlSourceString = nodeList.item(i).getFirstChild()
						.getNodeValue();
				Util.setBook(xmlSourceString, book);
				book.setReserveDate(Util.getValueFromXmlString(xmlSourceString,
						"reg_date"));
				book.setLentDueDate(Util.getValueFromXmlString(xmlSourceString,
						"lending_due_date"));
				mReservedBooks.add(book);
			}
		}
	}

	public void requestReturnedList() {
		List<WebParam> params = setMyShelfParam("return", ++mStartPage,
				mPerPage);
		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml_mylibrary.asp", params,
				mReturnedResponseHandler, mReturnedUiWorker);
	}

	/**
	 * Unlike the other handlers this one leaves the progress dialog open; mReturnedUiWorker
	 * dismisses it.
	 */
	private ResponseHandler<Document> mReturnedResponseHandler = new ResponseHandler<Document>() {
		public Document handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeReturnedList();
			return mDoc;
		}
	};


	private Runnable mReturnedUiWorker = new Runnable() {
		public void run() {
			if (mReturnedBooks != null && mReturnedBooks.size() > 0) {
				for (int i = 0; i < mReturnedBooks.size(); i++)
					mReturnedAdapter.add(mReturnedBooks.get(i));

				mReturnedAdapter.notifyDataSetChanged();
				mLvBooks.setAdapter(mReturnedAdapter);
				if (mStartPage == 1)
					mLvBooks.setSelection(0);
				mLoading = false;
				checkMoreItems(mReturnedBooks);
			}

			// Dismissed even when no rows came back, which closes the dialog opened by
			// requestReturnedList.
			Util.dismissDialog();
		}
	};

	/**
	 * A null mDoc leaves the list empty and totalCount unchanged.
	 */
	public void makeReturnedList() {
		mReturnedBooks = new ArrayList<ReturnedBook>();
		ReturnedBook book;

		if (mDoc != null) {
			NodeList nodeList = mDoc.getElementsByTagName("ParameterValue");
			// The first ParameterValue must hold an integer total; a non-numeric value makes
			// parseInt throw.
			totalCount = Integer.parseInt(
					nodeList.item(0).getFirstChild().getNodeValue());
			for (int i = 1; i < nodeList.getLength(); i++) {
				book = new ReturnedBook();
				String xmlSourceString = nodeList.item(i).getFirstChild()
						.getNodeValue();
				Util.setBook(xmlSourceString, book);
				book.setLentDate(Util.getValueFromXmlString(xmlSourceString,
						"lending_date"));
				book.setReturnedDate(Util.getValueFromXmlString(
						xmlSourceString, "returned_date"));
				mReturnedBooks.add(book);
			}
		}
	}

	private void checkMoreItems(List<?> myBooks) {
		// Fewer rows than a page means the last page: 7 rows < 20 removes the footer and sets
		// mLoading, so no further page is requested in this tab session.
		if (myBooks.size() < mPerPage && mMoreItems) {
			mLvBooks.removeFooterView(mFooterView);
			mMoreItems = false;
			mLoading = true;
		}
	}

	/**
	 * Must run before a tab's first request: it zeroes the page counter, clears lists and
	 * adapters, and re-adds the footer if a short page removed it.
	 */
	private void initLists() {
		mStartPage = 0;
		mLoading = false;
		mMoreItems = true;
		maudiobookList.clear();
		mReservedBooks.clear();
		mReturnedBooks.clear();
		mdownloadAdapter.clear();
		mReservedAdapter.clear();
		mReturnedAdapter.clear();
		if (mLvBooks.getFooterViewsCount() == 0)
			mLvBooks.addFooterView(mFooterView);
	}

	/**
	 * Builds the shared request parameters; mode selects the shelf section and user_id is the
	 * static ebook id.
	 */
	public static List<WebParam> setMyShelfParam(String mode,
			int currentPage, int viewResultCount) {
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("currentPage", currentPage));
		params.add(new WebParam("viewResultCount", viewResultCount));
		params.add(new WebParam("mode", mode));
		params.add(new WebParam("user_id", myId));
		return params;
	}

	/**
	 * Same parameters as setMyShelfParam, but with the audiobook user id.
	 */
	public static List<WebParam> setMyAudioShelfParam(String mode,
			int currentPage, int viewResultCount) {
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("currentPage", currentPage));
		params.add(new WebParam("viewResultCount", viewResultCount));
		params.add(new WebParam("mode", mode));
		params.add(new WebParam("user_id", myaudioId));
		return params;
	}

	// Returns expired audiobooks and marks missing downloaded parts as not downloaded.
	private boolean checkAudiobookReturnData(MyAudioBookDTO dto) {
		try {
			// A term of zero or less counts as past due, e.g. a return date of today returns the
			// book.
			if (CommonUtil.getTerm(toDay, dto.getReturnDate()) <= 0) {
				Log.v("오디오북 반납 체크", "반납기한 지남 [" + toDay + "]["
						+ dto.getReturnDate() + "]["
						+ CommonUtil.getTerm(toDay, dto.getReturnDate()) + "]");
				executeAudiobookReturn(dto.getMainid());
				return false;
			}
			Log.v("오디오북 반납 체크", "정상 데이터 [" + toDay + "]["
					+ dto.getReturnDate() + "]["
					+ CommonUtil.getTerm(toDay, dto.getReturnDate()) + "]");

			ArrayList<MyAudioBookDTO> subAudioBookList = audiobookDBHelper
					.getSubAudioBookList(dto.getMainid(), "Y");
			for (int i = 0; i < subAudioBookList.size(); i++) {
				File file = new File(subAudioBookList.get(i).getFilepath());
				Log.v("파일 체크", "[" + subAudioBookList.get(i).getFilepath() + "]");
				if (!file.exists()) {
					Log.v("파일 체크", "파일 없음");
					subAudioBookList.get(i).setDownloadyn("N");
					audiobookDBHelper.update(subAudioBookList.get(i));
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Order matters: checkReturnBook first deletes folders and rows of books no longer lent, then
	 * checkSqlite and checkSdFiles reconcile what is left. If no rows remain, checkSqlite deletes
	 * the whole folder and checkSdFiles then finds none and clears the table.
	 */
	private void checkEbookReturnData() {
		checkReturnBook();
		checkSqlite();
		checkSdFiles();
	}

	// Deletes stored ebooks that are no longer in the lent list.
	private void checkReturnBook() {
		// Runs right after the ebook rows are parsed, so an empty lent response deletes every
		// stored ebook. Audio rows are skipped below, so only ebooks count as lent. A full page
		// may have more lent books on later pages, which are not requested, so nothing is deleted.
		if (maudiobookList == null || maudiobookList.size() >= mPerPage)
			return;

		// A null result stops the check with nothing deleted.
		ArrayList<LentBook> epubFiles = ebookHelper.getEpubFile();
		if (epubFiles == null)
			return;

		for (int i = 0; i < epubFiles.size(); i++) {
			String drmName = epubFiles.get(i).getDrmName();
			if (drmName == null)
				continue;

			String epubId;
			// The stored book's key depends on its DRM name: OPMS books match by library code, all
			// others by epub id; the lent forms use the same rule.
			if (drmName.equals(DRMName.YES24)) {
				epubId = epubFiles.get(i).getEpubId();
			} else if (drmName.equals(DRMName.OPMS)) {
				epubId = epubFiles.get(i).getOpmsLibcode();
			} else {
				epubId = epubFiles.get(i).getEpubId();
			}
			if (epubId == null)
				continue;

			boolean found = false;
			for (int j = 0; j < maudiobookList.size(); j++) {
				BookInfoForm form = maudiobookList.get(j);
				if (form == null || form.getDrmName() == null
						|| form.getBookDivision() == null
						|| form.getBookDivision().equals("audio"))
					continue;

				String lentEpubId;
				if (form.getDrmName().equals(DRMName.YES24)) {
					lentEpubId = form.getEpubId();
				} else if (form.getDrmName().equals(DRMName.OPMS)) {
					lentEpubId = form.getOpmsLibcode();
				} else {
					lentEpubId = form.getEpubId();
				}
				if (lentEpubId != null && lentEpubId.equals(epubId)) {
					found = true;
					break;
				}
			}

			// E.g. stored books A, B, C and a lent list of A and C: only B's folder and rows are
			// removed.
			if (!found) {
				String epubFileName = epubFiles.get(i).getEpubFileName();
				// Rows are deleted only when the folder delete succeeds, so a folder that could
				// not be removed keeps its rows and is tried again on the next load.
				if (FileManager.deleteFolder(new File(ebookPath, epubFileName))) {
					if (!drmName.equals(DRMName.OPMS)) {
						ebookHelper.deleteEpubFileYES24(epubId);
					} else {
						ebookHelper.deleteEpubFileOPMS(epubId);
					}
					newEBookHelper.deleteBook(epubId);
				}
			}
		}
	}

	// Removes database entries whose files are missing; with no entries the whole folder goes.
	private void checkSqlite() {
		// Unlike checkReturnBook this does not look at the lent list; it only compares rows with
		// folders on disk.
		ArrayList<LentBook> epubFiles = ebookHelper.getEpubFile();
		if (epubFiles != null && epubFiles.size() != 0) {
			for (int i = 0; i < epubFiles.size(); i++) {
				LentBook book = epubFiles.get(i);
				String drmName = book.getDrmName();
				if (drmName == null)
					continue;

				String epubFileName = book.getEpubFileName();
				String epubId;
				if (drmName.equals(DRMName.YES24)) {
					epubId = book.getEpubId();
				} else if (drmName.equals(DRMName.OPMS)) {
					epubId = book.getOpmsLibcode();
				} else {
					epubId = book.getEpubId();
				}

				// Entries with a blank file name or key are left alone, as are those whose folder
				// still exists.
				if (epubFileName != null && epubFileName.trim().length() != 0
						&& epubId != null && epubId.trim().length() != 0
						&& !new File(ebookPath, epubFileName).exists()) {
					if (!drmName.equals(DRMName.OPMS)) {
						ebookHelper.deleteEpubFileYES24(epubId);
						newEBookHelper.deleteBook(epubId);
					} else {
						ebookHelper.deleteEpubFileOPMS(epubId);
						newEBookHelper.deleteBook(epubId);
					}
				}
			}
		} else {
			// With a null or empty row list the whole ebook folder is deleted, since no stored
			// book can own it.
			File dir = new File(ebookPath);
			if (dir.exists())
				FileManager.deleteFolder(dir);
		}
	}

	// Removes files without a database entry; with no files all entries go.
	private void checkSdFiles() {
		// A missing folder means no stored files, so every ebook row is dropped.
		File dir = new File(ebookPath);
		if (!dir.exists()) {
			ebookHelper.deleteEpubFile();
			return;
		}

		// list returns null if the path cannot be read as a directory; that case and an empty
		// folder both clear all rows.
		String[] fileNames = dir.list();
		if (fileNames != null && fileNames.length != 0) {
			for (int i = 0; i < fileNames.length; i++) {
				String fileName = fileNames[i];
				// A file or folder whose name matches no database entry is deleted.
				if (ebookHelper.getEpubFileCountUsingEpubName(fileName) == 0) {
					File file = new File(ebookPath, fileName);
					if (file.exists())
						FileManager.deleteFolder(file);
				}
			}
			return;
		}
		ebookHelper.deleteEpubFile();
	}

	/**
	 * Deletes the downloaded part files, then calls returnAudiobook for the main id.
	 */
	public void executeAudiobookReturn(String mainId) {
		ArrayList<MyAudioBookDTO> subAudioBookList = audiobookDBHelper
				.getSubAudioBookList(mainId, "Y");
		for (int i = 0; i < subAudioBookList.size(); i++) {
			// The result of delete is not checked, so returnAudiobook runs even if a file could
			// not be removed.
			new File(subAudioBookList.get(i).getFilepath()).delete();
		}
		audiobookDBHelper.returnAudiobook(mainId);
	}

	/**
	 * Draws returned-book rows and also triggers the next page when the last loaded row is drawn.
	 */
	private class ReturnedBookAdapter extends ArrayAdapter<ReturnedBook> {
		private Activity mActivity;
		private int mResource;
		private List<ReturnedBook> mBooks;

		public ReturnedBookAdapter(Activity activity, int textViewResourceId,
				List<ReturnedBook> objects) {
			super(activity, textViewResourceId, objects);
			mActivity = activity.getParent();
			mResource = textViewResourceId;
			// The same list the adapter appends to, so its size is the number of rows loaded over
			// all pages so far.
			mBooks = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Only inflates when no recycled row is passed in; a reused row has all its fields
			// reset below.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(mResource, parent, false);
			}

			ImageView imgCover = view
					.findViewById(R.id.returned_cover);
			TextView tvTitle = view.findViewById(R.id.returned_title);
			TextView tvAuthor = view
					.findViewById(R.id.returned_author);
			TextView tvPublisher = view
					.findViewById(R.id.returned_publisher);
			TextView tvLentDate = view
					.findViewById(R.id.returned_lent_date);
			TextView tvReturnedDate = view
					.findViewById(R.id.returned_returned_date);

			Util.setCoverImage(mActivity, imgCover, mBooks.get(position)
					.getThumbNail());
			tvTitle.setText(mBooks.get(position).getPdName());
			tvAuthor.setText(mBooks.get(position).getAuthor());
			tvPublisher.setText(mBooks.get(position).getPublisher());
			tvLentDate.setText("대출일 : " + mBooks.get(position).getLentDate());
			tvReturnedDate.setText("반납일 : " + mBooks.get(position).getReturnedDate());

			// Last row shown while more results exist: load the next page
			if(totalCount > mBooks.size() && position == mBooks.size()-1 && !mLoading)
			{
				// E.g. totalCount 45 with 20 rows loaded: drawing position 19 requests page 2, and
				// mLoading blocks a repeat until the page arrives.
				mLoading = true;
				Log.v("시작","다음 페이지");
				requestReturnedList();
			}
			return view;
		}
	}


	@Override
	public void onDestroyView() {
		// Balances the registration in onCreateView, so each view creation registers the receiver
		// once.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Returns the receiver saved by the most recent onCreateView; before any view is created it is
	 * null.
	 */
	public static BroadcastReceiver getBroadcastReceiver() {
		return mStaticBroadcastReceiver;
	}


}
