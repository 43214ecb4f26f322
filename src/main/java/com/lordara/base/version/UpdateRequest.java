/*
 * HTTP request that asks the update server whether a newer app version exists and relays the
 * answer over IPC to a CheckResultListener. The endpoint comes from a DomainConfig fetched from
 * the application helper at construction, and the request body is the given AppInfo. On success
 * the reply, parsed as AppVInfo, is reported, its version code is stored and broadcast, and the
 * info is passed to the callback. On failure, NO UPDATE is broadcast and the error code is
 * forwarded. The callback must not be null, because start and both handlers call it without a
 * check.
 */
package com.lordara.base.version;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.listener2.CheckResultListener;
import com.lordara.base.version.bean.AppInfo;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.cache.VersionStore;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.ReceiveUpdate;
import com.lordara.base.version.widget.UpdateActions;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.stream.RequestConfig;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.p2p.P2PParams;

public final class UpdateRequest extends BaseHttpRequest {

    /**
     * Mutable endpoint settings with chainable setters; the request's getApi, getDomainName,
     * getSecondDomainName and isHttps overrides read them through the getters ending in 2.
     */
    public static class DomainConfig {
        private boolean https;
        private String api;
        private String domainName;
        private String secondDomainName;

        public String getApi2() {
            return api;
        }

        public String getDomainName2() {
            return domainName;
        }

        public String getSecondDomainName2() {
            return secondDomainName;
        }

        public boolean isHttps2() {
            return https;
        }

        public DomainConfig setApi(String api) {
            this.api = api;
            return this;
        }

        public DomainConfig setDomainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        public DomainConfig setSecondDomainName(String secondDomainName) {
            this.secondDomainName = secondDomainName;
            return this;
        }

        public DomainConfig setHttps(boolean https) {
            this.https = https;
            return this;
        }
    }

    private CheckResultListener callback;
    private HttpObserver httpCallback;
    private Context context;
    private UpdateRequest.DomainConfig config;

    UpdateRequest(Context context, AppInfo appInfo, CheckResultListener callback) {
        this.context = context;
        this.callback = callback;
        // The helper must return a non-null config, because each endpoint override dereferences it
        // without a check.
        config = BaseApplication.getApplicationHelper().getUpdateConfig();
        httpCallback = new HttpObserver() {
            @Override
            public void onHttpSuccess(String tag, Object obj) {
                // Records the success status first; a null body then ends the call silently, with
                // no callback at all.
                RequestConfig.setAppCode(200);
                if (obj != null) {
                    // The cast holds because start passes AppVInfo.class to execute.
                    AppVInfo appVInfo = (AppVInfo)obj;
                    Logger.info("VManager", appVInfo.toJson());
                    // A missing p2p block is replaced with default P2PParams, so code that reads
                    // appVInfo.p2p gets an object rather than null.
                    appVInfo.p2p = appVInfo.p2p == null ? new P2PParams() : appVInfo.p2p;
                    int curVersion = PackageUtils.getCurrentVersionCode(UpdateRequest.this.context);
                    int newVersion = appVInfo.versionCode;
                    ReceiveUpdate receiveUpdate = new ReceiveUpdate(EventReporter.GSON.toJson(appVInfo));
                    VersionReporter.getInstance().report(UpdateRequest.this.context, receiveUpdate, curVersion, newVersion);
                    // The new version code is saved and broadcast as a decimal string, so 42
                    // becomes "42", before the callback is told.
                    VersionStore.saveVersionCode(UpdateRequest.this.context, newVersion);
                    broadcastVersion(appVInfo.versionCode + "");
                    try {
                        UpdateRequest.this.callback.onUpdateFinished(appVInfo);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpError(String tag, int code, HttpError httpErrorInfo) {
                // Stores the failing HTTP code; the broadcast uses the fixed text NO UPDATE
                // instead of a version.
                RequestConfig.setAppCode(code);
                Logger.error("VManager", "update fail \n code = " + code + ", error = " + httpErrorInfo);
                broadcastVersion("NO UPDATE");
                try {
                    UpdateRequest.this.callback.onError(code);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                } finally {
                    if (BaseApplicationLike.getApplicationHelper().shouldKillAfterUpdateCheck()) {
                        VersionManager.getInstance().killNonMainProcesses();
                    }
                }
            }
        };
        setParamObject(appInfo);
    }

    /**
     * The callback is told onNoUpdate before the request is sent, so it sees that call first and
     * may later get onUpdateFinished or onError.
     */
    public void start() {
        try {
            callback.onNoUpdate();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        execute(httpCallback, AppVInfo.class);
    }

    @Override
    public String getApi() {
        return config.getApi2();
    }

    @Override
    protected String getSecondDomainName() {
        return config.getSecondDomainName2();
    }

    @Override
    protected String getDomainName() {
        return config.getDomainName2();
    }

    @Override
    public boolean isHttps() {
        return config.isHttps2();
    }

    /**
     * Version intents go only to this app's package and carry the result under the extra key
     * version.
     */
    private void broadcastVersion(String result) {
        Intent intent = new Intent(UpdateActions.VERSION_ACTION);
        intent.putExtra("version", result);
        intent.setPackage(context.getPackageName());
        this.context.sendBroadcast(intent);
    }
}
