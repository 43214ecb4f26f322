package com.gartera.callback;

/**
 * Callback contract for favorite list management.
 */
public interface FavoriteCallback extends BaseCallback {

    /** Called when a retry is requested. */
    void onRetry();

    /**
     * Called when the selected favorite index changes.
     *
     * @param index favorite index
     */
    void onIndexChanged(int index);
}
