package com.gartera.callback;

/**
 * Callback with only the common operations.
 *
 * @see BaseCallback
 */
public interface SimpleCallback extends BaseCallback {
}
