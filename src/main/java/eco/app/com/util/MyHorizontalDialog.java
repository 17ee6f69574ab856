/*
 * Shows download progress as a title, a 0..100 horizontal bar, an "index/total" line and a stop
 * button. Setters that touch views post through mHandler to the main looper, so a download thread
 * can call them. The stop button only clears mEnterFlag; the download loop polls getEnterFlag and
 * ends itself. The count line stays hidden until the first setCurrentIndex.
 */
package eco.app.com.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 다운로드 진행 다이얼로그: title, a horizontal bar (0..100), "index/total" for several files and a stop button that
 * clears the enter flag the download loop reads. setProgress, setCurrentIndex and dismiss may be called from the
 * download thread.
 */
public class MyHorizontalDialog extends Dialog {
	/**
	 * Posts view updates to the main thread, so worker threads can call the setters.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final TextView mTitle;
	private final TextView mCount;
	private final ProgressBar mBar;
	/**
	 * Volatile, so a change made by the stop button on the main thread is seen by the worker
	 * thread that polls it.
	 */
	private volatile boolean mEnterFlag = true;
	/**
	 * Not posted; set it before setCurrentIndex so that the count text shows the right total.
	 */
	private int mTotalCount;

	public MyHorizontalDialog(Context context) {
		super(context, kr.or.jaldavo.ebookread.R.style.Dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		mTitle = new TextView(context);
		layout.addView(mTitle);
		mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mBar.setMax(100);
		layout.addView(mBar);
		mCount = new TextView(context);
		mCount.setVisibility(View.GONE);
		layout.addView(mCount);
		Button stop = new Button(context);
		stop.setText("정지");
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither dismisses the dialog nor interrupts anything; the download loop has to
				// read the flag.
				setEnterFlag(false);
			}
		});
		layout.addView(stop);
		setContentView(layout);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}

	public void setCurrentIndex(final int index) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// index is zero-based: index 0 with a total of 3 shows "1/3".
				mCount.setText((index + 1) + "/" + mTotalCount);
				mCount.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setProgress(final int progress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mBar.setProgress(progress);
			}
		});
	}

	public int getProgress() {
		// Reads the bar directly, so a value that setProgress has only posted may not show here
		// yet.
		return mBar.getProgress();
	}

	public void setEnterFlag(boolean enterFlag) {
		mEnterFlag = enterFlag;
	}

	public boolean getEnterFlag() {
		return mEnterFlag;
	}
}
