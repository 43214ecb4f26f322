/*
 * Static front end over native transfer functions keyed by a file ID string. Each public method
 * takes PPCore.mMutex and forwards to its native counterpart. So no two of these calls, nor any
 * other code holding that mutex, run at the same time. The rfs constants are state codes, and
 * State holds a name for each at the same index. For a result in 0..4, State[getState(id)] gives
 * its label.
 */
package com.cyviria.ppcore;

public class Rfp {
	public static final int rfsDownload = 0;
	public static final int rfsPlay = 1;
	public static final int rfsShare = 2;
	public static final int rfsUpload = 3;
	public static final int rfsStop = 4;
	
	/**
	 * The order must match the rfs constants above; for example State[rfsStop] is "Stop" and
	 * State[rfsDownload] is "Download".
	 */
	public static final String[] State = {"Download", "Play", "Share", "Upload", "Stop"};

	public static boolean start(String fileId, String saveName, boolean immediate)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeStart(fileId, saveName, immediate);
		}
	}
	
	public static boolean stop(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeStop(fileId);			
		}
	}
	
	public static boolean addPeer(String fileId, int type, String address, String peerId, int timeout, boolean hub)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeAddPeer(fileId, type, address, peerId, timeout, hub);			
		}
	}
	
	public static boolean pause(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativePause(fileId);			
		}
	}
	
	public static boolean play(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativePlay(fileId);			
		}
	}
	
	public static boolean resume(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeResume(fileId);			
		}
	}
	
	public static long getSize(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeGetSize(fileId);			
		}
	}
	
	public static int getProgress(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeGetProgress(fileId);			
		}
	}
	
	public static int getProgress2(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeGetProgress2(fileId);			
		}
	}
	
	public static int getInRate(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeGetInRate(fileId);			
		}
	}
	
	public static int getOutRate(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeGetOutRate(fileId);			
		}
	}
	
	public static int getState(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{
			return nativeGetState(fileId);			
		}
	}
	
	/**
	 * Unlike the other methods, this builds its result in Java: the text of PPCore.getHttpUrl()
	 * followed by "Rfp/" and the ID, so an ID of abc ends in "Rfp/abc". It still holds the mutex
	 * while doing so.
	 */
	public static String getUrl(String fileId)
	{	
		synchronized (PPCore.mMutex)
		{			
			return PPCore.getHttpUrl() + "Rfp/" + fileId;
		}
	}
	
	/**
	 * A private constructor, so the class is used only through its static methods.
	 */
	private Rfp() { }
	
	/**
	 * These bodies live in native code; calling one before its library is loaded throws
	 * UnsatisfiedLinkError, and no Java-side check is made on the arguments.
	 */
	private static native boolean nativeStart(String fileId, String saveName, boolean immediate);
	private static native boolean nativeStop(String fileId);
	private static native boolean nativeAddPeer(String fileId, int type, String address, String peerId, int timeout, boolean hub);
	private static native boolean nativePause(String fileId);
	private static native boolean nativePlay(String fileId);
	private static native boolean nativeResume(String fileId);
	private static native long nativeGetSize(String fileId);
	private static native int nativeGetProgress(String fileId);
	private static native int nativeGetProgress2(String fileId);
	private static native int nativeGetInRate(String fileId);
	private static native int nativeGetOutRate(String fileId);
	private static native int nativeGetState(String fileId);
}
