/*
 * Broadcast receiver that reads an APK file path from the "apk_path" intent extra and, only when
 * that path is non-empty, asks PackageUtils to start the package installer for it.
 */
package com.gartera.mould.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lordara.base.utils.PackageUtils;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String apkFilePath = intent.getStringExtra("apk_path");
        if (!TextUtils.isEmpty(apkFilePath)) {
            PackageUtils.launchInstaller(context, apkFilePath);
        }
    }
}
