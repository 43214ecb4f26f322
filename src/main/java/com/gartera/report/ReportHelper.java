/*
 * Single entry point for reporting. One lazily created instance owns a Umeng-backed reporter, a
 * device-info collector and two optional reporters that boolean resources switch on. init reads
 * the flags, fills device info, and creates and initializes each optional reporter only when its
 * flag is set. Later calls check for null, so a disabled reporter is skipped. Lifecycle calls
 * start and stop the module together with Umeng session tracking, and reportEvent passes a report
 * to every active reporter.
 */
package com.gartera.report;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.gartera.bean.report.BaseUdpReport;
import com.gartera.sdk.R;
import com.gartera.util2.GarteraLogger;

public class ReportHelper {
    private static ReportHelper instance;
    private AnalyticsReporter analyticsReporter = new AnalyticsReporter();
    private DeviceInfoReport deviceInfoReport = new DeviceInfoReport();
    private ReportModule reportModule;
    private TvChannelReporter tvChannelReporter;

    private ReportHelper() {
    }

    public static synchronized ReportHelper getInstance() {
        if (instance == null) {
            instance = new ReportHelper();
        }
        return instance;
    }

    /**
     * Until this runs, both optional reporters are null and only the Umeng reporter receives
     * calls.
     */
    public void init(Context context) {

        Resources res = context.getResources();
        boolean isReportToComScore = res.getBoolean(R.bool.report_to_com_score);
        boolean isReportToFirebase = res.getBoolean(R.bool.report_to_fire_base);
        Log.i("ReportHelper", "isReportToComScore:" + isReportToComScore);
        Log.i("ReportHelper", "isReportToFirebase:" + isReportToFirebase);

        deviceInfoReport.fillDeviceInfo();

        if (isReportToComScore) {
            reportModule = new ReportModule();
        }

        if (isReportToFirebase) {
            tvChannelReporter = new TvChannelReporter();
        }

        // A reporter created by an earlier init call stays in place even if its flag is now false.
        if (reportModule != null) {
            reportModule.init(context);
        }

        if (tvChannelReporter != null) {
            tvChannelReporter.init(context);
        }
    }

    public void onResume(Context context) {
        if (reportModule != null) {
            reportModule.start();
        }
        analyticsReporter.onResume(context);
    }

    public void onPause(Context context) {
        if (reportModule != null) {
            reportModule.stop();
        }
        analyticsReporter.onPause(context);
    }

    public void startChannelReport() {
        if (tvChannelReporter != null) {
            tvChannelReporter.start();
        }
    }

    public void reportEvent(BaseUdpReport udpReport) {
        reportUdp(udpReport);
        // The channel reporter is stopped after each event; startChannelReport starts it again.
        if (tvChannelReporter != null) {
            tvChannelReporter.stop();
        }
    }


    private void reportUdp(BaseUdpReport udpReport) {
        // A null report is logged as an error and not passed to any reporter.
        if (udpReport != null) {

            analyticsReporter.reportAction(udpReport);

            if (tvChannelReporter != null) {
                tvChannelReporter.report(udpReport);
            }

        } else {
            GarteraLogger.error("ReportHelper", "report data is null");
        }
    }
}
