/*
 * Wraps one int array of ids; getChannelId and setChannelId read and replace that same array
 * reference.
 */
package com.gartera.bean.data;

/**
 * @ClassName: IdListData
 */
public class IdListData {

    private int[] id;

    public IdListData(int[] id) {
        this.id = id;
    }

    public int[] getChannelId() {
        return id;
    }

    public void setChannelId(int[] id) {
        this.id = id;
    }
}
