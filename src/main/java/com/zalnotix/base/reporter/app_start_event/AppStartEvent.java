/*
 * Decides whether to report an app start and, if so, sends it as a UDP event. The decision is kept
 * in a persisted record "count**date**versionCode" stored under key "APP_START" through
 * MapConverter, passed through DictionaryUtils.getDictionaryLabel with true when written and false
 * when read. report first runs canReport, which reads the record, decides and writes back an
 * incremented record only when the start is reported. Only after that does it add the
 * small-package and firmware versions from system properties to the extension map and send the
 * event as reporter version 3 with default common data.
 */
package com.zalnotix.base.reporter.app_start_event;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.StorageIdTable;
import com.lordara.base.utils.SystemPropertyUtils;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.base.reporter.bean.ReportControlRsp;
import com.zalnotix.base.reporter.util.MapConverter;

import java.util.HashMap;
import java.util.Map;

public class AppStartEvent {
    public static final String APP_START_EVENT = "应用启动";
    public static final String APP_START_EVENT_ID = "APP_START_EVENT_ID";

    public volatile boolean mCanReport = false;

    /**
     * Extension map reused by every report on this instance; it holds only the two version keys,
     * each added only once its value is non-empty.
     */
    private Map<String, Object> mExt = new HashMap<>(2);
    private String mSmallVersion;
    private String mFirmwareVersion;

    private static final String EVENT_LOG_TAG = "应用启动事件";


    public void report(ReportControlRsp rsp) {
        boolean canReport = canReport(rsp);
        if (!canReport) {
            return;
        }
        // Versions are read only after the gate passes, so blocked starts never touch system
        // properties.
        initSmallFirmwareVersion();
        doReport();
    }

    private void initSmallFirmwareVersion() {

        // The property value is cached in the field, so an empty result is fetched again on the
        // next report while a non-empty one is read only once.
        if (TextUtils.isEmpty(mSmallVersion)) {
            mSmallVersion = SystemPropertyUtils.getSystemPropertyOrDefault("ro.mos.version", "");
        }
        if (!TextUtils.isEmpty(mSmallVersion)) {
            mExt.put("小包版本号", mSmallVersion);
        }

        if (TextUtils.isEmpty(mFirmwareVersion)) {
            mFirmwareVersion = SystemPropertyUtils.getSystemPropertyOrDefault("ro.linkin.version", "");
        }
        if (!TextUtils.isEmpty(mFirmwareVersion)) {
            mExt.put("固件版本号", mFirmwareVersion);
        }
    }

    private void doReport() {
        new UDPEvent(EventReporter.getInstance().getEventId())
                .addActionName(APP_START_EVENT)
                .setReporterVersion(3)
                .setAddDefaultCommon(true)
                .addExtObj(mExt)
                .addCommonData(new HashMap<String, Object>())
                .setLogTag(EVENT_LOG_TAG)
                .report();
    }

    private boolean canReport(ReportControlRsp rsp) {
        boolean isReport = true;
        // Only the formatted date string is compared later, so two starts count as the same day
        // exactly when they format to the same string in StorageIdTable.DATE_FORMAT.
        String curDate = StorageIdTable.formatDate(System.currentTimeMillis(), StorageIdTable.DATE_FORMAT);
        int count = 1;
        Logger.debug("应用启动", "curDate = " + curDate);
        try {
            String cache = MapConverter.getInstance().get("APP_START");
            Logger.debug("应用启动", "cache = " + cache);
            // An empty cache means no earlier record: isReport stays true and count stays 1, so
            // "2**date**version" is saved.
            if (!TextUtils.isEmpty(cache)) {
                String[] dics = parseCache(cache);
                int lastVersionCode = Integer.parseInt(dics[2]);
                int currVersionCode = PackageUtils.getCurrentVersionCode(EventReporter.getInstance().getContext());
                // A different version code restarts the counter: count 1 is used and the start is
                // reported without checking the daily limit.
                if (lastVersionCode == currVersionCode) {
                    count = Integer.parseInt(dics[0]);
                    String lastDate = dics[1];
                    isReport = canReport(rsp, count, curDate, lastDate);
                    Logger.debug("应用启动", "lastVersionCode == currVersionCode : count = " + count + " lastDate = " + lastDate + " , appStartCount = " + rsp.appStartCount);
                } else {
                    count = 1;
                    Logger.debug("应用启动", "lastVersionCode != currVersionCode ：count = 1" + ", appStartCount = " + rsp.appStartCount);
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing, such as a record with fewer than three parts,
            // leaves isReport true unless canReport had already set it, so such a start is still
            // reported and the record is rewritten.
            e.printStackTrace();
        }

        saveEventData(isReport, count, curDate);
        return isReport;
    }

    /**
     * Reports when the day changed or when the stored count is still within rsp.appStartCount.
     * Example: stored count 3 on the same day with appStartCount 2 gives 3 <= 2, false, so nothing
     * is sent. On a new day it is true and "4**newDate**version" is saved, because the count is
     * not reset here.
     */
    private static boolean canReport(ReportControlRsp rsp, int count, String curDate, String lastDate) {
        return !TextUtils.equals(lastDate, curDate) || count <= rsp.appStartCount;
    }

    /**
     * Nothing is written for a blocked start, so the stored count stops growing once the limit is
     * reached that day; a reported start stores count + 1 for the next check.
     */
    private static void saveEventData(boolean isReport, int count, String curDate) {
        Logger.debug("应用启动", "isReport = " + isReport);
        if (isReport) {
            String newVal = (count + 1) + "**" + curDate + "**" + PackageUtils.getCurrentVersionCode(EventReporter.getInstance().getContext());
            MapConverter.getInstance().put("APP_START", DictionaryUtils.getDictionaryLabel(true, newVal, 32));
        }
    }

    // 缓存格式：次数**日期**版本号
    @NonNull
    private static String[] parseCache(String cache) {
        // Undoes the transform applied in saveEventData, then splits on the literal "**" into
        // count, date and version code, in that order.
        String dic = DictionaryUtils.getDictionaryLabel(false, cache, 32);
        return dic.split("\\*\\*");
    }
}
