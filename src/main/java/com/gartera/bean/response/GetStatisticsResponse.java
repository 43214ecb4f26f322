/*
 * Wraps a list of video-source entries under a single data field; toString prints that list
 * through each element's own toString.
 */
package com.gartera.bean.response;

import com.gartera.bean.response.bean.VideoSourceBean;

import java.util.List;

public class GetStatisticsResponse {

    List<VideoSourceBean> data;

    public List<VideoSourceBean> getData() {
        return data;
    }

    public void setData(List<VideoSourceBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetStatisticsResponse{" +
                "data=" + data +
                '}';
    }
}
