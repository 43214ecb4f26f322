/*
 * Debug broadcast receiver that reads the appinfo.xml asset as text. Depending on the broadcast
 * action, it either logs the text or shows it in a system-alert dialog, and it ignores any other
 * action.
 */
package com.lordara.base.debug;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Description : AppInfoReceiver.
 */
public class DebugReceiver extends BroadcastReceiver {

    public DebugReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Drops broadcasts without an action, which also keeps a null from reaching the string
        // switch below, where it would throw.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "com.zalnotix.action.PRINT_INFO":
                printAppInfo(context);
                break;
            case "com.zalnotix.action.SHOW_INFO":
                showAppInfoDialog(context);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the asset line by line and appends a newline after each line, so non-empty text always
     * ends in a newline. On an IOException it returns whatever was read so far, possibly an empty
     * string, and writes only a log line.
     */
    private String readAppInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        InputStreamReader isr = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("appinfo.xml");
            isr = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(isr);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                builder.append(str);
                builder.append("\n");
            }

        } catch (IOException e) {
            Log.e("Base-Debug", "appinfo.xml open error");
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // be closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    private void printAppInfo(Context context) {
        String info = readAppInfo(context);
        Log.d("Base-Debug", info);
    }

    private void showAppInfoDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("AppInfo")
                .setMessage(readAppInfo(context))
                .create();
        // If getWindow returns null, the dialog is never shown. TYPE_SYSTEM_ALERT lets a dialog
        // appear from a receiver context, which has no activity window, but it needs the system
        // alert window permission.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }
}
