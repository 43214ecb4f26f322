/*
 * Fetches report-control settings from the "rp" service at most once per server-given interval and
 * caches the result. request reads a cached record of the form json**interval**savedMillis. It
 * then either applies the cached settings through the application helper or runs the HTTP call.
 * Both the success and error callbacks save and apply a record, so a failure is cached as a
 * default ReportControlRsp whose interval throttles the next attempt. read must run before write,
 * because read sets the file path that write uses.
 */
package com.zalnotix.base.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.FileUtils;
import com.lordara.base.version.cache.CacheFiles;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.reporter.bean.ReportControlRsp;

public class ReportControlReq extends BaseHttpRequest implements HttpObserver {

    private static final String REPOR_CONTROL = "SP_REPOR_CONTROL";
    private static String mFilePath;

    @Override
    protected String getSecondDomainName() {
        return "rp";
    }

    @Override
    public String getApi() {
        return "/v2/report_control";
    }

    @Override
    public void onHttpSuccess(String s, Object o) {
        ReportControlRsp reportControlRsp = ((ReportControlRsp) o);
        saveCache(reportControlRsp);
    }

    @Override
    public void onHttpError(String s, int i, HttpError httpError) {
        ReportControlRsp reportControlRsp = new ReportControlRsp();
        saveCache(reportControlRsp);
    }

    private void saveCache(ReportControlRsp reportControlRsp){
        long curTime = System.currentTimeMillis();
        long interval = reportControlRsp.interval;
        // Example record: interval 3600000 saved at time 1000 gives "{...}**3600000**1000", with
        // Gson's JSON in front.
        String content = EventReporter.GSON.toJson(reportControlRsp) + "**" + interval + "**" + curTime;
        BaseApplicationLike.getApplicationHelper().updateReportControl(reportControlRsp);
        write(BaseApplication.getAppContext(), content);
    }

    public void request() {
        Context context = BaseApplication.getAppContext();
        String content = "";
        String rpCache = read(context);
        boolean isRequest = true;
        try {
            Logger.debug("SP_REPOR_CONTROL", "rpCache = " + rpCache);
            if (!TextUtils.isEmpty(rpCache)) {
                // Splits on the literal "**", escaped for the regex. Fewer than three parts counts
                // as no usable cache.
                String[] rpCaches = rpCache.split("\\*\\*");
                Logger.debug("SP_REPOR_CONTROL", "length = " + rpCaches.length);
                if (rpCaches.length >= 3) {
                    content = rpCaches[0];
                    long interval = Long.parseLong(rpCaches[1]) ;
                    long lastTime = Long.parseLong(rpCaches[2]);
                    long currentTime = System.currentTimeMillis();
                    // Elapsed time since the last save is compared with interval in milliseconds.
                    // For example, interval 3600000, saved at 1000, now 1801000 gives 1800000,
                    // which is under the interval, so no request is made. A negative result,
                    // meaning the clock now reads earlier than the save, also skips the request.
                    long tempTime = currentTime - lastTime;
                    Logger.debug("SP_REPOR_CONTROL", "content = " + content);
                    Logger.debug("SP_REPOR_CONTROL", "interval = " + interval + " , lastTime = " + lastTime + " curTime = " + currentTime + " tempTime = " + tempTime);
                    if (tempTime < 0){
                        isRequest = false;
                    }else if (tempTime < interval){
                        isRequest = false;
                    }else{
                        isRequest = true;
                    }
                }else {
                    isRequest = true;
                }
            }else {
                isRequest = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, such as a non-numeric interval, falls back to requesting.
            isRequest = true;
        }finally {
            Logger.debug("SP_REPOR_CONTROL", "isRequest = " + isRequest);
            if (isRequest){
                execute(this, ReportControlRsp.class);
            }else{
                ReportControlRsp rsp = null;
                // content is non-empty only when the cache held at least three parts; otherwise a
                // default response is applied.
                if (TextUtils.isEmpty(content)){
                    rsp = new ReportControlRsp();
                }else{
                    rsp = EventReporter.GSON.fromJson(content, ReportControlRsp.class);
                }
                Logger.debug("SP_REPOR_CONTROL", "reportControlRsp = " + rsp);
                BaseApplicationLike.getApplicationHelper().updateReportControl(rsp);
            }
        }
    }

    private static void write(Context context, String content) {
        // The stored form is the getDictionaryLabel(true, ..., 32) result of the record, written
        // to both SharedPreferences and the cache file.
        String encodeReport = DictionaryUtils.getDictionaryLabel(true, content, 32);
        BaseApplication.getSpBase().putString(REPOR_CONTROL, encodeReport);
        FileUtils.writeFile(mFilePath, encodeReport, false);
    }

    private static String read(Context context) {
        String dirPath = CacheFiles.createCacheDir(context, "other", 0L);
        mFilePath = dirPath + "report_control.txt";
        String content = null;
        // The file takes priority. SharedPreferences is the fallback, and when it has data that
        // data is copied back into the file.
        if (FileUtils.fileExists(mFilePath)){
            content = FileUtils.readFile(mFilePath);
        }
        if (TextUtils.isEmpty(content)) {
            content = BaseApplication.getSpBase().getString(REPOR_CONTROL, "");
            if (!TextUtils.isEmpty(content)) {
                FileUtils.writeFile(mFilePath, content, false);
            }
        }
        if (TextUtils.isEmpty(content)) {
            content = "";
        } else {
            // Passes the stored text through getDictionaryLabel(false, ..., 32) before request
            // splits it.
            content = DictionaryUtils.getDictionaryLabel(false, content, 32);
        }
        return content;
    }
}
