/*
 * Describes one TV channel: id, number, logo, name, an area list string, free and time-shift
 * flags, two lock flags, a limit flag, the ids of the types it belongs to, and a favourite flag.
 * Each accessor stores or returns a single field directly, except isHaveLock, which combines the
 * server lock flag with the local one.
 */
package com.gartera.bean.response.bean;

import java.io.Serializable;
import java.util.List;

public class TvChannelBean implements Serializable {

    private int id;
    private int num;
    private String logo;
    private String name;
    private String areaList;
    private boolean isFree;
    private boolean timeShift;


    /**
     * Starts false and changes only through setLocalLock; it feeds isHaveLock and is left out of
     * toString.
     */
    private boolean localLock = false;

    private boolean isLock = false;
    private boolean limitType = false;

    /**
     * Ids of the types this channel is listed under; null unless set, and returned as the stored
     * list.
     */
    private List<Integer> typeIdList;

    private boolean isFav;//是否收藏

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaList() {
        return areaList;
    }

    public void setAreaList(String areaList) {
        this.areaList = areaList;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isTimeShift() {
        return timeShift;
    }

    public void setTimeShift(boolean timeShift) {
        this.timeShift = timeShift;
    }

    public boolean isLock() {
        return isLock;
    }

    /**
     * True when either flag is set: with isLock false and localLock true it still reports a lock,
     * while isLock() alone returns false.
     */
    public boolean isHaveLock() {
        return isLock || localLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public boolean isLimitType() {
        return limitType;
    }

    public void setLimitType(boolean limitType) {
        this.limitType = limitType;
    }

    public List<Integer> getTypeIdList() {
        return typeIdList;
    }

    public void setTypeIdList(List<Integer> typeIdList) {
        this.typeIdList = typeIdList;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public boolean isLocalLock() {
        return localLock;
    }

    public void setLocalLock(boolean localLock) {
        this.localLock = localLock;
    }

    /**
     * Prints every field except localLock, so a local lock does not show in this output.
     */
    @Override
    public String toString() {
        return "TvChannelBean{" +
                "id=" + id +
                ", num=" + num +
                ", logo='" + logo + '\'' +
                ", name='" + name + '\'' +
                ", areaList='" + areaList + '\'' +
                ", isFree=" + isFree +
                ", timeShift=" + timeShift +
                ", isLock=" + isLock +
                ", limitType=" + limitType +
                ", typeIdList=" + typeIdList +
                ", isFav=" + isFav +
                '}';
    }
}
