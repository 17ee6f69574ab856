/*
 * Hosts the library screen's fragments. On back press it asks for confirmation and ends the whole
 * process when no fragment is left on the back stack; otherwise it pops the top fragment as usual.
 */
package kr.or.jaldavo.ebookread.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

public class LibraryActivity extends FragmentActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.library);

    }

    public void onStop() {
        // Closes any dialog opened through Util before the activity leaves the screen.
        Util.dismissDialog();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
		
		// With zero back-stack entries, a normal back press would leave the root screen, so the
		// user is asked to confirm first.
		if(getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("책 읽는 도시 인천을 종료하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						//프로세스를 종료한다.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						//다이얼로그 창을 닫는다.
						dialog.dismiss();
					}
				}).show();
		}
		else
			super.onBackPressed();
	}
    
}
