package kr.or.jaldavo.ebookread.myshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

/**
 * 내서재 탭 (예약도서, 대출도서, 반납도서로 구성)
 */
public class MyShelfActivity extends FragmentActivity {
	
	/**
	 * 생성 시점에 나의 서재 화면을 만듭니다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshelf);
	}
	
	/**
	 * 다이얼로그를 닫는다. (MyShelfFragment의 리시버는 그 뷰와 함께 해제된다)
	 */
	@Override
	public void onStop() {
		// The shared progress dialog is closed here, so it does not stay open over a stopped
		// screen.
		Util.dismissDialog();
		super.onStop();
	}
	
	/**
	 * 포커스를 다시 얻은 경우 오디오북 뷰어를 다시 실행할 수 있도록 한다.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// The viewer flag is reset on every focus gain, so an audiobook can be opened again
			// after returning from the viewer.
			AudioBookAdapter.setCanViewerExe(true);
		}
	}
	
	/**
	 * '나의 서재'의 '하위 Fragment가 없는 경우'<br/>
	 * 물리버튼 '뒤로가기'시에 어플리케이션을 종료할 것인지 확인하는 다이얼로그를 출력합니다.
	 */
	@Override
	public void onBackPressed() {
		// Only with an empty fragment back stack does Back ask to quit; otherwise it pops the top
		// fragment.
		if(this.getSupportFragmentManager().getBackStackEntryCount() == 0){
			new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("책 읽는 도시 인천을 종료하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This ends the whole process, not just this activity.
						Process.killProcess(Process.myPid());
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		} else{
			super.onBackPressed();
		}
	}
}
