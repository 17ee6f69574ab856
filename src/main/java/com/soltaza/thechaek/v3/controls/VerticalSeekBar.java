/*
 * Turns a stock SeekBar upright, with zero at the bottom and the maximum at the top. Measurement
 * and size changes swap width and height, so the parent SeekBar lays itself out as if it were
 * horizontal, and onDraw rotates the canvas to match. Touches are handled here instead of by the
 * parent: the Y coordinate is mapped to progress in setProgressFromY. The listener is also kept in
 * a field so that touch start and stop can be reported to it.
 */
package com.soltaza.thechaek.v3.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 세로 SeekBar: 아래가 0, 위가 최대값이다.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes height as width, so the SeekBar builds its track along the view's long vertical
		// side.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back, so a tall slot yields a bar
		// of that length.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting left by the height puts the start of the bar at the
		// bottom edge.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-running the swapped size change makes the thumb redraw at the new position.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) mListener.onStartTrackingTouch(this);
				// fall through
			case MotionEvent.ACTION_MOVE:
				setProgressFromY(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				setProgressFromY(event.getY());
				if (mListener != null) mListener.onStopTrackingTouch(this);
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mListener != null) mListener.onStopTrackingTouch(this);
				break;
		}
		return true;
	}

	private void setProgressFromY(float y) {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (h <= 0) return;
		// Example: height 200 with no padding and a touch at y=50 gives ratio 0.75, so with max
		// 100 progress becomes 75; touches above or below the track clamp to max or 0.
		float ratio = 1f - (y - getPaddingTop()) / h;
		int p = Math.round(Math.max(0f, Math.min(1f, ratio)) * getMax());
		if (p != getProgress()) {
			// the listener hears of the change through SeekBar
			setProgress(p);
		}
	}
}
