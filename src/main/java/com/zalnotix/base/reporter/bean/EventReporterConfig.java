/*
 * Holds the settings the event reporter is configured with: session length, page-exposure
 * parameters, hot-patch version, platform and host-filter flags, domain name, event id and the
 * encrypt-all flag. Both public constructors pass through the private one, which assigns every
 * field except eventId; the eight-argument constructor then sets eventId itself.
 */
package com.zalnotix.base.reporter.bean;

/**
 * desc   : 封装事件上报的配置信息
 */

public class EventReporterConfig {
    public boolean isTvPlatform;
    public boolean isEnableHostFilter;
    public boolean isEntryAllReporter;
    public short eventId;
    public long sessionMillis;
    public ActionReportPage actionReportPage;
    public String hotPatchVersion;
    public String domainName;

    public EventReporterConfig() {
        // Defaults: session 0 ms, an empty ActionReportPage, empty hot-patch version, TV platform
        // true, host filter off, empty domain, event id 1, encrypt-all off.
        this(0L, new ActionReportPage(null), "", true, false, "", (short) 1, false);
    }

    /**
     * @param actionReportPage    自动上报页面需要的参数
     * @param hotPatchVersion     热补丁版本号
     * @param isTvPlatform        是否是电视平台
     */
    public EventReporterConfig(long sessionMillis,
                               ActionReportPage actionReportPage,
                               String hotPatchVersion,
                               boolean isTvPlatform,
                               boolean isEnableHostFilter,
                               String domainName,
                               short eventId,
                               boolean isEntryAllReporter) {
        // eventId is the one field the private constructor does not take, so it is assigned after
        // delegation. The two constructors list their arguments in different orders, with eventId
        // placed before isEntryAllReporter here.
        this(sessionMillis, actionReportPage, hotPatchVersion, isTvPlatform, isEnableHostFilter, domainName, isEntryAllReporter);
        this.eventId = eventId;

    }

    /**
     * @param actionReportPage    自动上报页面需要的参数
     * @param hotPatchVersion     热补丁版本号
     * @param isTvPlatform        是否是电视平台
     */
    private EventReporterConfig(long sessionMillis,
                                ActionReportPage actionReportPage,
                                String hotPatchVersion,
                                boolean isTvPlatform,
                                boolean isEnableHostFilter,
                                String domainName,
                                boolean isEntryAllReporter) {
        this.sessionMillis = sessionMillis;
        this.actionReportPage = actionReportPage;
        this.hotPatchVersion = hotPatchVersion;
        this.isTvPlatform = isTvPlatform;
        this.isEnableHostFilter = isEnableHostFilter;
        this.domainName = domainName;
        this.isEntryAllReporter = isEntryAllReporter;
    }

    @Override
    public String toString() {
        // ActionReportPage has no toString of its own, so that entry prints as the default object
        // identity.
        return "EventReporterConfig{" +
                "sessionMillis=" + sessionMillis +
                ", actionReportPage=" + actionReportPage +
                ", hotPatchVersion='" + hotPatchVersion + '\'' +
                ", isTvPlatform=" + isTvPlatform +
                ", isEnableHostFilter=" + isEnableHostFilter +
                ", domainName='" + domainName + '\'' +
                ", isEntryAllReporter=" + isEntryAllReporter +
                ", eventId=" + eventId +
                '}';
    }
}
