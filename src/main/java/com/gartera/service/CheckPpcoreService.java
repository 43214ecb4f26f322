/*
 * Debugging service that repeatedly records the open file descriptors of this app's process. In
 * onCreate it builds the path debug_ppcore.txt under the external storage root, or under the app's
 * files directory when external storage is unavailable. It shows that path in a toast and starts a
 * background thread running run(). Every 30 seconds, run() lists /proc/<pid>/fd for each running
 * process named exactly after the package and hands the command output to FileUtils.writeToFile.
 * The service cannot be bound.
 */
package com.gartera.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CheckPpcoreService extends Service implements Runnable {

    private String debugFilePath;

    @Override
    public void onCreate() {
        super.onCreate();

        if (StorageUtils.isExternalStorageAvailable()) {
            debugFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            debugFilePath = getFilesDir().getAbsolutePath();
        }
        // The path is fixed once per service instance, before the thread starts, and it is only
        // read afterwards.
        debugFilePath = debugFilePath + "/debug_ppcore.txt";
        Log.i("CheckPpcoreService", "---------mDebugFilePath:" + debugFilePath);
        Toast.makeText(this, debugFilePath, Toast.LENGTH_LONG).show();

        new Thread(this).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void run() {

        // The loop has no exit condition. An interrupt is only printed, and sampling continues.
        while (true) {

            dumpProcessFds();

            try {
                Thread.sleep(30 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void dumpProcessFds() {
        //ActivityManager获得
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        //获得每个进程里运行的应用程序(包),即每个应用程序的包名

        for (ActivityManager.RunningAppProcessInfo app : apps) {

            // Processes with a suffix after the package name, such as "pkg:remote", do not match
            // and are not dumped.
            if (app.processName.equals(getPackageName())) {

                String mCmd = "ls -l /proc/" + app.pid + "/fd";

                try {
                    Process mProcess = Runtime.getRuntime().exec(mCmd);
                    InputStream mIs = mProcess.getInputStream();

                    // The shell output stream goes straight to the file.
                    FileUtils.writeToFile(debugFilePath, mIs);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
