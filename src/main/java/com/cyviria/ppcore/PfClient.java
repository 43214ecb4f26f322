/*
 * Worker thread that downloads one file over HTTP for its session and passes the bytes on as they
 * arrive. It builds the request from the session's mFileID and checks the status and declared
 * length. It then reads 4096-byte chunks and hands each to mSession.onResponse until the stream
 * ends or the session sets mAbort. The outcome goes back through stop: 2 when the response is
 * rejected, 4 when the stream ends short, and 8 when the bytes received equal the declared length.
 */
package com.cyviria.ppcore;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class PfClient extends Thread {	
	private static final String TAG = "PfClient";
	
	private PfSession mSession;
	
	public PfClient(PfSession parent)
	{
		mSession = parent;
	
	}
	
	@Override
	public void run()
	{		
		try {
			String url =  "http://203.0.113.1:4444/" + mSession.mFileID + ".Pf";
			
			Log.i(TAG, "【发起请求】:" + url);
			
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();			
			conn.addRequestProperty("Connection", "Close");
			
			conn.setConnectTimeout(1 * 1000);
			conn.setReadTimeout(1 * 1000);

			int code = conn.getResponseCode();
			int length = conn.getContentLength();
			
			// A negative length means the server sent no Content-Length; the completion check
			// below needs one to compare recv against, so that case fails here.
			if (code != HttpURLConnection.HTTP_OK || length < 0) {
				Log.e(TAG, "【请求失败】:code=" + code + " length=" + length);
				mSession.stop(2);
				return;
			}
			
			Log.i(TAG, "【连接成功】:length=" + length);
			
			int recv = 0;
			byte[] data = new byte[4096];	
			InputStream stream = conn.getInputStream();

			for (;;) {
				// Checked once per chunk, so an abort is noticed only between reads.
				if (mSession.mAbort) {
					Log.i(TAG, "【主动断开】:recv=" + recv);
					break;
				}
				
				int count = stream.read(data, 0, data.length);
				if (count <= 0) {
					// Completion needs an exact match. For example, a length of 10000 is met after
					// reads of 4096, 4096 and 1808.
					if (recv == length) {
						Log.i(TAG, "【传输完成】:total=" + recv);
						mSession.stop(8);
					}
					else {
						Log.e(TAG, "【传输中断】:recv=" + recv);
						mSession.stop(4);
					}
					
					break;
				}
				
				recv += count;
				mSession.onResponse(data, count);
			}
			
			conn.disconnect();
			mSession.release();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
