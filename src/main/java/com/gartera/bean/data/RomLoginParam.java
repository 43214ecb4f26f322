/*
 * Extends BoxInfoData with the app UUID and version code and prints itself as JSON. Both values
 * are taken in field initializers whenever an instance is created.
 */
package com.gartera.bean.data;

import com.lordara.base.app.UuidStore;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.DeviceInfo;
import com.gartera.util2.JsonUtil;

public class RomLoginParam extends BoxInfoData {

    /**
     * Calls the SdkManager and DeviceInfo singletons during construction, so they must be ready
     * before the first instance; the setters can override both values afterwards.
     */
    private String appUuid = UuidStore.getUuid(SdkManager.getInstance().getAppContext());
    private int appVersion = DeviceInfo.getInstance().getVersionCode();

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
