/*
 * Carries a list of channels, a list of channel types and a numeric version, and is Serializable
 * so it can be passed or stored as one object. The accessors store and return the given references
 * unchanged.
 */
package com.gartera.bean.response;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;

import java.io.Serializable;
import java.util.List;

public class ChannelListResponse implements Serializable {


    private List<TvChannelBean> releaseList;
    private List<TvTypeBean> typeList;
    private long version;

    public List<TvChannelBean> getReleaseList() {
        return releaseList;
    }

    public void setReleaseList(List<TvChannelBean> releaseList) {
        this.releaseList = releaseList;
    }

    public List<TvTypeBean> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<TvTypeBean> typeList) {
        this.typeList = typeList;
    }


    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }


    /**
     * The text is labelled ChannelInfo and leaves out version, so two responses that differ only
     * in version print the same.
     */
    @Override
    public String toString() {
        return "ChannelInfo{" +
                "releaseList=" + releaseList +
                ", typeList=" + typeList +
                '}';
    }

}
