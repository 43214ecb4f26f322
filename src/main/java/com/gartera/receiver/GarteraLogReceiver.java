/*
 * Broadcast receiver that turns on debug logging for this app. It acts when it receives the
 * log-level action naming this app's package with level 1, and the key passed to GarteraLogger
 * comes from an integer resource.
 */
package com.gartera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.gartera.sdk.R;
import com.gartera.util2.GarteraLogger;

public class GarteraLogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String packageName = "";
            int logLevel = 0;
            String action = intent.getAction();
            //日志开关
            if (TextUtils.equals(action, "com.cyviria.LOG_LEVEL")) {
                packageName = bundle.getString("PACKAGE_NAME", "");
                logLevel = bundle.getInt("LOG_LEVEL", 0);
                // Both conditions must hold. Broadcasts for other packages, or with any level
                // other than 1, are ignored, and nothing here turns logging back off.
                if (packageName.equals(context.getPackageName()) && logLevel == 1) {
                    Log.i("VooConfig", "GarteraLogReceiver change");
                    GarteraLogger.enableDebugLogOnKey(context, context.getResources().getInteger(R.integer.gartera_log_receiver));
                }
            }
        }
    }
}
