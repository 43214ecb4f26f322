/*
 * Download states from INIT to END, with ERROR for a failed download.
 */
package com.gartera.status;

public enum DownloadStatus {
    INIT, LOADING, PLAY, ERROR, END
}
