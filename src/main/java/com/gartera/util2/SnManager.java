/*
 * Stores an SN in private preferences and announces it by broadcast, only when SystemConfig
 * reports an SN content provider. saveSn writes the value, reads it back for the log and sends an
 * intent carrying it. readSn returns the stored value, or "" when none is stored.
 */
package com.gartera.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordara.base.device.SnHelper;
import com.gartera.config.SystemConfig;

/**
 * provider 获取sn
 */

public class SnManager {

    private static SnManager instance;

    private SnManager() {
    }

    public static SnManager getInstance() {
        if (instance == null) {
            instance = new SnManager();
        }
        return instance;
    }

    public void saveSn(Context context, String sn) {
        // Without the provider flag, neither the preference nor the broadcast is written.
        if (!SystemConfig.getInstance().isHaveSnContentProvider()) return;
        Log.i("SnUtil", "save:" + sn);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SnContentProvider", Activity.MODE_PRIVATE);
        sharedPreferences.edit().putString("providerSn", sn).apply();
        // The read-back only feeds the log; apply() does not wait for the disk write.
        Log.i("SnUtil", "save read:" + readSn(context));

        Intent intent = new Intent();
        intent.putExtra("sn", sn);
        // Setting the package limits delivery to receivers in this same app.
        intent.setPackage(context.getPackageName());

        intent.setAction(SnHelper.getActivationAction());

        context.sendBroadcast(intent);
    }

    public String readSn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SnContentProvider", Activity.MODE_PRIVATE);
        String sn = sharedPreferences.getString("providerSn", "");
        Log.i("SnUtil", "read:" + sn);
        return sn;
    }

}
