/*
 * Listens on mPort, which is read when run starts and is 3344 unless changed first, and gives each
 * accepted socket its own PfSession thread. The loop only ends when the server socket throws.
 */
package com.cyviria.ppcore;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class PfServer extends Thread {

	private static final String TAG = "PfServer";
	
	public static int mPort = 3344;

	@Override
	public void run()
	{
		Log.i(TAG, "PfServer: Start...");
		
		try {
			ServerSocket server = new ServerSocket(mPort);
			
			while (true) {
				Socket client = server.accept();
				
				PfSession session = new PfSession(client);
				session.start();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
