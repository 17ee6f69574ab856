/*
 * Shows a panel with two lists, chapters and bookmarks, one of which setView reveals at a time,
 * and forwards user actions to one registered listener. onCreateView inflates the layout, starts
 * it hidden and wires the row clicks. The host then fills the lists through setBookChapterInfo and
 * setBookBMInfo, which replace the adapters. show and hide slide the root view vertically over 200
 * ms. Row taps become selected-chapter or selected-bookmark callbacks carrying the row position,
 * bookmark button code 2 becomes a delete callback, and the down arrow becomes a control callback
 * with index 0.
 */
package com.example.thechaekaddinsample.sub;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.thechaekaddinsample.R;
import com.example.thechaekaddinsample.adapter.BookChapterListAdapter_v3;
import com.example.thechaekaddinsample.adapter.BookMarkListAdapter_v3;
import com.wiezon.android.common.util.CommonUtil;

import java.util.List;
import java.util.Map;

public class BookChapterBookmarkInfoFragment extends Fragment implements View.OnClickListener, BookMarkListAdapter_v3.BookMarkListAdapterListener {
    /**
     * Log tag, taken from the simple class name.
     */
    public static final String          TAG                                 = BookChapterBookmarkInfoFragment.class.getSimpleName();

    /**
     * Each instance keeps its own root view; onCreateView replaces it.
     */
    private         View                                m_viewRoot  = null;

    /**
     * Stays null until setListener runs; every callback site checks for null, so events before
     * then are dropped without notice.
     */
    private         BookChapterBookmarkInfoFragmentListener m_listener                          = null;

    private TextView m_txtTitle = null;
    private ImageButton m_ibDown = null;

    private RelativeLayout m_layoutChapter = null;
    private RelativeLayout m_layoutBookmark = null;

    private  ListView           m_lvBookMark                        = null;
    private  ListView           m_lvChapter                         = null;

    public BookChapterBookmarkInfoFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches a root view kept from an earlier onCreateView from its parent before
        // inflating, so it is never attached twice. The container stays where it is.
        if (null != m_viewRoot) {
            ViewGroup parent = (ViewGroup) m_viewRoot.getParent();
            if (null != parent) {
                parent.removeView(m_viewRoot);
            }
        }

        try {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            m_viewRoot = inflater.inflate(R.layout.v3_sub_activity_book_chapter_bookmark, container, false);

        } catch (Exception ex) {
            Log.d(TAG, "EX22: " + ex.getMessage());
        }

        m_layoutChapter = (RelativeLayout) m_viewRoot.findViewById(R.id.pageChapterLayout);
        m_layoutBookmark = (RelativeLayout) m_viewRoot.findViewById(R.id.pageBookMarkLayout);

        m_txtTitle = (TextView) m_viewRoot.findViewById(R.id.m_txtTitle);

        m_ibDown                                    = (ImageButton) m_viewRoot.findViewById( R.id.bt_arrowdown_titlemenu );
        m_ibDown.setOnClickListener(this);



        // The panel starts hidden; only show sets it back to VISIBLE.
        m_viewRoot.setVisibility(View.GONE);


        {
            m_lvBookMark = (ListView) m_viewRoot.findViewById(R.id.BookMarkLV);
            m_lvBookMark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ListAdapter adapter = m_lvBookMark.getAdapter();
                    Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                    int seek = Integer.parseInt(CommonUtil.getString(map, "seekposition"));
                    int idx = (Integer) map.get("idx");

                    // Only the row position reaches the listener, so the host maps it back to the
                    // list it passed to setBookBMInfo.
                    if (m_listener != null) m_listener.BookChapterBookmarkInfoFragment_onPostSelectedBookmark(BookChapterBookmarkInfoFragment.this, position);
                }
            });
        }

        {
            m_lvChapter = (ListView) m_viewRoot.findViewById(R.id.listView1);
            m_lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position is passed as the chapter index, matching the order of the
                    // list given to setBookChapterInfo.
                    if (m_listener != null) m_listener.BookChapterBookmarkInfoFragment_onPostSelectedChapter(BookChapterBookmarkInfoFragment.this, position);
                }
            });
        }

        return m_viewRoot;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }



    public void show()
    {
        // No start value is given, so the slide begins at the current translationY (for example
        // the offset left by hide) and ends at 0, the laid-out position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(m_viewRoot, "translationY", 0);

        animator.setDuration(200);

        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Visibility changes right after the animation starts, so the panel can be seen while it
        // slides in.
        m_viewRoot.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        // Slides down by the view's bottom coordinate. For example, a view whose bottom is 1200 px
        // ends with a translation of 1200 px. Visibility is left as it was.
        ObjectAnimator animator = ObjectAnimator.ofFloat(m_viewRoot, "translationY", m_viewRoot.getBottom());

        animator.setDuration(200);

        animator.start();
    }

    public boolean isFragmentVisible()
    {
        // Reads only the visibility flag and not the translation, so after hide it still reports
        // whatever show last set.
        return (m_viewRoot.getVisibility() == View.VISIBLE);
    }

    public void setListener( BookChapterBookmarkInfoFragmentListener listener )
    {
        m_listener = listener;
    }

    /**
     * The adapter is always replaced, even when data is null. The empty label appears when the
     * list is null or empty.
     */
    public void setBookChapterInfo(int curPlayIndex, List<Map<String, Object>> data) {
        final TextView noChapter = (TextView) m_viewRoot.findViewById(R.id.m_noChapter);
        noChapter.setVisibility(View.GONE);

        // curPlayIndex goes to the adapter so it can mark the chapter now playing; updateChapter
        // changes it later without rebuilding the list.
        BookChapterListAdapter_v3 adapter = new BookChapterListAdapter_v3(getActivity(), data, curPlayIndex);
        m_lvChapter.setAdapter(adapter);

        if (data == null || data.size() < 1) {
            noChapter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the chapter list: the adapter is always set, and the empty label shows for null
     * or an empty list. The fragment listens for row button presses.
     */
    public void setBookBMInfo(List<Map<String, Object>> data) {
        final TextView noBookMark = (TextView) m_viewRoot.findViewById(R.id.m_noBookMark);
        noBookMark.setVisibility(View.GONE);

        BookMarkListAdapter_v3 adapter = new BookMarkListAdapter_v3(getActivity(), data);
        adapter.setListener(this);
        m_lvBookMark.setAdapter(adapter);

        if (data == null || data.size() < 1) {
            noBookMark.setVisibility(View.VISIBLE);
        }
    }

    public void updateChapter(int index) {
        // Finds the same list as m_lvChapter by id. Before setBookChapterInfo has run there is no
        // adapter, and the call does nothing.
        ListView lv = (ListView)m_viewRoot.findViewById(R.id.listView1);
        if(lv != null) {
            BookChapterListAdapter_v3 adapter =(BookChapterListAdapter_v3) lv.getAdapter();
            if(adapter != null) {
                adapter.setCurPlayIndex(index);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The down arrow is the only view given this click listener, and it always reports control
        // index 0.
        if(v == m_ibDown) {
            if(m_listener != null)
                m_listener.BookChapterBookmarkInfoFragment_onClickControl(this, 0);
        }
    }

    public void setView(int viewIndex) {
        // Index 0 shows the chapter layout and 1 shows the bookmark layout, each with its own
        // title. Any other value leaves the layouts and the title unchanged.
        if(viewIndex == 0) {
            m_layoutBookmark.setVisibility(View.GONE);
            m_layoutChapter.setVisibility(View.VISIBLE);
            m_txtTitle.setText("목차");
        } else if (viewIndex == 1) {
            m_layoutBookmark.setVisibility(View.VISIBLE);
            m_layoutChapter.setVisibility(View.GONE);
            m_txtTitle.setText("책갈피");
        }


    }

    @Override
    public void BookMarkListAdapterListener_onClickButton( int iButtonCode, int iPosition, Object objData ) {
        // Only button code 2 is treated as a delete request and forwarded with the row position;
        // other codes are ignored.
        if ( iButtonCode == 2 ) {
            if ( m_listener != null ) m_listener.BookChapterBookmarkInfoFragment_onPostDeletedBookmark( this, iPosition );
        }

    }

    /**
     * The host implements these callbacks. Each receives this fragment and an index: a row
     * position, or the control code from onClick.
     */
    public interface BookChapterBookmarkInfoFragmentListener{
        void BookChapterBookmarkInfoFragment_onClickControl(BookChapterBookmarkInfoFragment fragment, int idx);
        void BookChapterBookmarkInfoFragment_onPostSelectedChapter(BookChapterBookmarkInfoFragment fragment, int idx);

        void BookChapterBookmarkInfoFragment_onPostDeletedBookmark(BookChapterBookmarkInfoFragment fragment, int idx);
        void BookChapterBookmarkInfoFragment_onPostSelectedBookmark(BookChapterBookmarkInfoFragment fragment, int idx);
    }
}
