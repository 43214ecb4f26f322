/*
 * Contract for splash screens: start begins the display, and setListener supplies the callback for
 * its end.
 */
package com.gartera.ui.splash;

public interface SplashView {
    void start();

    void setListener(SplashListener listener);

}
