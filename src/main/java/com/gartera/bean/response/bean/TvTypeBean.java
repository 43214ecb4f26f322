/*
 * Represents one channel category with its channels and builds a display list that places
 * channel-insert ads among the channels. addChannel, removeChannel, reverse and clear change
 * releaseLists, and getTvTypeContentList rebuilds the mixed list from it on each call. clone gives
 * an empty copy that keeps the id, name, image path and lock flag.
 */
package com.gartera.bean.response.bean;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.ad.manager.AdObtainManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TvTypeBean implements Serializable, Cloneable {


    /**
     * Negative ids for the all, favourite, lock and live-history lists.
     */
    public static final int ALL_LIST = -1;
    public static final int FAV_LIST = -2;
    public static final int LOCK_LIST = -3;
    public static final int LIVE_HISTORY_LIST = -4;


    private int id;
    private String name;
    private String imagePath;
    private boolean isLock;

    private List<TvChannelBean> releaseLists;
    private List<TvTypeContent> mTvTypeContentList;

    public List<TvChannelBean> getReleaseLists() {
        return releaseLists;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Clears and drops the previous list, then builds a new one: for channels A and B where only B
     * has an ad, the result is A, B, B's ad. The result is an empty list when releaseLists is
     * null.
     */
    public List<TvTypeContent> getTvTypeContentList() {
        if (mTvTypeContentList != null) {
            mTvTypeContentList.clear();
            mTvTypeContentList = null;
        }
        mTvTypeContentList = new ArrayList<>();
        if (releaseLists != null) {
            AdBean adBean;
            for (TvChannelBean bean : releaseLists) {
                mTvTypeContentList.add(new TvTypeContent(bean));

                adBean = AdObtainManager.getInstance().getChannelInsertAd(bean.getId());
                if (adBean != null) {
                    mTvTypeContentList.add(new TvTypeContent(adBean));
                }
            }
        }

        return mTvTypeContentList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    /**
     * super.clone copies the scalar fields, then both lists are replaced with new empty ones, so
     * the copy shares no channels with this object.
     */
    @Override
    public TvTypeBean clone() throws CloneNotSupportedException {
        TvTypeBean bean = (TvTypeBean) super.clone();
        bean.releaseLists = new ArrayList<>();
        bean.mTvTypeContentList = new ArrayList<>();
        return bean;
    }

    /**
     * Removes the first entry equal to bean; TvChannelBean does not override equals, so only the
     * same instance matches.
     */
    public void removeChannel(TvChannelBean bean) {
        if (releaseLists != null) {
            releaseLists.remove(bean);
        }
    }

    /**
     * Creates the list on first use, so adding to a bean that has no channels yet works;
     * duplicates are not checked.
     */
    public void addChannel(TvChannelBean bean) {
        if (releaseLists == null) {
            releaseLists = new ArrayList<>();
        }
        releaseLists.add(bean);
    }

    public void clear() {
        if (releaseLists != null) {
            releaseLists.clear();
        }
        if (mTvTypeContentList != null) {
            mTvTypeContentList.clear();
        }
    }

    public void reverse() {
        if (releaseLists != null) {
            Collections.reverse(releaseLists);
        }
    }


    @Override
    public String toString() {
        return "TvTypeBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", isLock=" + isLock +
                ", releaseLists=" + releaseLists +
                ", mTvTypeContentList=" + mTvTypeContentList +
                '}';
    }

    public boolean hasData() {
        return releaseLists != null && releaseLists.size() > 0;
    }
}
