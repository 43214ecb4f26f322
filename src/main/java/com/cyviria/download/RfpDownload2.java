/*
 * Parses the URL in the same way as RfpDownload, except that the "time" query is ignored, after
 * first handing the URL to BaseDownload. No player is created here. prepare only reports whether
 * Rfp has a nonzero size for the file ID, and both play-URL getters return Rfp's URL for that ID.
 * stop and release end the Rfp session only once, because each clears mFileID after stopping.
 */
package com.cyviria.download;

import com.cyviria.ppcore.Rfp;
import com.cyviria.ppcore.Url;

public class RfpDownload2  extends BaseDownload {
	String mFileID;

	@Override
	public void start(String url) {
		super.start(url);

		Url u = new Url();
		u.parseUrl(url);
		mFileID = u.Host;

		Rfp.start(mFileID, "", false);
		Rfp.play(mFileID);

		for (Url.Query q : u.QueryList) {
			if ((q.Name.compareTo("tracker") == 0)
					|| (q.Name.compareTo("sourcer") == 0)
					|| (q.Name.compareTo("relayer") == 0)) {
				String[] ss = q.Value.split(":");
				if (ss.length == 3) {
					Rfp.addPeer(mFileID, Integer.parseInt(ss[0]), q.Name,
							ss[1], Short.parseShort(ss[2]), false);
				}
			} else if (q.Name.compareTo("peers") == 0) {
				String[] peers = q.Value.split(",");
				for (String peer : peers) {
					String[] ss = peer.split(":");
					if (ss.length == 4) {
						Rfp.addPeer(mFileID, Integer.parseInt(ss[0]), ss[3],
								ss[1], Short.parseShort(ss[2]), false);
					}
				}
			} 
		}
	}
	
	@Override
	public String getPlayUrl() {
		return Rfp.getUrl(mFileID);
	}
	
	@Override
	public String getPlayUrl(String url) {
		// The url argument is ignored, and the result is the same as for getPlayUrl().
		return Rfp.getUrl(mFileID);
	}

	@Override
	public boolean prepare() {
		if (mFileID == null) {
			return false;
		}
		// Returns false while Rfp reports no size yet, so callers retry until data is known.
		return (Rfp.getSize(mFileID) > 0)? true : false;
	}

	@Override
	public int getRate2() {
		if (mFileID == null) {
			return 0;
		}
		return Rfp.getInRate(mFileID);
	}

	@Override
	public void stop() {
		super.stop();
		if (mFileID != null) {
			Rfp.stop(mFileID);
			mFileID = null;
		}
	}
	
	@Override
	public void release() {
		super.release();
		if (mFileID != null) {
			Rfp.stop(mFileID);
			mFileID = null;
		}
	}
}
