/*
 * Hosts the ebook screens, whose fragments are swapped into the R.layout.ebook layout. Back with
 * an empty fragment back stack asks for confirmation and then ends the whole process; otherwise
 * Back pops the top fragment.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

public class EbookActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook);
	}

	@Override
	public void onStop() {
		// Closes any progress dialog that a pending web request left open when the activity stops.
		Util.dismissDialog();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			AlertDialog.Builder confirmExit = new AlertDialog.Builder(EbookActivity.this).setTitle("알림").setMessage("책 읽는 도시 인천을 종료하시겠습니까?");
			confirmExit.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Kills the entire app process, not just this activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			confirmExit.setNegativeButton("취소", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			confirmExit.show();
		} else {
			super.onBackPressed();
		}
	}
}
