package com.gartera.bean.response;

import com.gartera.bean.response.bean.VodCategoryBean;

import java.util.List;

/**
 * Holds the VOD category list; null until set.
 */
public class VodCategoryResponse {

    private List<VodCategoryBean> list;

    public List<VodCategoryBean> getList() {
        return list;
    }

    public void setList(List<VodCategoryBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "VodCategoryResponse{" +
                "list=" + list +
                '}';
    }
}
