/*
 * Shows audio categories as plain rows of a name followed by a count in parentheses. Unlike
 * CategoryAdapter, it has no click handling and no network requests.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.library.card.model.EBookcategoryaudioVO;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.w3c.dom.Document;

public class CategoryaudioAdapter extends ArrayAdapter<EBookcategoryaudioVO>  {

    private FragmentActivity mActivity;
    private Document mDoc;
    private List<EBookcategoryaudioVO> mEbookcategory;
    private List<EBooknewaudioListVO> mEbookcategorylist;
    private CategoryaudioAdapter mAdapter;
    private int mResource;



    public CategoryaudioAdapter(FragmentActivity activity, int resource, List<EBookcategoryaudioVO> ebookcategoryVOList) {
        super(activity, resource, ebookcategoryVOList);
        mActivity = activity;
        mResource = resource;
        mEbookcategory = ebookcategoryVOList;
    }

    //audio 카테고리 분류!!!!
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are recycled; only the title text is rewritten on each bind.
        if (convertView == null) {
            convertView = vi.inflate(mResource, parent, false);
        }

        TextView tv = (TextView)convertView.findViewById(R.id.ebook_main_category_title);

        // There is no space before the parenthesis, so the name "Novel" with count 12 shows as
        // "Novel(12)".
        tv.setText(mEbookcategory.get(position).getCaName() + "("+ mEbookcategory.get(position).getCategoryCnt() + ")" );

        return convertView;
    }
    /**
     * Requests a redraw, then stores the given list in mEbookcategorylist.
     */
    public void refreshMiddleCategories(List<EBooknewaudioListVO> middleCategories) {
        super.notifyDataSetChanged();
        mEbookcategorylist = middleCategories;
    }
}
