/*
 * Builds a titled screen that lists main ebook categories beneath a search bar. On creation it
 * wires a four-option search-scope popup, a search box whose Enter key presses the search button,
 * and a CategoryAdapter. It then requests the main categories from the server. The response
 * handler parses the XML into mMainCategories, and the runnable passed with the request copies
 * those entries into the adapter and attaches it to the list. Row taps open an ebook list for that
 * main category; searches open one with the chosen scope and text.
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
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.MethodName;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.EbookMainCategory;
import kr.or.jaldavo.ebookread.ebook.domain.EbookMiddleCategory;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.QuickAction;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CategoryListFragment extends Fragment {

    /**
     * Created anew on each onCreateView; mUiWorker fills it and sets it on the list.
     */
    private CategoryAdapter mAdapter;
    private Document mDoc;
    private EditText mEtSearchBox;
    private ImageButton mTvSearchButton;
    private LinearLayout mLayout;
    private ListView mLvEbookMainCategory;
    /**
     * Replaced by a new list on every response; row clicks index into it by position.
     */
    private List<EbookMainCategory> mMainCategories = new ArrayList<>();
    /**
     * Given to the adapter as its middle-category list; the adapter clears it when a row opens and
     * then swaps in its own new list.
     */
    private List<EbookMiddleCategory> mMiddleCategories = new ArrayList<>();
    private QuickAction mQuickAction;
    private Button mBtnSearchOption;
    /**
     * The scope passed to EbookListFragment with a search: one of total, title, author or
     * publisher.
     */
    private String mSearchOption;
    private TextView mTvTitle;
    private ImageButton mTvBack;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the root's layout params from the XML are not applied.
        mLayout = (LinearLayout)inflater.inflate(R.layout.titled_list, null);
        mTvTitle = mLayout.findViewById(R.id.title);
        mTvBack = mLayout.findViewById(R.id.back_btn);
        mLvEbookMainCategory = (ListView)mLayout.findViewById(R.id.titled_list);
        mBtnSearchOption = (Button)mLayout.findViewById(R.id.ebook_searchoption);
        mEtSearchBox = (EditText)mLayout.findViewById(R.id.ebook_searchbox);
        mTvSearchButton = (ImageButton) mLayout.findViewById(R.id.ebook_searchbutton);

        mTvTitle.setText("카테고리");
        Util.enableBackButtonForFragment(getActivity(), this, mTvBack);
        // Label and value both start on the total-search option, matching item 0 of the popup.
        mBtnSearchOption.setText("통합검색");
        mSearchOption = "total";

        final List<ActionItem> aiSearchOptions = new ArrayList<>();

        ActionItem aiTotal = new ActionItem();
        ActionItem aiTitle = new ActionItem();
        ActionItem aiAuthor = new ActionItem();
        ActionItem aiPublisher = new ActionItem();

        aiTotal.setTitle("통합검색");
        aiTitle.setTitle("도서명");
        aiAuthor.setTitle("저자명");
        aiPublisher.setTitle("출판사명");

        aiSearchOptions.add(aiTotal);
        aiSearchOptions.add(aiTitle);
        aiSearchOptions.add(aiAuthor);
        aiSearchOptions.add(aiPublisher);

        mQuickAction = new QuickAction(getActivity());

        mQuickAction.setAnimStyle(5);

        for (ActionItem ai : aiSearchOptions) {
            mQuickAction.addActionItem(ai);
        }

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes both aiSearchOptions and this switch. The order of the items
                // must stay aligned with cases 0 to 3 (total, title, author, publisher). Any other
                // position changes the label but keeps the previous option value.
                mBtnSearchOption.setText(aiSearchOptions.get(position).getTitle());
                switch (position) {
                    case 0: mSearchOption = "total"; break;
                    case 1: mSearchOption = "title"; break;
                    case 2: mSearchOption = "author"; break;
                    case 3: mSearchOption = "publisher"; break;
                    default: break;
                }
                // The popup closes after every pick, including positions the switch does not
                // match.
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
                // Only key-down Enter is handled, so the key-up does not start a second search.
                // The keyboard is hidden here and the search button's handler does the rest.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    mTvSearchButton.performClick();
                    return true;
                }
                // Other keys fall through to the EditText's default handling.
                return false;
            }
        });

        mTvSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A search starts only when the box is not empty; a string of spaces still counts
                // as text.
                if(mEtSearchBox.getText().toString() != null && !mEtSearchBox.getText().toString().equals("")) {
                    // Search mode passes the scope and text and leaves the category id null, the
                    // reverse of the category mode used for row clicks.
                    EbookListFragment fragment = new EbookListFragment("search", mSearchOption, mEtSearchBox.getText().toString(), null);
                    Util.startFragment(getActivity(), R.id.fragment_container, fragment);
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Toast.makeText(getActivity(), "검색어를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // ArrayAdapter.add appends to the list given here, a new empty one each time the view is
        // made. The response then points mMainCategories at a new list in the same order, so a
        // row position maps to the same entry in both.
        mAdapter = new CategoryAdapter(getActivity(), R.layout.ebook_main_category_item, new ArrayList<EbookMainCategory>(), mMiddleCategories);

        // Rows appear only once mUiWorker attaches the filled adapter, so the click listener below
        // is in place before any row can be tapped.
        requestEbookMainCategoryList();

        mLvEbookMainCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category mode with only the main id; a middle-category tap in the adapter
                // appends its own id to this.
                EbookListFragment fragment = new EbookListFragment("category", null, null, mMainCategories.get(position).getId());
                Util.startFragment(getActivity(), R.id.fragment_container, fragment);
            }
        });

        return mLayout;
    }

    @Override
    public void onStop() {
        // Closes a loading dialog still showing when the fragment stops, for example if the
        // response has not yet arrived.
        Util.dismissDialog();
        super.onStop();
    }

    /** Requests the main category list. */
    private void requestEbookMainCategoryList() {

        // Only mode=main is sent; the middle request in CategoryAdapter also adds a parent id.
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("mode", "main"));

        // Dismissed by the response handler after parsing, or by onStop.
        Util.showDialog();

        Util.requestWebservice(getActivity(), MethodName.EBOOK_CATEGORY_LIST, params, mResponseHandler, mUiWorker);

    }

    ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
        @Override
        public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            // The parsed document is kept in mDoc for makeEbookMainCategoryList.
            mDoc = Util.makeXmlDocument(response.getEntity().getContent());

            makeEbookMainCategoryList();

            Util.dismissDialog();
            return mDoc;
        }
    };

    private void makeEbookMainCategoryList() {
        // Builds a new list from the ParameterValue elements, starting at index 1 so the first
        // element is skipped; with no document the list stays empty.
        mMainCategories = new ArrayList<>();
        if (mDoc != null) {
            NodeList nodes = mDoc.getElementsByTagName("ParameterValue");
            for (int i = 1; i < nodes.getLength(); i++) {
                EbookMainCategory mainCate = new EbookMainCategory();
                // Each element's first child holds an XML fragment; the name, id and count are
                // pulled out of it by tag name.
                String xmlString = nodes.item(i).getFirstChild().getNodeValue();
                mainCate.setName(Util.getValueFromXmlString(xmlString, "main_cate_name"));
                mainCate.setId(Util.getValueFromXmlString(xmlString, "main_cate_id"));
                mainCate.setCnt(Util.getValueFromXmlString(xmlString, "category_cnt"));

                mMainCategories.add(mainCate);
            }
        }
    }

    Runnable mUiWorker = new Runnable() {
        public void run() {
            // If the response yielded no categories, no adapter is attached and the list stays
            // blank.
            if (mMainCategories != null && mMainCategories.size() > 0) {
                for (int i = 0; i < mMainCategories.size(); i++) {
                    // Copies the entries in order into the adapter's own backing list, so row
                    // positions match indexes in mMainCategories.
                    mAdapter.add(mMainCategories.get(i));
                }
                mAdapter.notifyDataSetChanged();
                // The adapter is set only after it is filled, so the list first appears with every
                // row present.
                mLvEbookMainCategory.setAdapter(mAdapter);
            }
        }
    };
}
