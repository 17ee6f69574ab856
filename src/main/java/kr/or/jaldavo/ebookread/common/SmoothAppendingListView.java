/*
 * A ListView that keeps its scroll position when its adapter is replaced, so the list does not
 * jump back to the top.
 */
package kr.or.jaldavo.ebookread.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 리스트뷰 객체를 동적으로 변경시 시작 위치를 유지시켜주는 기능을 가졌다.
 *
 */
public class SmoothAppendingListView extends ListView {
    private int mPrevPosition = 0;
    private int mPrevFromTop = 0;

	public SmoothAppendingListView(Context context) {
		super(context);
		init();
	}

	public SmoothAppendingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SmoothAppendingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setCacheColorHint(0);
	}

    @Override
    public void setAdapter(ListAdapter adapter) {
    	// Saves the first visible row and its pixel top, then restores both after the swap; row 5
    	// scrolled up 20px comes back at row 5, offset -20.
    	mPrevPosition = getFirstVisiblePosition();
    	if (mPrevPosition > 0)
    		mPrevFromTop = getChildAt(0).getTop();
    	else
    		mPrevFromTop = 0;
    	super.setAdapter(adapter);
    	setSelectionFromTop(mPrevPosition, mPrevFromTop);
    }
}
