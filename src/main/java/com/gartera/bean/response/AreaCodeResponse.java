/*
 * Holds an area code, a check flag, a current-time string and a list of area-code entries, each
 * stored and returned through plain accessors. toString serializes the whole object with
 * JsonUtil.toJson, so every field appears in log output as JSON text.
 */
package com.gartera.bean.response;

import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.util2.JsonUtil;

import java.util.List;

public class AreaCodeResponse {

    private String areaCode;
    private boolean checkMac;
    private String currentTime;
    /**
     * Null until setList is called; getList returns the stored list itself rather than a copy.
     */
    private List<AreaCodeListBean> list;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public boolean getCheckMac() {
        return checkMac;
    }

    public void setCheckMac(boolean checkMac) {
        this.checkMac = checkMac;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public List<AreaCodeListBean> getList() {
        return list;
    }

    public void setList(List<AreaCodeListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
