/*
 * Shows a push notification's ticker and msg extras in a dialog that only its button can close;
 * pressing the button also finishes the activity.
 */
package kr.or.jaldavo.ebookread.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * 푸시 알림을 눌렀을 때 제목(ticker)과 내용(msg)을 대화상자로 보여준다. 확인을 누르면 닫힌다.
 */
public class PushDialogActivity extends Activity {
	/**
	 * Kept so that a newer message can replace the one on screen.
	 */
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMessage(getIntent());
	}

	/** SINGLE_TOP으로 다시 열리면 새 메시지로 바꾼다. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the newest message. The old dialog is
		// dismissed first so that two dialogs never stack.
		setIntent(intent);
		if (dialog != null)
			dialog.dismiss();
		showMessage(intent);
	}

	private void showMessage(Intent intent) {
		dialog = new AlertDialog.Builder(this)
			.setTitle(intent.getStringExtra("ticker"))
			.setMessage(intent.getStringExtra("msg"))
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					finish();
				}
			}).show();
	}
}
