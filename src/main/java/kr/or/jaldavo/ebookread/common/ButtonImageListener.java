/*
 * Swaps a view's background on touch: ACTION_DOWN shows the pressed resource, and every other
 * action, including move, up and cancel, restores the normal one.
 */
package kr.or.jaldavo.ebookread.common;

import android.view.MotionEvent;
import android.view.View;

public class ButtonImageListener implements View.OnTouchListener {
	private int mNormalImageRes;
	private int mPressImageRes;

	// Constructor
	public ButtonImageListener(int normalImageRes, int pressImageRes) {
		mNormalImageRes = normalImageRes;
		mPressImageRes = pressImageRes;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressed
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(mPressImageRes);
		} else {
			v.setBackgroundResource(mNormalImageRes);
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
