package kr.or.jaldavo.ebookread.global;

import android.content.Context;

/**
 * 진행중 표시 다이얼로그; the one in eco.app.com.util under this package's name.
 */
public class MyProgressDialog extends eco.app.com.util.MyProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
}
