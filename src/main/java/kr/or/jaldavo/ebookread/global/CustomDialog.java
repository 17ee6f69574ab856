package kr.or.jaldavo.ebookread.global;

import android.content.Context;

/**
 * 알림창; the one in eco.app.com.util (with its Builder) under this package's name.
 */
public class CustomDialog extends eco.app.com.util.CustomDialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}
