/*
 * Callback with no arguments, fired when some action takes place.
 */
package com.gartera.ui.listener;

public interface OnActionListener {

    void onAction();

}
