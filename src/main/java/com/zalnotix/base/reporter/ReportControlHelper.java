/*
 * Passes report-control settings between the app's processes and re-reports app start after
 * network changes. init registers one receiver on the application context, both for a
 * package-specific custom action and for connectivity changes. sendReportControlData broadcasts a
 * response on that action. Only the receiver in the process whose name equals the package name
 * hands the response to EventReporter. Connectivity broadcasts are collapsed, through the main
 * handler, into one delayed task that reports app start on a background executor.
 */
package com.zalnotix.base.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lordara.base.R;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.ProcessUtils;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.reporter.bean.ReportControlRsp;

public class ReportControlHelper {

    /**
     * Built by init and reused for every send. Until init runs it stays null, which makes
     * sendReportControlData do nothing.
     */
    private Intent mIntentReportControlData;
    private ReportAppStartEventTask mAppStartEventTask;

    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        String packageName = context.getPackageName();
        String actionReportData = DictionaryUtils.getDictionaryLabel(false, context.getString(R.string.brreport_control_data), 0x10);
        // Appending the package name gives each app that uses this code its own action string.
        String reportDataAction = actionReportData + "_" + packageName;
        mIntentReportControlData = new Intent(reportDataAction);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(reportDataAction);
        ReportControlBR broadcaster = new ReportControlBR(reportDataAction);
        // Registered on the application context and not unregistered here, so it lives as long as
        // the process.
        appContext.registerReceiver(broadcaster, filter);
    }

    public void sendReportControlData(ReportControlRsp reportControlRsp){
        if (mIntentReportControlData != null) {
            // Overwrites the previous extra on the shared intent. ReportControlRsp must be
            // Parcelable, because the receiver reads it with getParcelableExtra.
            mIntentReportControlData.putExtra("ReportControlData", reportControlRsp);
            BaseApplicationLike.getContext().sendBroadcast(mIntentReportControlData);
        }
    }

    class ReportControlBR extends BroadcastReceiver {

        private String mActionReportData;

        ReportControlBR(String actionReportData) {
            mActionReportData = actionReportData;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.debug("ReportControlBR", "action : " + action + " pkg : " + context.getPackageName());
            if (TextUtils.equals(action, this.mActionReportData)) {
                Context appContext = context.getApplicationContext();
                String currentProcessName = ProcessUtils.getCurrentProcessName(appContext);
                // Every process that called init receives the broadcast, but only the process
                // named after the package applies it.
                if (TextUtils.equals(appContext.getPackageName(), currentProcessName)) {
                    ReportControlRsp reportControlRsp = intent.getParcelableExtra("ReportControlData");
                    EventReporter.getInstance().updateReportControl(reportControlRsp);
                }
            } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    Handler handler = BaseApplicationLike.getHandler();
                    // Each connectivity broadcast cancels the pending task and posts a new one, so
                    // a burst of them reports app start once, 1000 ms after the last broadcast.
                    if (mAppStartEventTask != null) {
                        handler.removeCallbacks(mAppStartEventTask);
                        mAppStartEventTask = null;
                    }
                    mAppStartEventTask = new ReportAppStartEventTask(context.getApplicationContext());
                    handler.postDelayed(mAppStartEventTask, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ReportAppStartEventTask implements Runnable {

        private Context context;

        public ReportAppStartEventTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Moves the work off the main handler onto the HTTP client's CPU executor. The field
            // is cleared in finally even if reporting throws.
            HttpClientManager.getCpuExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        Context appContext = context.getApplicationContext();
                        String currentProcessName = ProcessUtils.getCurrentProcessName(appContext);
                        if (TextUtils.equals(appContext.getPackageName(), currentProcessName)) {
                            EventReporter.getInstance().reportAppStartEvent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mAppStartEventTask = null;
                    }
                }
            });
        }
    }
}
