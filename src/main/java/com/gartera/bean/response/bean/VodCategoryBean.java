/*
 * A node in a VOD category tree, where kids holds child nodes of the same type. Real categories
 * and special entries such as history, favorites, filter, search, lock, hot, new and default share
 * the id field, and the special ones use the negative constants. The lock state is an int, with
 * setCategoryLock and isCategoryLock mapping it to and from a boolean.
 */
package com.gartera.bean.response.bean;

import java.util.List;

/**
 * Represents a VOD category node.
 *
 * <p>Negative IDs are reserved for special categories and are defined as
 * public constants.
 */
public class VodCategoryBean {

    /** Special category ID for watch history. */
    public static final int VOD_HISTORY = -1;
    /** Special category ID for favorites/collection. */
    public static final int VOD_COLLECTION = -3;
    /**
     * Special ids cover -1, -3 and -4, with -2 unused, then -101 to -105 and -257; a new special
     * id must not clash with these.
     */
    public static final int LIVE_COLLECTION = -4;

    public static final int FILTER_ID = -101;
    public static final int SEARCH_ID = -102;
    public static final int LOCK_ID = -103;
    public static final int ID_HOT = -104;      // 热门
    public static final int ID_NEW = -105;      // 最新
    public static final int DEFAULT_ID = -257;

    private int id;
    private String name;
    private int fid;
    /**
     * Stored as an int: only 1 counts as locked in isCategoryLock, so a value of 2 reads as
     * unlocked while getIsLock still returns 2.
     */
    private int isLock;

    private List<VodCategoryBean> kids;

    private boolean isSelected;
    private boolean isSearch;

    /**
     * Writes 1 for true and 0 for false, so these values always satisfy the isCategoryLock test.
     */
    public void setCategoryLock(boolean lock) {
        isLock = lock ? 1 : 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public List<VodCategoryBean> getKids() {
        return kids;
    }

    public void setKids(List<VodCategoryBean> kids) {
        this.kids = kids;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public boolean isCategoryLock() {
        return isLock == 1;
    }

    @Override
    public String toString() {
        // Printing kids calls toString on each child, so the whole subtree is printed, and a deep
        // tree gives long output.
        return "VodCategoryBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", fid=" + fid +
                ", isLock=" + isLock +
                ", kids=" + kids +
                ", isSelected=" + isSelected +
                ", isSearch=" + isSearch +
                '}';
    }
}
