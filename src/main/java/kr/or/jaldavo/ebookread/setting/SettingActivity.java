/*
 * Shows the settings layout and guards leaving it. On stop it unregisters the receiver that
 * AccountFragment exposes, if there is one, and dismisses Util's dialog. Pressing back with an
 * empty fragment back stack asks for confirmation and then kills the process; otherwise the
 * default handling pops the stacked fragment.
 */
package kr.or.jaldavo.ebookread.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

/**
 * 환경설정 탭 (SettingFragment로 시작한다)
 */
public class SettingActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
	}

	@Override
	public void onStop() {
		if (AccountFragment.getBroadcastReceiver() != null) {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered with this activity. The exception is ignored so that onStop still reaches
			// super.onStop.
			try {
				unregisterReceiver(AccountFragment.getBroadcastReceiver());
			} catch (IllegalArgumentException e) {
			}
		}
		Util.dismissDialog();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("책 읽는 도시 인천을 종료하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
