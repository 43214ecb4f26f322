/*
 * Serves one local connection. It reads a single request and lets PfBridge turn it into a file ID,
 * then starts a PfClient to fetch that file. Fetched bytes come back through onResponse into the
 * bridge, and flush writes whatever the bridge has ready to the socket. The session thread then
 * blocks on a second read, and when the peer closes it sets mAbort so the PfClient loop stops.
 */
package com.cyviria.ppcore;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class PfSession extends Thread {
	private static final String TAG = "PfSession";

	private Socket mSocket;
	private PfBridge mBridge;
	
	String mFileID;
	boolean mAbort = false;
	/**
	 * Set by stop before the socket is closed, so the IOException that the close raises in the
	 * blocked read in run is not printed.
	 */
	boolean mFinish = false;
	
	public PfSession(Socket socket)
	{
		mSocket = socket;
	}

	/**
	 * The order matters: the bridge gets the code first, then any reply it produced is flushed,
	 * and only then is the socket closed.
	 */
	void stop(int error)
	{
		mFinish = true;
		mBridge.stop(error);
		
		flush();
		release();
	}
	
	void onResponse(byte[] data, int count)
	{
		mBridge.onResponse(data, count);
		flush();
	}
	
	void release()
	{
		mBridge.release();
		
        try {
			mSocket.close();
		}
        catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void flush()
	{
    	byte[] result = mBridge.getData();

    	if (result != null) {
    		try {
    			mSocket.getOutputStream().write(result);
			}
    		catch (IOException e) {
				e.printStackTrace();
			}
    	}
	}
	
	@Override
	public void run()
	{
        try {
			Log.i(TAG, "【已连接】");
        	
            InputStream istream = mSocket.getInputStream();
        	
            byte[] data = new byte[1024];
        	int count = -1;
        	
        	// A single read, so the bridge sees only what this one call returns, at most 1024
        	// bytes.
        	count = istream.read(data);
        	
        	if (count > 0) {
				Log.i(TAG, "【收到请求】:" + count);
        		
	        	mBridge = new PfBridge();
	        	mFileID = mBridge.onRequest(data, count);
	        	
	            // A null ID means the bridge refused the request; any reply it queued is still
	            // flushed before the socket is closed.
	            if (mFileID == null) {
	            	Log.e(TAG, "【请求无效】");
	            	
	                flush();
	            	release();
	                return;
	            }
	            
	            Log.i(TAG, "【处理请求】:" + mFileID);
	            
	            PfClient client = new PfClient(this);
	            client.start();
	            
	            // Blocks until the player closes its side of the connection
	            count = istream.read(data);
	    		
	            Log.w(TAG, "【断开连接】:" + count);
	            
        	    mAbort = true;
        	}
        	else {
        		Log.e(TAG, "【接收失败】:" + count);
        	}
        }
        catch (IOException e) {
        	if (!mFinish)
        		e.printStackTrace();
		}
	}
}
