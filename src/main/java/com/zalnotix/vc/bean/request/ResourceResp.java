/*
 * Resource response holding the host list, the ts file list, playback numbers (duration, first
 * second, sequence), end-of-list and monitor flags, and a Config.
 */
package com.zalnotix.vc.bean.request;

import com.zalnotix.vc.bean.Config;
import com.zalnotix.vc.bean.Host;
import com.zalnotix.vc.bean.Ts;

import java.util.List;

public class ResourceResp {
    public String accelerate;
    public List<Host> hostList;

    public List<Ts> fileList;
    public int videoDuration;
    public int firstSec;
    public int seq;
    public boolean endList;
    public boolean monSwitch;
    public Config cfg;

    /**
     * True only when at least one host is present; a null hostList and an empty hostList both give
     * false.
     */
    public boolean isHostValid() {
        return hostList != null && !hostList.isEmpty();
    }

    /**
     * Validity depends only on a non-empty fileList; hosts are checked separately by isHostValid.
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
