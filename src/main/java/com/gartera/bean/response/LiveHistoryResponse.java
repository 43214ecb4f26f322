/*
 * Wraps a list of LiveHistory entries, stored and returned as given; toString prints the list
 * through each entry's own toString.
 */
package com.gartera.bean.response;

import java.util.List;

public class LiveHistoryResponse {

    private List<LiveHistory> list;

    public List<LiveHistory> getList() {
        return list;
    }

    public void setList(List<LiveHistory> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "LiveHistoryResponse{" +
                "list=" + list +
                '}';
    }
}
