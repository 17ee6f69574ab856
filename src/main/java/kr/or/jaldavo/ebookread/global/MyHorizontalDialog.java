package kr.or.jaldavo.ebookread.global;

import android.content.Context;

/**
 * 다운로드 진행 다이얼로그; the one in eco.app.com.util under this package's name.
 */
public class MyHorizontalDialog extends eco.app.com.util.MyHorizontalDialog {

	public MyHorizontalDialog(Context context) {
		super(context);
	}
}
