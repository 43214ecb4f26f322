/*
 * Deletes the app's shared_prefs, files, databases and cache directories when a configured clear
 * version calls for it. The constructor reads that version from an integer resource and opens its
 * own "Clear" preferences. clearIfNeeded wipes only when the resource is -1 or equals the
 * installed version code, and the stored marker differs from the resource. The marker is written
 * only after all four directories report success.
 */
package com.gartera.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.PackageUtils;
import com.gartera.GarteraApplication;
import com.gartera.common.R;

import java.io.File;

public class CacheClearManager {

    /**
     * Evaluated once when the class loads, so the application context must already be available.
     */
    private static final String rootDir = FileUtils.getAppDataPath(GarteraApplication.getAppContext()) + File.separator;
    private static final String sharedPrefsDir = rootDir + "shared_prefs";
    private static final String filesDir = rootDir + "files";
    private static final String databasesDir = rootDir + "databases";
    private static final String cacheDir = rootDir + "cache";
    private static final String libDir = rootDir + "libw";
    private SharedPreferences prefs;
    private int clearVersion = -1;
    private Context context;

    public CacheClearManager() {
        context = GarteraApplication.getAppContext();
        prefs = context.getSharedPreferences("Clear", Context.MODE_PRIVATE);
        clearVersion = context.getResources().getInteger(R.integer.clear_version);
    }

    public void clearIfNeeded() {
        int version = PackageUtils.getCurrentVersionCode(context);
        // Example: with resource 42 and installed version 43, this only logs both values and
        // deletes nothing.
        if (clearVersion == -1 || version == clearVersion) {
            // The marker holds the installed version code written after a full clear, and is
            // compared with the resource value.
            boolean clear = prefs.getInt("clearVersion", -1) != clearVersion;
            Log.e("ClearManager", "clear:" + clear);
            if (clear) {
                clearDirectories();
            }
        } else {
            Log.e("ClearManager", "version:" + version);
            Log.e("ClearManager", "clearVersion:" + clearVersion);
        }
    }

    private void clearDirectories() {
        Log.e("ClearManager", "shared:" + sharedPrefsDir);
        Log.e("ClearManager", "files:" + filesDir);
        Log.e("ClearManager", "databases:" + databasesDir);
        Log.e("ClearManager", "cache:" + cacheDir);
        boolean cSharde = clearDirectory(sharedPrefsDir);
        boolean cFiles = clearDirectory(filesDir);
        boolean cDatabases = clearDirectory(databasesDir);
        boolean cCache = clearDirectory(cacheDir);

        Log.e("ClearManager", "shared:" + cSharde);
        Log.e("ClearManager", "files:" + cFiles);
        Log.e("ClearManager", "databases:" + cDatabases);
        Log.e("ClearManager", "cache:" + cCache);
        // Missing directories count as success. If any deletion fails, no marker is saved and the
        // next call tries again.
        if (cSharde && cFiles && cDatabases && cCache) {
            prefs.edit().putInt("clearVersion", PackageUtils.getCurrentVersionCode(context)).apply();
        }
    }

    /**
     * A directory that does not exist counts as cleared. Otherwise the result of
     * FileUtils.deleteDir is returned.
     */
    private boolean clearDirectory(String dir) {
        if (!new File(dir).exists()) {
            Log.e("ClearManager", "file is not exists");
            return true;
        }
        return FileUtils.deleteDir(dir);
    }
}
