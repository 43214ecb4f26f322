/*
 * Pausable stopwatch on SystemClock.uptimeMillis that starts running when constructed. play and
 * pause switch mBaseTime between its two meanings by subtracting it from the current uptime, so
 * paused spans never count.
 */
package com.cyviria.ppcore;

import android.os.SystemClock;

public class Timer2 {
	
	// While running: the start reference; while paused: the elapsed time
	private long mBaseTime;
	private boolean mRun;
	
	public Timer2()
	{
		mBaseTime = SystemClock.uptimeMillis();
		mRun = true;
	}
	
	public long getTime()
	{
		if (mRun)
			return SystemClock.uptimeMillis() - mBaseTime;
		else
			return mBaseTime;
	}
	
	public void setTime(long time)
	{
		if (mRun)
			mBaseTime = SystemClock.uptimeMillis() - time;
		else
			mBaseTime = time;
	}
	
	public void play()
	{		
		if (mRun)
			return;
	
		// Example: paused at 500 ms elapsed with uptime now 9000, the base becomes 8500, so
		// getTime carries on from 500.
		mBaseTime = SystemClock.uptimeMillis() - mBaseTime;
		mRun = true;
	}
	
	public void pause()
	{
		if (!mRun)
			return;
		
		mBaseTime = SystemClock.uptimeMillis() - mBaseTime;
		mRun = false;
	}
	
	public void reset()
	{
		// Keeps the current running or paused state and only zeroes the elapsed time.
		setTime(0);
	}
}
