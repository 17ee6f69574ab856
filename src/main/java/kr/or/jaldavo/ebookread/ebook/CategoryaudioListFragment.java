/*
 * Shows the audio book categories as a titled list, with a search bar above it. When the view is
 * built, it opens the progress dialog and sends a mode=main request through
 * Util.requestWebservice. The response handler parses the reply into mDoc, loads the category list
 * from AUDIO_CATEGORY_EBOOK_URL through mCategoryJson into mEbookcategory, and closes the dialog.
 * Then mUiWorker copies mEbookcategory into mAdapter and attaches the adapter. Tapping a row or
 * running a search replaces this fragment with an EbookaudioListFragment in "category" or "search"
 * mode.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.AudioBookStatistic;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.library.card.json.EbookcategoryaudioJson;
import kr.or.jaldavo.ebookread.library.card.model.EBookcategoryaudioVO;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class CategoryaudioListFragment extends Fragment {
	private EditText mEtSearchBox;
	private ImageButton mTvSearchButton;
	private ListView mLvEbookMainCategory;
	private CategoryaudioAdapter mAdapter;
	/**
	 * Starts empty and is replaced as a whole by makeEbookMainCategoryList. The item click
	 * listener indexes this list by row position. That works because mUiWorker adds the items to
	 * the adapter in the same order.
	 */
	private List<EBookcategoryaudioVO> mEbookcategory = new ArrayList<EBookcategoryaudioVO>();
	private Button mBtnSearchOption;
	private QuickAction mQuickAction;
	/**
	 * Set only by the quick-action listener, to "title", "author" or "publisher" for positions 0,
	 * 1 and 2. Until a pick is made it holds null, and it is passed to the search fragment as it
	 * is.
	 */
	private String mSearchOption;
	private TextView mTvTitle;
	private ImageButton mTvBack;
	private LinearLayout mLayout;
	private Document mDoc;
	private EbookcategoryaudioJson mCategoryJson = null;

	/**
	 * Holds the base value only until onCreateView, which replaces it with the result of
	 * AudioBookStatistic.apiUrl. The rewritten value is what makeEbookMainCategoryList fetches.
	 */
	private String AUDIO_CATEGORY_EBOOK_URL = "http://www3.media-server.example/audio/api/listCategory.php?paid=2222";

	/*
	 * 동기화 메소드 종료후 목록 생성 관련
	 */
	ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// The category list is loaded from AUDIO_CATEGORY_EBOOK_URL by
			// makeEbookMainCategoryList, not from this parsed document. The dialog is closed only
			// after that load returns, so it stays up for both fetches.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			makeEbookMainCategoryList();
			Util.dismissDialog();
			return mDoc;
		}
	};

	/*
	 * 목록 생성 완료 후 실행할 Runnable 객체 생성
	 */
	Runnable mUiWorker = new Runnable() {
		public void run() {
			// An empty or null result leaves the ListView with no adapter set. For example, with
			// three categories the loop adds three rows, notifies the adapter once, and then
			// attaches it.
			if (mEbookcategory != null && mEbookcategory.size() > 0) {
				for(int i = 0; i < mEbookcategory.size(); i++) {
					mAdapter.add(mEbookcategory.get(i));
				}
				mAdapter.notifyDataSetChanged();

				mLvEbookMainCategory.setAdapter(mAdapter);
			}
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mLayout = (LinearLayout) inflater.inflate(R.layout.titled_list, null);

		mCategoryJson = new EbookcategoryaudioJson();
		// Must run before any request, because makeEbookMainCategoryList reads this field when the
		// response arrives.
		AUDIO_CATEGORY_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_CATEGORY_EBOOK_URL);

		mTvTitle = (TextView) mLayout.findViewById(R.id.title);
		mTvBack = (ImageButton) mLayout.findViewById(R.id.back_btn);
		mLvEbookMainCategory = (ListView) mLayout.findViewById(R.id.titled_list);
		mBtnSearchOption = (Button) mLayout.findViewById(R.id.ebook_searchoption);
		mEtSearchBox = (EditText) mLayout.findViewById(R.id.ebook_searchbox);
		mTvSearchButton = (ImageButton) mLayout.findViewById(R.id.ebook_searchbutton);

		mTvTitle.setText("카테고리");
		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

		// The button label shows the first option by default, but mSearchOption stays unset until
		// the user picks one.
		mBtnSearchOption.setText("도서명");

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
		for (ActionItem item : aiSearchOptions)
			mQuickAction.addActionItem(item);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) { 
				// The label is read from the same aiSearchOptions list that filled the popup, so
				// the button text always matches the chosen position.
				mBtnSearchOption.setText(aiSearchOptions.get(pos).getTitle());
				switch(pos) {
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
			@Override
			public void onClick(View v) {
				mQuickAction.show(v);
			}
		});

		mEtSearchBox.setSingleLine();
		mEtSearchBox.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is handled and consumed. The matching key-up falls
				// through to false, so each press runs the search once.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// Hides the keyboard and then reuses the search button's click handler, so
						// the empty-query check applies here too.
						mTvSearchButton.performClick();
						return true;
					}
				return false;
			}
		});

		mTvSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box shows a toast and does not navigate. Text made only of spaces
				// counts as non-empty and is searched.
				if (mEtSearchBox.getText().toString() == null || mEtSearchBox.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "검색어를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					// In search mode the last argument, the category sequence, is null; in
					// category mode the option and query are null instead.
					EbookaudioListFragment fragment = new EbookaudioListFragment("search", mSearchOption, mEtSearchBox.getText().toString(), null);
					Util.startFragment(getActivity(), R.id.fragment_container, fragment);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// The adapter must exist before the request, because mUiWorker adds to it when the
		// response arrives. Its list starts empty each time the view is made.
		mAdapter = new CategoryaudioAdapter(getActivity(), R.layout.audioebook_main_category_item, new ArrayList<EBookcategoryaudioVO>());
		requestEbookMainCategoryList();

		mLvEbookMainCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the category's book list using the caSeq of the item at the tapped
				// position.
				EbookaudioListFragment fragment = new EbookaudioListFragment("category", null, null, mEbookcategory.get(position).getCaSeq());
				Util.startFragment(getActivity(), R.id.fragment_container, fragment);
			}
		});
		return mLayout;
	}

	@Override
	public void onStop() {
		// Closes the progress dialog if the user leaves while the request is still pending.
		// Otherwise it would be closed only by the response handler.
		Util.dismissDialog();
		super.onStop();
	}

	/*
	 * 전체 카테고리 목록 요청하는 메소드
	 */
	private void requestEbookMainCategoryList() {
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("mode", "main"));
		// Opened here and closed in mResponseHandler once the category list has been loaded.
		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml_category.asp", params, mResponseHandler, mUiWorker);
	}

	/*
	 * 목록 생성하는 메소드
	 */
	private void makeEbookMainCategoryList() {
		// Replaces the list reference instead of appending, so mUiWorker always copies only the
		// latest result.
		mEbookcategory = mCategoryJson.getEbookList(AUDIO_CATEGORY_EBOOK_URL);
	}
}
