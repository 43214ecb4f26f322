/*
 * Eager singleton holding one enabled flag, set through setEnabled, alongside a shared public lock
 * object.
 */
package com.gartera.manager;

public class SyncState {

    private static final SyncState instance = new SyncState();
    public static final byte[] lock = new byte[1];

    private boolean enabled;

    private SyncState() {
    }

    public static SyncState getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
