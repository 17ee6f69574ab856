/*
 * Builds a dialog with a title, a message and up to two buttons, all created in code as a vertical
 * LinearLayout using the app's Dialog style. The Builder collects text and listeners through
 * chained setters. create() assembles the views and returns the dialog without showing it. A
 * button whose text was never set is left out, and a button without a listener only dismisses the
 * dialog.
 */
package eco.app.com.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 제목, 내용과 확인/취소 버튼을 가진 알림창 (Builder 방식).
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource id.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The positive button is added before the negative one, so it sits on the left of the row.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, kr.or.jaldavo.ebookread.R.style.Dialog);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Padding is given in raw pixels, so it looks smaller on dense screens.
			layout.setPadding(30, 30, 30, 30);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			layout.addView(titleView);
			TextView messageView = new TextView(context);
			messageView.setText(message);
			layout.addView(messageView);
			LinearLayout buttons = new LinearLayout(context);
			addButton(dialog, buttons, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, buttons, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout buttons, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Null text means this button was never requested, so it is left out.
			if (text == null)
				return;
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE
					// and has to dismiss the dialog itself.
					if (listener != null)
						listener.onClick(dialog, which);
					else
						dialog.dismiss();
				}
			});
			// Zero width with weight 1 gives each button that is present an equal share of the
			// row.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
	}
}
