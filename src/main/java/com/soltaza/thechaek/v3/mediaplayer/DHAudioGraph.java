/*
 * Draws waveform bytes as a connected line across the view, treating each sample as unsigned 8-bit
 * with 128 on the midline. setAudioData stores the array and asks for a redraw; with no data, or
 * fewer than two samples, only the flat midline is drawn.
 */
package com.soltaza.thechaek.v3.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 재생 중인 음성의 파형 그래프. setAudioData로 받은 파형(8비트, 128이 가운데)을 선으로 그리고, null이면 가운데 선만 그린다.
 */
public class DHAudioGraph extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private byte[] mData = null;

	public DHAudioGraph(Context context) {
		this(context, null);
	}

	public DHAudioGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2f);
	}

	public void setAudioData(byte[] data) {
		mData = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float mid = h / 2f;
		if (mData == null || mData.length < 2) {
			canvas.drawLine(0, mid, w, mid, mPaint);
			return;
		}
		// Each segment between neighbouring samples needs four floats (x0, y0, x1, y1) for
		// drawLines.
		float[] pts = new float[(mData.length - 1) * 4];
		for (int i = 0; i < mData.length - 1; i++) {
			pts[i * 4] = w * i / (float) (mData.length - 1);
			// Sample 128 lands on the midline, 0 at the top and 255 near the bottom; for example,
			// with height 100, sample 192 gives 50 + 64*50/128 = 75.
			pts[i * 4 + 1] = mid + ((mData[i] & 0xFF) - 128) * mid / 128f;
			pts[i * 4 + 2] = w * (i + 1) / (float) (mData.length - 1);
			pts[i * 4 + 3] = mid + ((mData[i + 1] & 0xFF) - 128) * mid / 128f;
		}
		canvas.drawLines(pts, mPaint);
	}
}
