/*
 * Plain holder with public fields for a tip string, a long time and a key.
 */
package com.gartera.bean.ppcore;

public class VideoInfo {
	public String tip;
	public long time;
	public String key;
}
