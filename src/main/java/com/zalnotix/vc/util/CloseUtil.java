/*
 * Closes an InputStream when it is non-null, and logs an error instead of throwing if the close
 * fails.
 */
package com.zalnotix.vc.util;

import java.io.IOException;
import java.io.InputStream;

public class CloseUtil {
    private static final String TAG = "CloseUtil";

    public static void closeStream(InputStream content) {
        if (content != null) {
            try {
                content.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "InputStream close IOException");
            }
        }
    }
}
