/*
 * Caches programme guide data on disk per channel and date, in two trees under the app's files
 * directory laid out as tree/date/channelId. One tree holds daily data and the other holds the
 * week. Creating the singleton creates both trees and removes stale data: the old epgvod tree,
 * week folders not named today, daily folders older than the time-shift window, and loose files.
 * Loads run in an AsyncTask and hand the result, or null, to an EpgCallback. Saves run on a new
 * thread and then post an EventBus event.
 */
package com.gartera.data.epg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gartera.bean.event.EpgVodUpdateEvent;
import com.gartera.bean.event.epg.EpgOfWeekUpdateEvent;
import com.gartera.bean.response.EpgData;
import com.gartera.config.PlayConfig;
import com.gartera.presenter.EpgPresenter;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.EpgNowLoader;
import com.gartera.util2.ObjectFileUtil;
import com.gartera.util2.TimeUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class EpgManager {
    private static final String TAG = "EpgManager";
    private Context context;
    private static EpgManager instance;
    /**
     * Both are set by initDirs before any other method uses them; rootPath is their shared parent
     * and is stripped from logged paths.
     */
    private File vodDir, weekDir;
    private String rootPath;

    private EpgManager(Context context) {
        this.context = context;
        initDirs();
        cleanExpiredFiles();
    }

    public static synchronized EpgManager getInstance() {
        if (instance == null) {
            instance = new EpgManager(SdkManager.getInstance().getAppContext());
        }
        return instance;
    }

    private void initDirs() {
        vodDir = ensureDir("epgOfDay");
        weekDir = ensureDir("epgOfWeek");
        rootPath = vodDir.getParentFile().getAbsolutePath();
    }

    /**
     * Week data is kept only under today's date string. Daily data is kept while its parsed folder
     * date is not before the threshold from getDaysAgoTimestamp; for example, with a 7-day
     * time-shift, folders dated before 7 days ago are deleted.
     */
    private void cleanExpiredFiles() {
        //如果旧的目录存在，则需要清除
        File oldDir = new File(context.getFilesDir(), "epgvod");
        if (oldDir.exists()) {
            deleteRecursively(oldDir);
        }
        String today = TimeUtil.currentDateString();
        File[] weekFiles = weekDir.listFiles();
        for (File file : weekFiles) {
            if (file.isDirectory() && !today.equals(file.getName())) {
                deleteRecursively(file);
            } else if (file.isFile()) {
                deleteRecursively(file);
            }
        }
        long threshold = TimeUtil.getDaysAgoTimestamp(PlayConfig.getInstance().getTimeShiftDay());
        File[] vodFiles = vodDir.listFiles();
        for (File file : vodFiles) {
            if (file.isDirectory()) {
                long time = TimeUtil.parseDate(file.getName());
                if (threshold > time) { //如果有效期大于目录所代表的时间，说明已过期，则删除
                    deleteRecursively(file);
                }
            } else if (file.isFile()) {
                deleteRecursively(file);
            }
        }
    }

    /**
     * Deletes children before their directory, since File.delete does not remove a non-empty
     * directory; each result is logged relative to rootPath.
     */
    private void deleteRecursively(File file) {
        if (file.isFile()) {
            String path = file.getAbsolutePath();
            boolean result = file.delete();
            Log.i(TAG, path.replace(rootPath, "")
                    + "\tdelete file result:" + result);
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
        }
        String path = file.getAbsolutePath();
        boolean result = file.delete();
        Log.i(TAG, path.replace(rootPath, "")
                + "\tdelete path result:"
                + result);
    }

    /**
     * A regular file with the folder's name is deleted and replaced by a directory; an existing
     * directory is left as it is.
     */
    private File ensureDir(String path) {
        File dir = new File(context.getFilesDir(), path);
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
                dir.mkdirs();
            }
        } else {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Runs EpgPresenter.loadEpg on the EpgNowLoader executor and returns at once.
     */
    public void requestVodEpg(final int channelId, final String date) {
        EpgNowLoader.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new EpgPresenter(channelId, date).loadEpg();
            }
        });
    }

    public boolean hasVodEpg(int channelId, String dateTime) {
        return epgFileExists(channelId, dateTime, vodDir);
    }

    public boolean hasWeekEpg(int channelId, String dateTime) {
        return epgFileExists(channelId, dateTime, weekDir);
    }

    /**
     * Checks only that the file exists, not that it can be read.
     */
    private boolean epgFileExists(int channelId, String dateTime, File rootDir) {
        File dateDir = new File(rootDir, dateTime);
        return new File(dateDir, String.valueOf(channelId)).exists();
    }

    public void loadVodEpg(int channelId, String dateTime,
                           EpgCallback callback) {
        new EpgLoadTask(dateTime, channelId, false, callback).execute();
    }

    public void loadWeekEpg(int channelId, String dateTime,
                           EpgCallback callback) {
        new EpgLoadTask(dateTime, channelId, true, callback).execute();
    }

    /**
     * doInBackground reads off the main thread, and onPostExecute hands the result to the callback
     * on the main thread. The result is null for a missing or unreadable file.
     */
    private class EpgLoadTask extends AsyncTask<Void, Void, EpgData> {
        private String dateKey;
        private int channelId;
        private EpgCallback callback;
        private boolean isWeek;

        EpgLoadTask(String dateKey, int channelId, boolean isWeek,
                    EpgCallback callback) {
            this.dateKey = dateKey;
            this.channelId = channelId;
            this.isWeek = isWeek;
            this.callback = callback;
        }

        @Override
        protected EpgData doInBackground(Void... voids) {
            File dateDir;
            if (isWeek) {
                dateDir = new File(weekDir, dateKey);
            } else {
                dateDir = new File(vodDir, dateKey);
            }
            File epgFile = new File(dateDir, String.valueOf(channelId));
            if (!epgFile.exists()) {
                Log.e(TAG, "epgFile not exists.\n" + epgFile.getAbsoluteFile());
                return null;
            }
            try {
                // A read or cast failure returns null rather than throwing.
                return (EpgData) ObjectFileUtil.readObject(epgFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "load error.");
                return null;
            }
        }

        @Override
        protected void onPostExecute(EpgData epgData) {
            super.onPostExecute(epgData);
            if (callback != null) {
                callback.onLoaded(epgData);
            }
        }
    }

    public void saveVodEpg(int channelId, String dateKey, EpgData epgData) {
        new Thread(new EpgSaveTask(channelId, dateKey, epgData, false)).start();
    }

    public void saveWeekEpg(int channelId, String dateKey, EpgData epgData) {
        new Thread(new EpgSaveTask(channelId, dateKey, epgData, true)).start();
    }

    /**
     * Writes the object and then posts an update event, even when the write threw an IOException.
     */
    private class EpgSaveTask implements Runnable {
        private int channelId;
        private String dateKey;
        private EpgData epgData;
        private boolean isWeek;

        EpgSaveTask(int channelId, String dateKey, EpgData epgData, boolean isWeek) {
            this.channelId = channelId;
            this.dateKey = dateKey;
            this.epgData = epgData;
            this.isWeek = isWeek;
        }

        @Override
        public void run() {
            if (epgData == null) {
                Log.e(TAG, "epgData is null ");
                return;
            }

            File dateDir;
            if (isWeek) {
                dateDir = new File(weekDir, dateKey);
            } else {
                dateDir = new File(vodDir, dateKey);
            }
            if (!dateDir.exists()) {
                // mkdir is enough here because ensureDir already created the parent tree.
                dateDir.mkdir();
            }
            File epgFile = new File(dateDir, String.valueOf(channelId));
            try {
                ObjectFileUtil.writeObject(epgFile.getAbsolutePath(), epgData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isWeek) {
                EventBus.getDefault().post(new EpgOfWeekUpdateEvent());
            } else {
                EventBus.getDefault().post(new EpgVodUpdateEvent(channelId, dateKey, epgData != null));
            }
        }
    }

    /**
     * Receives null when no cached data could be read.
     */
    public interface EpgCallback {
        void onLoaded(EpgData epgData);
    }
}
