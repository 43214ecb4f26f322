/*
 * Keeps the process-wide server settings: the main API host, a backup host, report server and
 * port, keys, and an update host. init must run first; it picks the main host from a stored
 * replacement domain, or from the configured list at a stored index, and picks the update host the
 * same way. initHost then builds request settings from that host. ReplaceDomain steps to the next
 * host in the list on failure and saves the index so the next start uses it.
 */
package com.gartera.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.lordara.base.utils.StringUtils;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.JsonUtil;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.util.prefs.UpdatePrefs;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.presenter.RequestBuilder;

public class ServerConfig {
    public static final String VC_HOST = "entry.service.example";
    public static final String VC_HOST_KL = "p2.entry.service.example";
    public static final String VC_HOST_TEST = "test-entry.cloud.example";

    /**
     * Current main host; it is null until init runs, and is changed by init and ReplaceDomain.
     */
    private String serverUrl;
    private String offlineServer;
    private String tvReportServer = "";
    private int tvReportPort = 8080;
    private boolean isHttps = false;
    private String keyVc;
    private String replaceHostKey;
    /**
     * Index into serverArray of the current host; it is saved under replace_domain_index.
     */
    private int serverIndex = 0;
    private String[] serverArray;
    private String[] serverUpdateArray;
    private String serverUpdate;

    private ServerConfig() {
    }

    /**
     * Synchronized so that threads calling it at the same time get one shared instance.
     */
    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    private static ServerConfig instance;

    public void init(Context context) {
        Resources resources = context.getResources();
        serverArray = resources.getStringArray(R.array.server_array);
        // A stored replacement domain overrides the list; while it is set, ReplaceDomain never
        // moves to another host.
        String replaceDomain = PreferenceStore.getInstance().getString("replace_domain");
        if (!StringUtils.isBlank(replaceDomain)) {
            setServerUrl(replaceDomain, "isBlank");
        } else {
            serverIndex = PreferenceStore.getInstance().getInt("replace_domain_index");
            // A stored index past the end (for example a saved 3 with a list of 2 entries) falls
            // back to the first host.
            if (serverIndex >= serverArray.length) {
                serverIndex = 0;
            }
            setServerUrl(serverArray[serverIndex], "else");
        }
        // The offline server becomes the backup host in initHost.
        offlineServer = resources.getString(R.string.server_url_off_line);
        isHttps = resources.getBoolean(R.bool.isHttps);
        tvReportServer = resources.getString(R.string.service_tv_report);
        tvReportPort = resources.getInteger(R.integer.service_tv_report_port);
        keyVc = resources.getString(R.string.key_vc);
        replaceHostKey = resources.getString(R.string.server_replace_host_key);
        serverUpdateArray = resources.getStringArray(R.array.update_domain_name);
        UpdatePrefs updatePrefs = UpdatePrefs.getInstance();
        int position = updatePrefs.getInt("update_position");
        String host = updatePrefs.getString("update_host");
        // Update host order: a stored host first, then the configured entry at the stored position
        // if it is in range, then the first entry; an empty list with nothing stored leaves
        // serverUpdate null.
        if (!StringUtils.isEmpty(host)) {
            serverUpdate = host;
        } else if (position >= 0 && position < serverUpdateArray.length) {
            serverUpdate = serverUpdateArray[position];
        } else if (serverUpdateArray.length != 0) {
            serverUpdate = serverUpdateArray[0];
        }
        // Records the update host chosen at this start, whichever rule picked it.
        updatePrefs.putString("update_host_cache", serverUpdate);

        Log.v("VooConfig", toString());
    }

    /**
     * Each call returns a new builder with a 30-second timeout, the current host as primary and
     * the offline server as backup; the tag is used only in the log.
     */
    public RequestBuilder initHost(String tag) {
        Log.v("VooConfig", "-------------------------------" + tag + "\tinitHost--" + serverUrl);
        return new RequestBuilder()
                .setTimeout(30000)
                .setHost(serverUrl)
                .setUseKeyHost(false)
                .setBackupHost(offlineServer);
    }

    // Moves on to the next configured server when the given url is the current one,
    // unless a fixed replacement domain is stored.
    public void ReplaceDomain(String url) {
        // Calls before init return here because serverArray is still null.
        if (!StringUtils.isBlank(PreferenceStore.getInstance().getString("replace_domain"))) {
            return;
        }
        if (null == serverArray) {
            return;
        }
        // Moves only when the failed url is still the current host, so several failures from the
        // same old host advance the index once, not once per failure.
        boolean b = serverUrl.equals(url);
        Log.i("VooConfig", serverUrl + "\n" + url + "\n" + b);
        if (b) {
            serverIndex++;
            // Wraps around, e.g. with 3 hosts at index 2 the next index is 0.
            if (serverIndex >= serverArray.length) {
                serverIndex = 0;
            }
            setServerUrl(serverArray[serverIndex], "this");
            // Saved so that init starts from this host next time.
            PreferenceStore.getInstance().putInt("replace_domain_index", serverIndex);
            // Hands the new host settings to the HTTP manager so later requests use it.
            HttpManager.getInstance().request(SdkManager.getInstance().getAppContext(), initHost("this"));
        }
    }


    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl, String tag) {
        Log.v("VooConfig", "-------------------------------" + tag + "\n" + serverUrl);
        this.serverUrl = serverUrl;
    }

    public boolean isHttps() {
        return isHttps;
    }

    public String getReplaceHostKey() {
        return replaceHostKey;
    }

    public String getTvReportServer() {
        return tvReportServer;
    }

    public int getTvReportPort() {
        return tvReportPort;
    }

    public String getKeyVc() {
        return keyVc;
    }

    public String getServerUpdate() {
        return serverUpdate;
    }

    public void setServerUpdate(String serverUpdate) {
        this.serverUpdate = serverUpdate;
    }

    public String[] getServerUpdateArray() {
        return serverUpdateArray;
    }

    @Override
    public String toString() {
        // Serializes the fields as JSON; init writes this to the log.
        return JsonUtil.toJson(this);
    }
}
