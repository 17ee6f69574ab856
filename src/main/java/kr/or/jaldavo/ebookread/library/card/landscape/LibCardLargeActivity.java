/*
 * Shows a library card image and keeps the screen brightness at its maximum while it is in front.
 * The image arrives as a byte array in the "image" extra and is decoded and turned 90 degrees. A
 * tap or Back closes it with a slide-down animation. The brightness is raised only when the app
 * may write system settings: onResume calls permissionCheck, which either lets initBrightness run
 * or opens a dialog that leads to the settings screen under request code 200. onActivityResult
 * then checks again, and writeSettingsPermission, set by both checks, tells onPause whether to
 * write the stored brightness back.
 */
package kr.or.jaldavo.ebookread.library.card.landscape;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.library.common.IncheonUtils;

public class LibCardLargeActivity extends Activity {
	/**
	 * Holds the result of the last permission check; onPause reads it to decide whether to touch
	 * the window brightness.
	 */
	private boolean writeSettingsPermission;
	private ImageView libCardImage = null;
	
	/**
	 * Holds the system brightness read by initBrightness as an int and kept as a float; it stays
	 * 0f until a read succeeds.
	 */
	private float managerBrightness = 0f;
	private int systemBrightness = 0;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Only this window's own attribute is set; this class never writes the system brightness
		// setting itself.
		if( writeSettingsPermission ) {
			// 화면 밝기 값 원래값으로 변경
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = managerBrightness;
			getWindow().setAttributes(layout);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Once finish() has been called, for example by onCreate on missing image data, no
		// permission dialog is shown. Without permission, the dialog comes back on every resume.
		if( !isFinishing() ) {
			if( this.permissionCheck() == true ) {
				initBrightness();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.lib_card_large );
		
		byte[] libCardImageByte = null;
		Bitmap libCardImageData = null;
		
		Intent intent = getIntent();
		libCardImageByte = intent.getByteArrayExtra("image");
		// A missing extra ends the activity at once with an error toast, and the return keeps the
		// rest of onCreate from running on null.
		if( libCardImageByte == null ) {
			Toast.makeText(getApplicationContext(), "오류입니다. 관리자에게 문의하세요.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		libCardImage = (ImageView) this.findViewById(R.id.libCardImage);
		
		libCardImageData = BitmapFactory.decodeByteArray(libCardImageByte, 0, libCardImageByte.length);
		// The null check comes after the rotation, so it is the result of IncheonUtils.rotate that
		// decides whether the card is shown.
		libCardImageData = IncheonUtils.rotate(libCardImageData, 90);
		if( libCardImageData == null ) {
			Toast.makeText(getApplicationContext(), "오류입니다. 관리자에게 문의하세요.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		libCardImage.setImageBitmap(libCardImageData);
		// Tapping the card closes the screen the same way Back does.
		libCardImage.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_down);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// 200 is the request code used by the dialog in permissionCheck.
		if( requestCode == 200 ) {
			boolean isAllow = true;
			// This is the same test as permissionCheck: API 23 and later ask
			// Settings.System.canWrite, and older versions compare the WRITE_SETTINGS grant.
			if( Build.VERSION.SDK_INT >= 23 ) {
	    		isAllow = Settings.System.canWrite(this);
	    	} else {
	    		if ( ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_SETTINGS)
	    				== PackageManager.PERMISSION_GRANTED ) {
	    			isAllow = true;
	    		}
	    		else {
	    			isAllow = false;
	    		}
	    	}
			
			writeSettingsPermission = isAllow;
			if( isAllow ) {
				initBrightness();
			}
			else {
				Toast.makeText(LibCardLargeActivity.this, "인식 상향을 위해 권한을 허용해주세요.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Uses stay as the entering animation and slide_down as the exit; it is called right after
		// finish() so that it applies to this close.
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}
	
	
	/**
	 * 안드로이드 6.0 런타임권한을 위한 코드
	 */
	private boolean permissionCheck() {
		// Returns true when writing settings is allowed. Otherwise it shows the explanation dialog
		// and returns false, so the caller skips initBrightness. Either way,
		// writeSettingsPermission is updated.
		boolean isAllow = true;
    	if( Build.VERSION.SDK_INT >= 23 ) {
    		isAllow = Settings.System.canWrite(getApplicationContext());
    	} else {
    		if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_SETTINGS)
    				== PackageManager.PERMISSION_GRANTED) {
    			isAllow = true;
    		}
    		else {
    			isAllow = false;
    		}
    	}
    	writeSettingsPermission = isAllow;
    	
    	if( !isAllow ) {
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder( LibCardLargeActivity.this );
			alertDialog.setTitle("권한 알림");
			alertDialog.setMessage("모바일 회원증 바코드가 도서관 장비에서 잘 인식될 수 있도록 화면 밝기를 조절하려고 합니다.\n\n다음 설정창에서 권한을 허용해 주세요.");
			alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// API 23 and later open the per-app write-settings screen for this package,
			    	// and the result returns through onActivityResult with code 200. Older
			    	// versions use the runtime permission request instead.
			    	if( Build.VERSION.SDK_INT >= 23 ) {
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse( "package:" + getPackageName()) );
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(intent, 200);
						dialog.dismiss();
			    	}
			    	else {
			    		ActivityCompat.requestPermissions(LibCardLargeActivity.this,
		    					new String[] {android.Manifest.permission.WRITE_SETTINGS}, 200);
			    	}
			    	dialog.dismiss();
			    }
			});
			// Cancel only closes the dialog, and the brightness stays unchanged until permission
			// is granted.
			alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    }
			});
			AlertDialog alert = alertDialog.create();
	        alert.show();
	        
	        return false;
    	}
    	else {
    		return true;
    	}
    	
	}
	
	/**
	 * 밝기 설정
	 */
	void initBrightness() {
		// Saves the current system brightness before the window is overridden. If the setting is
		// not found, the previous managerBrightness stays and the trace is printed.
		try {
			managerBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// 1f is the top of the 0-to-1 window range, and it applies to this window only.
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// 지정된 밝기 값을 세팅한다 ( 0 ~ 1.0 사이의 값으로 MAX 1.0이 가장 밝은 상태 )
		layout.screenBrightness = 1f; // Max.화면
		getWindow().setAttributes(layout);
	}	
	
}
