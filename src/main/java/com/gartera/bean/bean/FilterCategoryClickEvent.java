/*
 * Event object carrying the tag the user picked, its index, and whether picking it should trigger
 * a data load.
 */
package com.gartera.bean.bean;

import com.gartera.bean.response.TagResponse.TagBean.LabelsBean;

/**
 * tag 选择后，传出去的消息
 */
public class FilterCategoryClickEvent {
    private LabelsBean mLabelsBean;
    private int mIndex;
    /**
     * Lets the receiver change the selection without loading, for example when a selection is
     * restored rather than newly made.
     */
    private boolean isNeedLoadData;

    /**
     * The third parameter sets isNeedLoadData.
     */
    public FilterCategoryClickEvent(LabelsBean labelsBean, int index, boolean ild) {
        this.mLabelsBean = labelsBean;
        this.mIndex = index;
        this.isNeedLoadData = ild;
    }

    public boolean isNeedLoadData() {
        return isNeedLoadData;
    }

    public void setNeedLoadData(boolean needLoadData) {
        isNeedLoadData = needLoadData;
    }

    public LabelsBean getLabelsBean() {
        return mLabelsBean;
    }

    public void setLabelsBean(LabelsBean labelsBean) {
        mLabelsBean = labelsBean;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
