/*
 * Hosts the audiobook screens in a fragment activity whose layout is inflated once in onCreate. A
 * back press pops the fragment back stack, and only when that stack is empty does it ask whether
 * to quit.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

public class EbookaudioActivity extends FragmentActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audioebook);
	}

	@Override
	public void onStop() {
		// Closes the dialog held by Util before the activity stops, so one opened for a pending
		// request is not left over a stopped screen.
		Util.dismissDialog();
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		int nFragment = getSupportFragmentManager().getBackStackEntryCount();
		
		if (nFragment == 0) {
			new AlertDialog.Builder(this)
					.setTitle("알림")
					.setMessage("책 읽는 도시 인천을 종료하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Kills the app's own process outright instead of finishing the
							// activity, so nothing else resumes.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			super.onBackPressed();
		}
	}
	
}
