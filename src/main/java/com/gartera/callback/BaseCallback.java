package com.gartera.callback;

import java.util.List;

/**
 * Base callback contract for common operations.
 */
public interface BaseCallback {

    /**
     * Called when the active state changes.
     *
     * @param active true if active, false if inactive
     */
    void onFlagChanged(boolean active);

    /**
     * Called when a list of IDs is loaded.
     *
     * @param ids list of integer IDs
     */
    void onIdsLoaded(List<Integer> ids);
}
