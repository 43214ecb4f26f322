/*
 * Callback that splash views call when their display sequence has ended.
 */
package com.gartera.ui.splash;

public interface SplashListener {
    void onFinished();

}
