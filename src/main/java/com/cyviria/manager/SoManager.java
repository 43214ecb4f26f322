/*
 * Loads a native library by copying lib<name>.so from the assets folder "libs" into the app's
 * private "libs" directory, then calling System.load on that file. init must run first, because
 * loadLibrary reads the static mContext. copy keeps an existing file whose MD5 matches the
 * asset's. If copy fails, the library is not loaded.
 */
package com.cyviria.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.cyviria.checksum.Md5Hex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoManager {
	private static final String TAG = "SoManager";

	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	public static void loadLibrary(String soName) {
		File dir = mContext.getDir("libs", Context.MODE_PRIVATE);
		String soFileName = "lib" + soName + ".so";
		File soFile = new File(dir, soFileName);

		AssetManager am = mContext.getAssets();
		boolean ret = copy(am, soFileName, soFile);
		if (!ret) {
			return;
		}
		System.load(soFile.getAbsolutePath());
	}

	// copies the library from assets unless an identical copy already exists
	private static boolean copy(AssetManager am, String soFileName,
			File soFile) {
		InputStream in = null;
		FileOutputStream out = null;
		// The asset is opened first, so a missing asset goes to the catch before the existing file
		// is checked or deleted.
		try {
			in = am.open("libs/" + soFileName);

			// A file with a matching MD5 is reused without rewriting. A file that differs is
			// deleted and copied again.
			if (soFile.exists()) {
				InputStream assetStream = am.open("libs/" + soFileName);
				String soMd5 = Md5Hex.md5File(soFile);
				String assetMd5 = Md5Hex.md5Stream(assetStream);
				Log.e(TAG, "soMd5:" + soMd5 + "\n" + "asset:" + assetMd5);
				if (soMd5.equals(assetMd5)) {
					return true;
				}
				soFile.delete();
			}

			out = new FileOutputStream(soFile.getAbsoluteFile());
			byte[] buffer = new byte[1024];
			int length = -1;
			length = in.read(buffer);
			// Copies in 1 KB chunks until read returns -1 at the end of the asset.
			while (length > 0) {
				out.write(buffer, 0, length);
				length = in.read(buffer);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed here on success, early return and failure.
			try {
				if (null != in) {
					in.close();
				}
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
