package com.zalnotix.vd.bean.request;

import com.zalnotix.vd.bean.Config;
import com.zalnotix.vd.bean.Host;
import com.zalnotix.vd.bean.Ts;

import java.util.List;

/**
 * Holds a parsed resource reply with host entries, Ts file entries, playback values and a Config,
 * plus two checks that callers can run before reading the lists.
 */
public class ResourceResp {

    public String accelerate;
    public List<Host> hostList;
    public List<Ts> fileList;
    public int videoDuration;
    public boolean monSwitch;
    public int firstSec;
    public int seq;
    public boolean endList;
    public Config cfg;

    /**
     * False when hostList is null or empty, so a caller can test before indexing into it.
     */
    public boolean isHostValid() {
        return hostList != null && !hostList.isEmpty();
    }

    /**
     * Depends only on fileList, so a reply with no hosts can still pass this check.
     */
    public boolean isValid() {
        return fileList != null && !fileList.isEmpty();
    }

    @Override
    public String toString() {
        return "ResourceResp{" +
                "accelerate='" + accelerate + '\'' +
                ", hostList=" + hostList +
                ", fileList=" + fileList +
                ", videoDuration=" + videoDuration +
                ", firstSec=" + firstSec +
                ", seq=" + seq +
                ", endList=" + endList +
                ", monSwitch=" + monSwitch +
                ", cfg=" + cfg +
                '}';
    }
}
