/*
 * Lets a loader read download settings and report when its task ends.
 */
package com.zalnotix.loader;

import com.zalnotix.loader.api.ConfigListener;

public interface TaskCallback {
    ConfigListener getConfig();
    void taskFinish(int id);
}
