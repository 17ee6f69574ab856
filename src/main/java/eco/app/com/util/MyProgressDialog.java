/*
 * Shows a spinner with an optional white message on a transparent window, not cancelable by
 * default. The static show builds one, sets the title, message, cancelability and cancel listener,
 * shows it and returns it so the caller can dismiss it later.
 */
package eco.app.com.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 진행중 표시 다이얼로그: a spinner with an optional message, shown while a request runs. dismiss() may be called from
 * a worker thread (Dialog posts it to its own thread).
 */
public class MyProgressDialog extends Dialog {
	private final TextView mMessage;

	public MyProgressDialog(Context context) {
		super(context, kr.or.jaldavo.ebookread.R.style.Dialog);
		// The transparent background leaves only the spinner and the message visible over the
		// screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setVisibility(TextView.GONE);
		layout.addView(mMessage);
		setContentView(layout);
		setCancelable(false);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		// A null or empty message keeps the text view hidden.
		if (message != null && message.length() > 0) {
			dialog.mMessage.setText(message);
			dialog.mMessage.setVisibility(TextView.VISIBLE);
		}
		// Replaces the non-cancelable default set in the constructor.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
