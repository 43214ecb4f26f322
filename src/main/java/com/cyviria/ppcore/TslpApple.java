/*
 * AppleX subclass whose setup and host registration run in native code while holding
 * PPCore.mMutex. The constructor runs native setup with the user string, and addHost returns the
 * native result.
 */
package com.cyviria.ppcore;

public class TslpApple extends AppleX {
	
	public TslpApple(String user)
	{
		synchronized (PPCore.mMutex)
		{
			nativeSetup(user);	
		}
	}
	
	public boolean addHost(String host, int device, int port, int type)	
	{
		synchronized (PPCore.mMutex)
		{
			return nativeAddHost(host, device, port, type);
		}
	}
	
	private native boolean nativeSetup(String user);
	private native boolean nativeAddHost(String host, int device, int port, int type);
}
