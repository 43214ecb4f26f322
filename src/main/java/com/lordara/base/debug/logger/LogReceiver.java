package com.lordara.base.debug.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

public class LogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String packageName = null;
            int logLevel = Logger.LOG_LEVEL_DISABLED;
            boolean keep = false;

            Bundle b = intent.getExtras();
            String action = intent.getAction();
            switch (action) {
                case "com.cyviria.LOG_LEVEL":
                    packageName = b.getString("PACKAGE_NAME", "");
                    logLevel = b.getInt("LOG_LEVEL", Logger.LOG_LEVEL_DISABLED);
                    keep = b.getBoolean("KEEP", false);
                    break;

                // 参数格式: 包名-日志等级-是否保存
                case "com.zalnotix.action.LOG":
                    String params = b.getString("PARAMS", " -" + Logger.LOG_LEVEL_DISABLED + "-" + false);
                    String[] args = params.split("-");
                    packageName = args[0];
                    logLevel = Integer.parseInt(args[1]);
                    keep = Boolean.parseBoolean(args[2]);
                    break;
                default:
                    break;
            }

            applyLogLevel(context, packageName, logLevel, keep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyLogLevel(@NonNull Context con, String packageName, int logLevel, boolean keep) {
        if (TextUtils.equals(con.getPackageName(), packageName)) {
            saveLogLevel(con, logLevel, keep);
            Logger.setLevel(con, logLevel);
            Toast.makeText(con, packageName + "'s logcat mode change to level " + logLevel, Toast.LENGTH_SHORT).show();
        }
    }

    private void saveLogLevel(@NonNull Context con, int level, boolean keep) {
        SharedPreferences.Editor ple = con.getSharedPreferences(Logger.SP_NAME, Context.MODE_PRIVATE).edit();
        if (keep) {
            ple.putInt("LOG_LEVEL", level);
        } else {
            ple.clear();
        }
        ple.apply();
    }

}
