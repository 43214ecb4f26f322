/*
 * Carries a lock string and an optional old string. The one-argument constructor leaves old null,
 * and the two-argument one sets both values.
 */
package com.gartera.bean.data;

/**
 * @ClassName: LockPasswordData
 */
public class LockPasswordData {

    private String lock;

    private String old;

    public LockPasswordData(String lock) {
        this.lock = lock;
    }

    public LockPasswordData(String lock, String old) {
        this.lock = lock;
        this.old = old;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getOld() {
        return old;
    }

    public void setOld(String old) {
        this.old = old;
    }
}
