/*
 * Supplies the app-specific answers the base application helper asks for: the HTTP request
 * builder, the start event id, the reporting switches and the update-server settings. Activities
 * added through the static registerActivity list are returned as the report-page blacklist.
 * Classes therefore need to be registered before the helper reads that list.
 */
package com.gartera;

import com.lordara.base.app.ApplicationHelper;
import com.lordara.base.version.UpdateRequest;
import com.gartera.common.R;
import com.gartera.config.HttpConfig;
import com.gartera.util.prefs.UpdatePrefs;
import com.zalnotix.base.http.request.presenter.RequestBuilder;
import com.zalnotix.base.reporter.bean.ActionReportPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationConfig extends ApplicationHelper {

    /**
     * Static and shared by every instance; registerActivity keeps it free of duplicates.
     */
    private static final List<Class> activityClasses = new ArrayList<>();

    @Override
    protected RequestBuilder createRequestBuilder() {
        return HttpConfig.getInstance().initHost("ApplicationHelper");
    }

    @Override
    protected int getDefaultStartEventId() {
        return 1;
    }

    @Override
    public boolean isReportEnabled() {
        return false;
    }

    @Override
    public ActionReportPage createReportPage() {

        HashMap<String, Object> extra = new HashMap<>();
        return new ActionReportPage(extra);
    }

    @Override
    public boolean isUpdateEnabled() {
        return true;
    }

    @Override
    public UpdateRequest.DomainConfig createUpdateBuilder() {
        // The cached update host is read from preferences, with an empty string when nothing is
        // stored. The second domain name and the API path come from string resources.
        UpdatePrefs updatePrefs = new UpdatePrefs(getContext());
        String domain = updatePrefs.getStringOr("update_host_cache", "");
        return new UpdateRequest.DomainConfig()
                .setDomainName(domain)
                .setSecondDomainName(GarteraApplication.getInstance().getString(R.string.update_second_domain_name))
                .setApi(GarteraApplication.getInstance().getString(R.string.update_api))
                .setHttps(false);
    }

    @Override
    protected Class[] getReportPageBlacklist() {
        // Copies into a fresh array, so callers get a snapshot and not the live list.
        Class[] classes = new Class[activityClasses.size()];
        activityClasses.toArray(classes);
        return classes;
    }

    public static void registerActivity(Class classz) {
        // contains uses equals, so registering the same class twice still leaves one entry.
        if (!activityClasses.contains(classz)) {
            activityClasses.add(classz);
        }
    }
}
