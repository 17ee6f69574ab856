/*
 * Ties audiobook playback to phone calls. On any broadcast it receives, it registers one shared
 * call-state listener, which resumes the player when the phone goes idle and pauses it while a
 * call rings or is in progress. The listener is created once, kept in a static field, and passes
 * the raw call state on to AudioBookPlayer.
 */
package kr.or.jaldavo.ebookread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import kr.or.jaldavo.ebookread.audiobook.AudioBookPlayer;

public class PhoneRingingReceiver extends BroadcastReceiver
{
	static class AudioBookPhoneStateListener extends PhoneStateListener
	{
		 @Override
		 public void onCallStateChanged(int state, String incomingNumber)
		 {
			 switch(state) 
			 {
	            case TelephonyManager.CALL_STATE_IDLE:
			       	 AudioBookPlayer.startPlayer(state);     
			         break;
	            case TelephonyManager.CALL_STATE_OFFHOOK:
		         case TelephonyManager.CALL_STATE_RINGING:
			    	 AudioBookPlayer.pausePlayer(state);
			    	 break;
			 }
		 }
	}
	
	/**
	 * Static, so every receiver instance reuses one listener; it is created lazily on the first
	 * broadcast.
	 */
	private static AudioBookPhoneStateListener listener = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(listener == null)
			listener = new AudioBookPhoneStateListener();
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Registering delivers the current call state right away, so an idle phone calls
		// startPlayer immediately. Each broadcast registers the same one listener again.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
