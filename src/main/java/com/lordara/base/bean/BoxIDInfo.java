/*
 * Collects device and app identity values into a serializable snapshot. The first construction, or
 * any construction while the cached UUID is still empty, reads model, vendor id, version code,
 * build version, UUID, channel, package name and the YunOS flag into static fields, and later
 * constructions reuse them. The wired and Wi-Fi MAC addresses are re-read on every construction.
 * The SN is fetched fresh each time and not cached. Callers go through the synchronized factory,
 * which keeps two threads from filling the static cache at once.
 */
package com.lordara.base.bean;

import android.content.Context;
import android.support.annotation.Keep;

import com.lordara.base.app.UuidStore;
import com.lordara.base.device.SnHelper;
import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.DeviceIdInfo;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.RomUtils;
import com.lordara.base.utils.StringUtils;

import java.io.Serializable;

/**
 * 设备标识信息，只需读取一次的机器信息缓存在静态字段中
 */
@Keep
public class BoxIDInfo implements Serializable {
    private static volatile String sModel;// 机器型号
    private static volatile String sVendorId;
    private static volatile String sSoftVersion;// 软件版本
    private static volatile String sBuildVersion;// build version
    private static volatile String sUuid;// UUID
    private static volatile String sChannel;// 渠道号
    private static volatile String sPkgName;// 包名
    private static volatile String sMac;// 网络mac
    private static volatile String sWifiMac;// wifi mac
    private static volatile String sYunos;// 是否是云OS
    private static volatile String sImei;// imei

    // 机器型号
    public String model;
    public String vendorID;
    public String sn; // sn序列号
    public String mac; // 网络mac
    public String wifiMac; // wifi mac
    // 软件版本
    public String softVersion;
    public String buildVersion;
    public String uuid;
    public String channel; // 渠道号
    public String pkgName; // 包名
    public String yunos; // 是否是云OS
    public String imei; // imei

    private BoxIDInfo(Context context) {
        // The UUID doubles as the cache marker: if UuidStore returns an empty value, all eight
        // cached fields are read again on the next construction.
        if (StringUtils.isEmpty(sUuid)) {
            sModel = DeviceIdInfo.getModel();
            sVendorId = DeviceIdInfo.getVendorId(context);
            // The version code is turned into a string by appending an empty string.
            sSoftVersion = PackageUtils.getCurrentVersionCode(context) + "";
            sBuildVersion = DeviceIdInfo.getBuildVersion();
            sUuid = UuidStore.getUuid(context);
            sChannel = AppUtils.getChannel(context);
            sPkgName = context.getPackageName();
            // Stored as the Chinese words for yes/no rather than as a boolean.
            sYunos = RomUtils.isYunosDevice() ? "是" : "否";
        }
        // Read outside the guard so each snapshot holds the current addresses, which can change
        // with the active network.
        sMac = NetInfoUtils.getMacAddress(context);
        sWifiMac = NetInfoUtils.getWlanMacAddress(context);

        model = sModel;
        vendorID = sVendorId;
        mac = sMac;
        wifiMac = sWifiMac;
        softVersion = sSoftVersion;
        buildVersion = sBuildVersion;
        uuid = sUuid;
        channel = sChannel;
        pkgName = sPkgName;
        yunos = sYunos;
        imei = sImei;
        sn = StringUtils.ensureNonNull(SnHelper.getSn(context));
    }

    /**
     * 加锁创建，避免多线程同时初始化静态缓存
     */
    public static synchronized BoxIDInfo newInstance(Context context) {
        // Locks on the class, so the check-and-fill of the static cache in the constructor cannot
        // interleave between callers.
        return new BoxIDInfo(context);
    }

    @Override
    public String toString() {
        return "BoxIDInfo{" +
                "model='" + model + '\'' +
                ", vendorID='" + vendorID + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                ", softVersion='" + softVersion + '\'' +
                ", buildVersion='" + buildVersion + '\'' +
                ", uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", yunos='" + yunos + '\'' +
                ", imei='" + imei + '\'' +
                '}';
    }
}
