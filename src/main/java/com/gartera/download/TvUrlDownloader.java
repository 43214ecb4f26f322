/*
 * Base for downloaders fed a list of TvUrlBean sources; setUrls keeps the given list reference as
 * is.
 */
package com.gartera.download;

import android.content.Context;

import com.gartera.bean.response.bean.TvUrlBean;

import java.util.List;

public abstract class TvUrlDownloader extends DownloadTask {
    private List<TvUrlBean> urls;

    public TvUrlDownloader(Context context) {
        super(context);
    }

    public void setUrls(List<TvUrlBean> urls) {
        this.urls = urls;
    }
}
