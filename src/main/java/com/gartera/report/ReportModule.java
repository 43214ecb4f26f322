/*
 * Lifecycle hooks for an optional reporting module; init, start and stop have empty bodies.
 */
package com.gartera.report;

import android.content.Context;

public class ReportModule {
    public void init(Context context) {
    }

    public void start() {
    }

    public void stop() {
    }

}
