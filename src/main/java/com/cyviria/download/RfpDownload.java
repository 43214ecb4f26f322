/*
 * Plays a file through Rfp. start parses the URL: its host becomes the file ID, the Rfp session is
 * started and played, and peers listed in the query are registered with Rfp. prepare creates the
 * superclass player only once Rfp reports a nonzero size, and passes it Rfp's URL for the file. A
 * seek requested before that is held in mSeek and applied when the player is created. stop and
 * release end the Rfp session and clear the ID, so later progress and rate queries return 0.
 */
package com.cyviria.download;

import com.cyviria.ppcore.Rfp;
import com.cyviria.ppcore.Url;

public class RfpDownload extends AvDownload {
	String mFileID;
	int mSeek = 0;

	@Override
	public void start(String url) {
		Url u = new Url();
		u.parseUrl(url);
		mFileID = u.Host;

		Rfp.start(mFileID, "", false);
		Rfp.play(mFileID);

		for (Url.Query q : u.QueryList) {
			if ((q.Name.compareTo("tracker") == 0)
					|| (q.Name.compareTo("sourcer") == 0)
					|| (q.Name.compareTo("relayer") == 0)) {
				// The value must split into exactly three colon-separated parts: an int, a string
				// and a short. For example, "1:a:80" is registered, and any other shape is
				// skipped.
				String[] ss = q.Value.split(":");
				if (ss.length == 3) {
					Rfp.addPeer(mFileID, Integer.parseInt(ss[0]), q.Name,
							ss[1], Short.parseShort(ss[2]), false);
				}
			} else if (q.Name.compareTo("peers") == 0) {
				// Each comma-separated entry needs four colon-separated parts. The fourth part
				// takes the place that the query name fills in the branch above.
				String[] peers = q.Value.split(",");
				for (String peer : peers) {
					String[] ss = peer.split(":");
					if (ss.length == 4) {
						Rfp.addPeer(mFileID, Integer.parseInt(ss[0]), ss[3],
								ss[1], Short.parseShort(ss[2]), false);
					}
				}
			} else if (q.Name.compareTo("time") == 0) {
				mSeek = Integer.parseInt(q.Value);
			}
		}
	}

	@Override
	public String getRawUrl() {
		return Rfp.getUrl(mFileID);
	}

	@Override
	public boolean prepare() {
		// A null mAppleX means no player exists yet, so this block runs only until the player is
		// created.
		if (mAppleX == null) {
			if (mFileID == null) {
				return false;
			}
			if (Rfp.getSize(mFileID) == 0) {
				return false;
			}

			super.start(Rfp.getUrl(mFileID));

			// apply a seek requested before the player was created
			if (mSeek != 0) {
				super.seek(mSeek);
				mSeek = 0;
			}
		}

		return super.prepare();
	}

	@Override
	public int getProgress2() {
		if (mFileID == null) {
			return 0;
		}
		return Rfp.getProgress(mFileID);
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
	public void seek(int ms)
	{
		// Before the player exists, the position is only stored, and prepare applies it.
		if (mAppleX != null) {
			super.seek(ms);
		} else {
			mSeek = ms;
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
