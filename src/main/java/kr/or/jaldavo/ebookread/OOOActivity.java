/*
 * Shows the activity_ooo layout on creation and closes the screen when fin is called; fin takes a
 * View, the shape Android uses for click handlers named in a layout.
 */
package kr.or.jaldavo.ebookread;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class OOOActivity extends Activity {

	/**
	 * 액티비티가 생성될 때 콜백 메서드
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ooo);
	}

	public void fin(View view){
		finish();
	}
	
}
