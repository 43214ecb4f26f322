/*
 * Bundles what one download request needs into a single object with public, mutable fields: the
 * source URL and expected MD5, a package name, the save name and directory, an Android Context, a
 * Handler and the DownloadTask that carries it out. The constructor only assigns its arguments,
 * with no checks or copies.
 */
package com.zalnotix.base.download.bean;

import android.content.Context;
import android.os.Handler;

import com.zalnotix.base.download.downloader.DownloadTask;

public class DownloadWayBean {
    public String mUrl;
    public Handler mHandler;
    public String mMd5;
    public String mPkg;
    public String mSaveName;
    public String mSavePath;
    public Context mContext;
    public DownloadTask mFileDownloader;

    public DownloadWayBean(Context context, String url, Handler handler, String md5, String pkg, String saveName, String savePath, DownloadTask fileDownloader) {
        this.mUrl = url;
        this.mHandler = handler;
        this.mMd5 = md5;
        this.mPkg = pkg;
        this.mContext = context;
        this.mSaveName = saveName;
        this.mSavePath = savePath;
        this.mFileDownloader = fileDownloader;
    }

    @Override
    public String toString() {
        // Context and Handler are printed through their own toString, so the output shows object
        // identities rather than contents.
        return "DownloadWayBean{" +
                "mUrl='" + mUrl + '\'' +
                ", mHandler=" + mHandler +
                ", mMd5='" + mMd5 + '\'' +
                ", mPkg='" + mPkg + '\'' +
                ", mContext=" + mContext +
                ", mSaveName='" + mSaveName + '\'' +
                ", mSavePath='" + mSavePath + '\'' +
                ", mFileDownloader=" + mFileDownloader +
                '}';
    }
}
