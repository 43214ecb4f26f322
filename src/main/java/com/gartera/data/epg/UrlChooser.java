/*
 * Cycles through a channel's list of address lines and announces each choice with a
 * MultiSelectEvent carrying the position and the count.
 */
package com.gartera.data.epg;

import com.gartera.bean.event.MultiSelectEvent;
import com.gartera.bean.response.bean.TvUrlBean;
import com.gartera.util2.GarteraLogger;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 线路选择器
 */
public class UrlChooser {
    private List<TvUrlBean> urls;
    /**
     * -1 means no line has been chosen yet, so the next call returns the first.
     */
    private int index = -1;
    private int startIndex = 0;
    private boolean enabled = true;

    /**
     * With three lines, successive calls give indices 0, 1, 2, 0. Returns null without posting
     * when the list is null or empty.
     */
    public TvUrlBean next() {
        if (urls == null || urls.size() == 0) {
            return null;
        }
        if (this.index == -1) {
            index = 0;
        } else {
            index += 1;
        }
        if (index >= urls.size()) {
            index = 0;
        }
        EventBus.getDefault().post(new MultiSelectEvent(index, urls.size()));
        TvUrlBean bean = urls.get(index);
        GarteraLogger.error("ChooseManager", "bean:" + bean);
        return bean;
    }

    public int getCurrentIndex() {
        return index;
    }

    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    /**
     * The next call to next returns the line after this index, wrapping past the end.
     */
    public void setCurrentIndex(int index) {
        this.index = index;
    }

    public void setUrls(List<TvUrlBean> urls) {
        this.urls = urls;
    }

    /**
     * Clears both, so after the next setUrls the first call to next starts from the first line.
     */
    public void reset() {
        urls = null;
        index = -1;
    }
}
