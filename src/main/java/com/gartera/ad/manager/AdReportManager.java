/*
 * Records ad events in an encrypted private file and uploads them on a schedule. Each report
 * builds a log entry and appends it on a new thread by reading, extending and rewriting the whole
 * file. The upload task, started by start, reads the file, deletes it and sends the logs. The
 * response handler either drops the logs or merges them with newer entries and writes them back,
 * then schedules the next upload 10 minutes later.
 */
package com.gartera.ad.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.bean.data.AdLogData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.request.CommonRequest;
import com.gartera.request.ResponseCallback;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.CbcCipherUtil;
import com.gartera.util2.GarteraLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告统计数据管理
 */
public class AdReportManager {

    private static AdReportManager instance;
    private Gson gson;
    private Context context;

    private ReportUploadTask uploadTask;

    private AdReportManager() {
        gson = new Gson();
        uploadTask = new ReportUploadTask();
        // The context is captured once here and used for every file operation.
        context = SdkManager.getInstance().getAppContext();
    }

    public static AdReportManager getInstance() {
        if (instance == null) {
            instance = new AdReportManager();
        }
        return instance;
    }

    /**
     * 开始数据上传
     */
    public void start() {
        // 立即上报一次广告统计数据
        uploadTask.scheduleNow();
    }

    /**
     * 停止数据上传
     */
    public void stop() {
        uploadTask.cancelScheduled();
    }

    /**
     * 上报广告统计数据
     */
    public void reportAd(AdBean ad, int action, int currentPlayTime) {
        // These reports use place 1, while reportAdPlace passes a place chosen by the caller. Both
        // pass 0 for the category fields.
        sendAdLog(1, ad, action, currentPlayTime, 0, 0);
    }

    /**
     * 上报广告统计数据
     */
    public void reportAdPlace(int adPlace, AdBean ad, int action, int currentPlayTime) {
        sendAdLog(adPlace, ad, action, currentPlayTime, 0, 0);
    }

    /**
     * 广告统计数据
     *
     * @param currentPlayTime 已播放的时长
     */
    private void sendAdLog(int place, AdBean ad, int action, int currentPlayTime, int catId, int catType) {
        GarteraLogger.error("AdReportManager", "report:" + ad);
        AdLogData adLog = new AdLogData();
        adLog.setAdPlace(place);
        adLog.setAdId(ad.getId());
        adLog.setFodderId(ad.getFodderId());
        adLog.setTimeLength(currentPlayTime);
        adLog.setClientTime(System.currentTimeMillis());
        adLog.setAction(action);
        adLog.setCatId(catId);
        adLog.setCatType(catType);
        // The write runs off the calling thread so file I/O does not block it; each report gets
        // its own thread.
        new Thread(new LogWriteTask(adLog)).start();
    }


    /**
     * 添加一个日志
     */
    private void appendLog(AdLogData adLog) {
        // A missing or unreadable file yields null, so the entry starts a fresh list.
        List<AdLogData> logs = loadLogs();
        if (logs == null) {
            logs = new ArrayList<>();
        }

        logs.add(adLog);
        // saveLogs replaces the whole file, so the list written here must carry every earlier
        // entry.
        saveLogs(logs);
    }

    /**
     * 保存广告数据
     */
    private synchronized void saveLogs(List<AdLogData> logs) {
        try {
            String json = gson.toJson(logs);
            // The JSON array is encrypted before it reaches disk; loadLogs decrypts it with the
            // same utility.
            String secretJson = CbcCipherUtil.encrypt(json);


            // MODE_PRIVATE truncates any existing file, so each save rewrites the complete log.
            FileOutputStream fos = context.openFileOutput("AdReport", Context.MODE_PRIVATE);
            fos.write(secretJson.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从应用私有文件中加载广告数据
     */
    private synchronized List<AdLogData> loadLogs() {
        List<AdLogData> logs = null;
        try {
            // A missing file throws FileNotFoundException, which is caught below, so the method
            // returns null.
            FileInputStream fis = context.openFileInput("AdReport");
            StringBuilder builder = new StringBuilder();
            byte[] buf = new byte[1024];
            int len;
            // Reads in 1024-byte chunks until the end of the stream, joining them into the
            // encrypted text.
            while ((len = fis.read(buf)) != -1) {
                builder.append(new String(buf, 0, len));
            }

            String secretJson = builder.toString();
            String json = CbcCipherUtil.decrypt(secretJson);
            Type listType = new TypeToken<List<AdLogData>>() {
            }.getType();
            logs = gson.fromJson(json, listType);

            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return logs;

    }

    /**
     * 删除日志文件
     */
    private synchronized void deleteLogFile() {
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "AdReport");
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 广告数据上传任务
     */
    private class ReportUploadTask extends MainThreadScheduler.ActiveRunnable implements ResponseCallback {
        /**
         * Holds the logs in flight between the upload request and its response, while the file
         * itself is already deleted.
         */
        private List<AdLogData> cachedLogs;

        @Override
        protected void onActive() {
            // If a file exists it is deleted before the upload, so entries written during the
            // request go into a new file. With no file, the task checks again in 10 minutes
            // (600,000 ms).
            cachedLogs = loadLogs();
            if (cachedLogs != null) {
                // clear file
                deleteLogFile();
                // upload to server
                CommonRequest.getInstance().uploadAdLog(cachedLogs, this);
            } else {
                // check later
                scheduleDelayed();
            }


        }

        public void scheduleNow() {
            cancelScheduled();
            // A delay of 1 runs the first upload almost at once; cancelling first keeps a single
            // pending run.
            MainThreadScheduler.getInstance().postTask(this, 1);
        }

        public void scheduleDelayed() {
            cancelScheduled();
            MainThreadScheduler.getInstance().postTask(this, 10 * 60 * 1000);
        }

        public void cancelScheduled() {
            MainThreadScheduler.getInstance().removeTask(this);
        }

        @Override
        public void onResponse(LicListenerResponse response) {
            // After an upload, the task is rescheduled only from here, once the server has
            // answered.
            if (response.isSuccess()) {
                cachedLogs.clear();
            } else {
                // append new logs if exist
                List<AdLogData> newLogs = loadLogs();
                // On failure, the sent logs are merged with entries written since the file was
                // deleted and saved back, so both sets are retried on the next attempt.
                if (newLogs != null) {
                    cachedLogs.addAll(newLogs);
                }
                saveLogs(cachedLogs);
            }

            scheduleDelayed();
        }
    }

    /**
     * 广告数据追加写入任务
     */
    private class LogWriteTask implements Runnable {
        private AdLogData log;

        private LogWriteTask(AdLogData log) {
            this.log = log;
        }

        @Override
        public void run() {
            // Each write task appends one entry through the read-modify-write in appendLog.
            appendLog(log);
        }
    }
}
