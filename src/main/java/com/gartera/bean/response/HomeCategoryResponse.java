/*
 * Holds a lock flag and the list of home-page categories, with toString rendering the whole object
 * as JSON through JsonUtil.toJson.
 */
package com.gartera.bean.response;

import com.gartera.bean.response.bean.HomeCategoryBean;
import com.gartera.util2.JsonUtil;

import java.util.List;

public class HomeCategoryResponse {

    private boolean isLock;
    private List<HomeCategoryBean> homePage;

    public boolean getIsLock() {
        return isLock;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public List<HomeCategoryBean> getHomePage() {
        return homePage;
    }

    public void setHomePage(List<HomeCategoryBean> homePage) {
        this.homePage = homePage;
    }

    /**
     * Returns the same isLock value as getIsLock, so the two getters always agree.
     */
    public boolean isShowLock(){
        return isLock;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
