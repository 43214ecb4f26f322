/*
 * Callback with no arguments, signalling that some work has finished.
 */
package com.gartera.ui.listener;

public interface OnCompleteListener {

    void onComplete();

}
