/*
 * Holds one lazily created shared instance storing a byte array of audio data; the setter and
 * getter lock on both the instance and a dedicated lock object.
 */
package com.soltaza.app.libthechaek;

public class MainApplication {
	private static MainApplication	g_appMain	= null;
	private byte[]					m_byteAudioData	= null;
	private Object					m_objLockAudioData	= new Object();
	public static MainApplication getApp()
	{
		if(g_appMain == null)
		{
			g_appMain = new MainApplication();
		}
		return g_appMain;
	}
	public synchronized void setAudioData(byte[] byteData)
	{
		synchronized (m_objLockAudioData) {
			if(byteData != null)
			{
				// Cloning on store and on read means no caller ever shares the stored array.
				this.m_byteAudioData = byteData.clone();
			}else{
				this.m_byteAudioData = null;
			}
		}
	}
	
	public synchronized byte[] getAudioData()
	{
		synchronized(m_objLockAudioData)
		{
			if(m_byteAudioData != null)
			{
				return m_byteAudioData.clone();
			}
			return null;
		}
	}
}
