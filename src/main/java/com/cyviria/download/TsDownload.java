/*
 * start builds a TsApple from the URL and request header.
 */
package com.cyviria.download;

import com.cyviria.ppcore.TsApple;

public class TsDownload extends AppleDownload {
	
	@Override
	public void start(String url) {
		mApple = new TsApple(url, getHeader());
	}
	
}
