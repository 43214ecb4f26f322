/*
 * Holds one long version number; the constructor takes a long, while setVersion takes an int that
 * widens into the field.
 */
package com.gartera.bean.data;

/**
 * @ClassName: VersionData
 */
public class VersionData {

    private long version;

    public VersionData(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
