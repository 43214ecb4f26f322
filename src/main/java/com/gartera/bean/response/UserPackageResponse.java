package com.gartera.bean.response;

import com.gartera.bean.response.bean.UserPackageBean;

import java.util.List;

/**
 * Holds the user's package list; null until set.
 */
public class UserPackageResponse {

    private List<UserPackageBean> list;


    public List<UserPackageBean> getList() {
        return list;
    }

    public void setList(List<UserPackageBean> list) {
        this.list = list;
    }


    @Override
    public String toString() {
        return "UserPackageResponse{" +
                "list=" + list +
                '}';
    }
}
