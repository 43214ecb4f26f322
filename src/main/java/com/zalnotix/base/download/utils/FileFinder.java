/*
 * Looks for an already downloaded copy of a file that passes the FileInspector checks, returning
 * that file or null.
 */
package com.zalnotix.base.download.utils;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;

import java.io.File;

public class FileFinder {

    private static final String TAG = "c";

    private FileFinder() {}

    public static File findFile(Context context, String targetFile, String savedPath,
                                String md5, String packageName, boolean hasFileId) {
        File file = null;
        // Without a saved path, each candidate from FilePaths.getCandidateFiles is tried in order,
        // cache location first, and the first valid one wins. An empty candidate array yields
        // null.
        if (savedPath == null) {
            File[] candidateFiles = FilePaths.getCandidateFiles(context, targetFile);
            for (File possible : candidateFiles) {
                Logger.debug(TAG, "possible file = " + possible.getAbsolutePath());
                if (isValidFile(context, possible, md5, packageName, hasFileId)) {
                    file = possible;
                    break;
                }
            }
        } else {
            // With a saved path, only that one directory is checked.
            File possible = new File(savedPath, targetFile);
            if (isValidFile(context, possible, md5, packageName, hasFileId)) {
                file = possible;
            }
        }
        return file;
    }

    private static boolean isValidFile(Context context, File file, String md5,
                                       String packageName, boolean hasFileId) {
        // Existence and readability are tested first, so content verification runs only on a file
        // that can be opened.
        return file.exists() && file.canRead()
                && FileInspector.verifyFile(context, file, md5, packageName, hasFileId);
    }
}
