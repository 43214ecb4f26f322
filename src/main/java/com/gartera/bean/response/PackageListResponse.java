/*
 * Wraps a list of package entries and prints that list in toString.
 */
package com.gartera.bean.response;

import com.gartera.bean.response.bean.PackagesListBean;

import java.util.List;

public class PackageListResponse {
    private List<PackagesListBean> list;

    /**
     * Returns the stored list itself, which stays null until setPackagesList is called.
     */
    public List<PackagesListBean> getPackagesList() {
        return list;
    }

    public void setPackagesList(List<PackagesListBean> packagesList) {
        this.list = packagesList;
    }


    @Override
    public String toString() {
        return "PackageListResponse{" +
                "list=" + list +
                '}';
    }
}
