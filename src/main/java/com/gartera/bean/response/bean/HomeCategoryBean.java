/*
 * Describes one home-page category through its id, picture, name, path, lock flag, page type and
 * explanation text, each stored and returned as set. The PAGE_TYPE constants give the page-type
 * values 1 to 4 that callers can compare with getPageType, but the setter accepts any int.
 */
package com.gartera.bean.response.bean;

public class HomeCategoryBean {
    public static final int PAGE_TYPE_VOD = 1;
    public static final int PAGE_TYPE_LIVE = 2;
    public static final int PAGE_TYPE_HISTORY = 3;
    public static final int PAGE_TYPE_LOCK = 4;

    private int categoryId;
    private String picture;
    private String name;
    private String catPath;
    /**
     * Read through isLock and written through setIsLock.
     */
    private boolean isLock;
    /**
     * Underscore-named field whose accessors are getPageType and setPageType; toString prints it
     * as page_type.
     */
    private int page_type;
    private String categoryExplain;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCatPath() {
        return catPath;
    }

    public void setCatPath(String catPath) {
        this.catPath = catPath;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public int getPageType() {
        return page_type;
    }

    public void setPageType(int page_type) {
        this.page_type = page_type;
    }

    public String getCategoryExplain() {
        return categoryExplain;
    }

    public void setCategoryExplain(String categoryExplain) {
        this.categoryExplain = categoryExplain;
    }

    /**
     * Lists every field in declaration order, for logging.
     */
    @Override
    public String toString() {
        return "HomeCategoryBean{" +
                "categoryId=" + categoryId +
                ", picture='" + picture + '\'' +
                ", name='" + name + '\'' +
                ", catPath='" + catPath + '\'' +
                ", isLock=" + isLock +
                ", page_type=" + page_type +
                ", categoryExplain='" + categoryExplain + '\'' +
                '}';
    }
}
