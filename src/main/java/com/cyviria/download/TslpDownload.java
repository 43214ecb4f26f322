/*
 * start builds a TslpApple for the URL host, adds servers from the "host" query, seeks to the
 * "time" query, and stores the result as mAppleX.
 */
package com.cyviria.download;

import com.cyviria.ppcore.TslpApple;
import com.cyviria.ppcore.Url;

import java.util.Date;

public class TslpDownload extends AppleXDownload {

	@Override
	public void start(String url) {
		Url u = new Url();
		u.parseUrl(url);
		TslpApple tslpApple = new TslpApple(u.Host);

		Url.Query[] datas = u.QueryList;
		int seek = 0;
		for (Url.Query q : datas) {
			if (q.Name.compareTo("time") == 0) {
				seek = Integer.parseInt(q.Value);
				if (seek < 0) {
					// A negative time is an offset in seconds back from now, rounded down to a
					// multiple of 10. For example, now = 1000005 s and time = -30 gives 999975,
					// which becomes 999970.
					Date now = new Date();
					//转换系统时间
					seek = (int) ((now.getTime()/1000 + seek) / 10 * 10);
				}
			} else if (q.Name.compareTo("host") == 0) {
				String[] hostQuerys = q.Value.split(",");

				for (String hostQuery : hostQuerys) {
					// An entry is used only if it has exactly three "-"-separated parts. The last
					// two parts are parsed as ints.
					String[] hosts = hostQuery.split("-");
					if (hosts.length == 3) {
						tslpApple.addHost(hosts[0], Integer.parseInt(hosts[1]), Integer.parseInt(hosts[2]), 1);
					}
				}
			}
		}
		tslpApple.seek(seek);
		mAppleX = tslpApple;
	}

}
