/*
 * Wraps one URL with its index, name and type; only index has a getter, so code in this package
 * reads the other fields directly.
 */
package com.gartera.download;

//对单个url的包装类
public class DownloadSource {
    int index;
    String url;
    String name;
    int type;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
