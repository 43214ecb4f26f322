/*
 * Collects the app version code, serial number, OS name and chip id into a private map. Calling
 * fillDeviceInfo again overwrites the same four keys.
 */
package com.gartera.report;

import com.gartera.config.SystemConfig;
import com.gartera.util2.DeviceInfo;
import com.gartera.util2.PpCoreManager;

import java.util.HashMap;

public class DeviceInfoReport {
    private HashMap<String, Object> params = new HashMap<>();

    public void fillDeviceInfo() {
        params.put("version", SystemConfig.getInstance().getNowVersionCode());
        params.put("sn", PpCoreManager.getSn());
        params.put("OS", DeviceInfo.getInstance().getOsName());
        params.put("chipid", DeviceInfo.getInstance().getChipId());
    }
}
