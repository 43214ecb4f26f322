/*
 * Holds paging and lock parameters for a request: a page number, a page size that defaults to 30,
 * and a lockType flag. lockType stays 0 until prepareLockTye or setLockType sets it.
 */
package com.gartera.bean.data;

import com.gartera.config.SystemConfig;

/**
 * @ClassName: LockData
 */
public class LockData {

    /**
     * 是否锁定状态：1-锁定状态，0-非锁定状态
     */
    private int lockType;

    private int pageSize = 30;

    private int page;

    public LockData() {
    }

    public LockData(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 设置默认锁定状态
     */
    public void prepareLockTye() {
        // Reads the global lock switch at call time, so calling again after the setting changes
        // refreshes the flag to 1 or 0.
        if (SystemConfig.getInstance().isOpenLock()) {
            lockType = 1;
        } else {
            lockType = 0;
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }
}
