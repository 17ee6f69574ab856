/*
 * Draws a page indicator: mSize dots in a row, with the "on" bitmap for the dot at mPosition and
 * the "off" bitmap for the rest. onMeasure and onDraw use the same density-scaled pitch of
 * 2*radius+SPACING per dot. setPosition and setSize only store values, so the caller must
 * invalidate or request layout for a change to show.
 */
package kr.or.jaldavo.ebookread.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kr.or.jaldavo.ebookread.R;

public class GalleryNavigator extends View {

	private static final int RADIUS = 9;
	private static final int SPACING = 6;
	private static final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSize = 4;
	private int mPosition = 0;
	private Bitmap mBOn;
	private Bitmap mBOff; 

	public GalleryNavigator(Context context) {
		super(context);
		mOnPaint.setColor(0xCC5DA515);
		mOffPaint.setColor(0xCCBEBEBE);
		mBOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_imla_slide_on);
		mBOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_imla_slide_off);
	}
	
	public GalleryNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOnPaint.setColor(0xCC5DA515);
		mOffPaint.setColor(0xCCBEBEBE);
		mBOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_imla_slide_on);
		mBOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_imla_slide_off);
	}
	
	public GalleryNavigator(Context context, int size) {
		this(context);
		mSize = size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float scale = getResources().getDisplayMetrics().density;
		// RADIUS is in dp and is rounded to pixels. At density 2.0, 9*2+0.5 = 18.5 truncates to
		// 18, so each dot step is 18*2+6 = 42 px. Dots then start at x 0, 42, 84, 126 and y 72/2.5
		// = 28.8. SPACING stays in raw pixels.
		int radius = (int) (RADIUS * scale + 0.5f);
		
		for (int i = 0; i < mSize; i++) {
			if (i == mPosition) {
				canvas.drawBitmap(mBOn,(i * (radius * 2 + SPACING)),(radius * 4)/2.5f, mPaint);
			} else {
				canvas.drawBitmap(mBOff,(i * (radius * 2 + SPACING)), (radius * 4)/2.5f, mPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final float scale = getResources().getDisplayMetrics().density;
		int radius = (int) (RADIUS * scale + 0.5f);
		// Width drops the trailing gap: four dots at radius 18 give 4*42-6 = 162 px, by 4*18 = 72
		// px high.
		setMeasuredDimension((mSize * (radius * 2 + SPACING) - SPACING),
				radius * 4);
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public void setSize(int size) {
		mSize = size;
	}

	public void setPaints(int on, int off) {
		mOnPaint.setColor(on);
		mOffPaint.setColor(off);
	}

	public void setBlack() {
		setPaints(0xE6000000, 0x66000000);
	}
}
