/*
 * Report payload that describes the app and device: the Session account, app version, Ethernet and
 * Wi-Fi MAC addresses, device model and Android release string. The no-argument constructor
 * captures all six once, and they are exposed only through getters. toString prints the six
 * values, and actionId returns 1.
 */
package com.gartera.bean.report;

import android.os.Build;

import com.gartera.Session;
import com.gartera.util2.DeviceInfo;

/**
 * Description: 启动 APK 数据信息
 */
public class UdpTvOpen extends BaseUdpReport {

    private String userId;
    private String apkVersion;

    private String ethMac;
    private String wifiMac;
    private String model;
    private String modelVersion;

    public UdpTvOpen() {
        this.userId = Session.getInstance().getAccount();
        // Concatenating with "" turns whatever getAppVersion returns into a String, whatever its
        // type.
        this.apkVersion = "" + DeviceInfo.getInstance().getAppVersion();
        this.ethMac = DeviceInfo.getInstance().getEthMac();
        this.wifiMac = DeviceInfo.getInstance().getWifiMac();
        this.model = DeviceInfo.getInstance().getModel();
        // This value comes from Build.VERSION.RELEASE, the platform's user-visible OS version
        // string, and not from DeviceInfo like the other device fields.
        this.modelVersion = Build.VERSION.RELEASE;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getEthMac() {
        return ethMac;
    }

    public String getModel() {
        return model;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "Ox01{" +
                "apkVersion='" + apkVersion + '\'' +
                ", userId='" + userId + '\'' +
                ", ethMac='" + ethMac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                ", model='" + model + '\'' +
                ", modelVersion='" + modelVersion + '\'' +
                '}';
    }

    @Override
    public int actionId() {
        return 1;
    }
}
