package com.soltaza.thechaek.v3.addin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.wiezon.android.common.event.CloseCallBack;

/**
 * NFC 태그 읽기 기본 액티비티.
 * 실행 인텐트나(태그를 대면 시스템이 시작) 화면이 떠 있는 동안 읽힌 태그(foreground dispatch)의 ID를
 * 16진 문자열(예: "04A2B3C4D5E680")로 만들어 onDetectedBook으로 알린다.
 */
public class NfcReaderActivity_v3 extends Activity {
	public static final String TAG = NfcReaderActivity_v3.class.getSimpleName();

	/** 태그 정보를 찾지 못한 뒤처럼, 새 태그로 다시 시작할 수 있는 상태인지 */
	protected boolean m_bCanStartAudioPlayActivity = false;

	private NfcAdapter m_nfcAdapter = null;
	private PendingIntent m_nfcPendingIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (m_nfcAdapter != null) {
			Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// 태그 정보(extra)를 받아야 하므로 API 31 이상에서는 MUTABLE
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
			m_nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
		}
		readTag(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (m_nfcAdapter != null && m_nfcAdapter.isEnabled()) {
				m_nfcAdapter.enableForegroundDispatch(this, m_nfcPendingIntent, null, null);
			}
		} catch (Exception e) {
			Log.d(TAG, "enableForegroundDispatch: " + e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (m_nfcAdapter != null && m_nfcAdapter.isEnabled()) {
				m_nfcAdapter.disableForegroundDispatch(this);
			}
		} catch (Exception e) {
			Log.d(TAG, "disableForegroundDispatch: " + e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readTag(intent);
	}

	/** NFC 인텐트(NDEF/TECH/TAG_DISCOVERED)에서 태그 ID를 읽는다. 그 밖의 인텐트는 그냥 둔다. */
	private void readTag(Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			return;
		}
		byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (id == null || id.length == 0) return;
		StringBuilder sb = new StringBuilder();
		for (byte b : id) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		onDetectedBook(sb.toString());
	}

	/**
	 * 태그가 읽혔을 때 호출된다.
	 * @param nfcTagID 태그 ID(16진 문자열)
	 */
	protected void onDetectedBook(String nfcTagID) {
		Log.d(TAG, "onDetectedBook: " + nfcTagID);
		m_bCanStartAudioPlayActivity = false;
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 확인 버튼 하나의 알림창. 닫히면 cb.onClose(버튼 id)를 부른다. */
	public void alertMsg(String title, String msg, final CloseCallBack cb) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (cb != null) cb.onClose(which);
				}
			})
			.show();
	}
}
