/*
 * A paged video list query built on LockData, adding a target id, an array of label codes, and two
 * label fields that both start at 1. The constructor passes page up to LockData, so pageSize stays
 * 30 and lockType stays 0 unless set later.
 */
package com.gartera.bean.data;

import java.util.Arrays;

/**
 * @ClassName: VideoListData
 */
public class VideoListData extends LockData {

    /**
     * 标签：1 默认
     */
    public static transient final int TYPE_DEFAULT = 1;

    /**
     * 标签：2 热播
     */
    public static transient final int TYPE_HOT = 2;

    /**
     * 标签：3 最新
     */
    public static transient final int TYPE_NEW = 3;

    private int id;

    /**
     * Both label fields start at 1, the same value as TYPE_DEFAULT.
     */
    private int statisticsLabel = 1;

    private int orderLabel = 1;

    /**
     * 标签：1：默认，2：热播，3：最新
     */
    private int[] labels;

    public VideoListData(int id, int[] labels,int page) {
        super(page);
        this.id = id;
        this.labels = labels;
    }

    public int[] getLabels() {
        return labels;
    }

    public void setLabels(int[] labels) {
        this.labels = labels;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatisticsLabel() {
        return statisticsLabel;
    }

    public void setStatisticsLabel(int statisticsLabel) {
        this.statisticsLabel = statisticsLabel;
    }

    public int getOrderLabel() {
        return orderLabel;
    }

    public void setOrderLabel(int orderLabel) {
        this.orderLabel = orderLabel;
    }

    /**
     * Prints id, statisticsLabel and the label contents, for example labels=[2, 3], or labels=null
     * for a null array; orderLabel and the inherited paging and lock fields are not included.
     */
    @Override
    public String toString() {
        return "VideoListData{" +
                "id=" + id +
                ", statisticsLabel=" + statisticsLabel +
                ", labels=" + Arrays.toString(labels) +
                '}';
    }
}
