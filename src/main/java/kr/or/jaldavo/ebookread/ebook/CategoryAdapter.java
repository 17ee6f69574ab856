/*
 * Renders rows of main ebook categories, each of which can expand to show its middle categories as
 * nested child views. Tapping a row's plus/minus icon marks that main category open and all others
 * closed. It also clears the middle list and requests the category's middle entries from the
 * server. The response handler parses the XML into a new middle list, and the runnable passed with
 * the request calls notifyDataSetChanged, so getView redraws the open row with one child per
 * middle category. Tapping a child opens an ebook list filtered by the main id joined to the
 * middle id.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.MethodName;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.EbookMainCategory;
import kr.or.jaldavo.ebookread.ebook.domain.EbookMiddleCategory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CategoryAdapter extends ArrayAdapter<EbookMainCategory> {

    /**
     * The last parsed response, set by the handler and read straight after by
     * makeEbookMiddleCategoryList.
     */
    private Document mDoc;
    private FragmentActivity mActivity;
    private int mResource;
    private List<EbookMainCategory> mMainCategories;
    /**
     * Children of the single open main category; getView draws these under whichever row is open,
     * which is why opening one row closes the rest.
     */
    private List<EbookMiddleCategory> mMiddleCategories;

    public CategoryAdapter(FragmentActivity activity, int resource, List<EbookMainCategory> mainCategories, List<EbookMiddleCategory> middleCategories) {
        super(activity, resource, mainCategories);
        mActivity = activity;
        mResource = resource;
        mMainCategories = mainCategories;
        mMiddleCategories = middleCategories;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are recycled, so the icon, title and child list below are all reset on every bind.
        if (convertView == null) {
            convertView = vi.inflate(mResource, parent, false);
        }

        final ImageView iv = (ImageView)convertView.findViewById(R.id.ebook_category_openclose);
        TextView tv = (TextView)convertView.findViewById(R.id.ebook_main_category_title);
        final LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ebook_middle_category_list);

        // Start from the closed icon; the open branch further down switches it to minus.
        iv.setBackgroundResource(R.drawable.cate_plus);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening: every row is closed first, since the middle list can hold the children
                // of only one main category.
                if (!mMainCategories.get(position).getOpen()) {
                    final String main_cate_id = mMainCategories.get(position).getId();
                    for (EbookMainCategory emc : mMainCategories) {
                        emc.setOpen(false);
                    }
                    mMainCategories.get(position).setOpen(true);
                    // Emptied so no stale children remain; a fresh list replaces it when the
                    // response is parsed.
                    mMiddleCategories.clear();

                    requestEbookMiddleCategoryList(main_cate_id);
                } else {
                    // Closing changes only this row's views and flag; the middle list is left
                    // untouched.
                    ll.removeAllViews();
                    iv.setBackgroundResource(R.drawable.cate_plus);
                    mMainCategories.get(position).setOpen(false);
                }
            }
        });

        tv.setText(mMainCategories.get(position).getName());

        // Cleared on every bind so a recycled row never keeps another row's children.
        ll.removeAllViews();

        if (mMainCategories.get(position).getOpen()) {
            iv.setBackgroundResource(R.drawable.cate_minus);

            for (final EbookMiddleCategory emc : mMiddleCategories) {
                View middle_view = vi.inflate(R.layout.ebook_middle_category_item, null);
                TextView middle_tv = (TextView)middle_view.findViewById(R.id.ebook_middle_category_title);
                middle_tv.setText(emc.getName());

                middle_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The category key is the main id followed directly by the middle id, so
                        // main "01" and middle "03" give "0103".
                        EbookListFragment fragment = new EbookListFragment("category", null, null, mMainCategories.get(position).getId() + emc.getId());
                        Util.startFragment(mActivity, R.id.fragment_container, fragment);
                    }
                });

                ll.addView(middle_view);
            }
        }

        return convertView;
    }

    /** Requests the middle categories of the given main category. */
    private void requestEbookMiddleCategoryList(String categoryId) {

        // Query parameters are mode=middle plus the parent main id.
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("mode", "middle"));
        params.add(new WebParam("main_cate_id", categoryId));

        // The response handler dismisses this dialog after parsing.
        Util.showDialog();

        Util.requestWebservice(mActivity, MethodName.EBOOK_CATEGORY_LIST, params, mResponseHandler, mUiWorker);

    }

    ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
        @Override
        public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            // Parses the response body into a DOM and keeps it in mDoc for the list builder.
            mDoc = Util.makeXmlDocument(response.getEntity().getContent());

            makeEbookMiddleCategoryList();

            Util.dismissDialog();
            return mDoc;
        }
    };

    /**
     * Rebuilds mMiddleCategories as a new list from the ParameterValue elements, starting at index
     * 1 so the first element is skipped; with a null document the list stays empty.
     */
    private void makeEbookMiddleCategoryList() {
        mMiddleCategories = new ArrayList<>();
        if (mDoc != null) {
            NodeList nodes = mDoc.getElementsByTagName("ParameterValue");
            for (int i = 1; i < nodes.getLength(); i++) {
                EbookMiddleCategory middleCate = new EbookMiddleCategory();
                // Each element's first child text is an XML fragment, from which the name and id
                // are pulled by tag name.
                String xmlString = nodes.item(i).getFirstChild().getNodeValue();
                middleCate.setName(Util.getValueFromXmlString(xmlString, "middle_cate_name"));
                middleCate.setId(Util.getValueFromXmlString(xmlString, "middle_cate_id"));

                mMiddleCategories.add(middleCate);
            }
        }
    }

    Runnable mUiWorker = new Runnable() {
        public void run() {
            // An empty result triggers no redraw.
            if (mMiddleCategories != null && mMiddleCategories.size() > 0) {
                refreshMiddleCategories(mMiddleCategories);
            }
        }
    };

    /**
     * When called from mUiWorker, the argument is mMiddleCategories itself, so only the redraw has
     * any effect there.
     */
    public void refreshMiddleCategories(List<EbookMiddleCategory> middleCategories) {
        super.notifyDataSetChanged();
        mMiddleCategories = middleCategories;
    }

}
