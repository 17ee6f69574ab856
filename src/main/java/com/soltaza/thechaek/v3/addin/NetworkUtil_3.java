/*
 * Reports whether the Wi-Fi or the mobile network is both available and connected, answering false
 * when the connectivity service is missing or the check throws.
 */
package com.soltaza.thechaek.v3.addin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil_3 {
	/**
	 * 무선인터넷이 가능한지 체크
	 * @return 가능여부(가능 : true, 불가 : false)
	 */
	public static boolean IsWifiAvailable(Context _context)
	{
		boolean result = false;
		
		ConnectivityManager connManager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		
		// A null NetworkInfo on a device without Wi-Fi throws here and is reported as false.
		try {
			NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (network.isAvailable() && network.isConnected()) {
				result = true;
			}else{
				result = false;
			} 
		} catch (Exception e) {
			result = false;
		}
		
	
		return result;
	}

	public static boolean Is3GAvailable(Context _context)
	{
		boolean result = false;

		ConnectivityManager connManager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}

		// Runs the same check for the mobile data network; JSONApiParser_v3 skips the request when
		// both checks are false.
		try {
			NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (network.isAvailable() && network.isConnected()) {
				result = true;
			}else{
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}


		return result;
	}

}
