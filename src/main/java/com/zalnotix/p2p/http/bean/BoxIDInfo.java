/*
 * Device identity snapshot that P2PParamsRequest encodes into its "i" query parameter. The first
 * construction reads the hardware and package values into a static volatile cache. Every instance
 * then copies them into its public fields; only the serial number is read fresh each time. The
 * constructor is private and reached only through the synchronized newInstance, so the cache is
 * filled by one thread at a time.
 */
package com.zalnotix.p2p.http.bean;

import android.content.Context;

import com.lordara.base.app.UuidStore;
import com.lordara.base.device.SnHelper;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.StringUtils;
import com.zalnotix.p2p.util.HwInfoUtils;

public class BoxIDInfo {

    //机型
    public String model;
    public String vendorID;
    //SN号
    public String sn;
    public String mac;
    public String wifiMac;
    //软件版本号
    public String softVersion;
    public String buildVersion;
    public String uuid;

    /**
     * Cache shared by all instances; an empty sUuid marks it as not yet filled.
     */
    private static volatile String sModel;
    private static volatile String sVendorId;
    private static volatile String sMac;
    private static volatile String sWifiMac;
    private static volatile String sSoftVersion;
    private static volatile String sBuildVersion;
    private static volatile String sUuid;

    private BoxIDInfo(Context context) {
        // If UuidStore returns an empty uuid, the check passes again and every construction
        // re-reads all values.
        if (StringUtils.isEmpty(sUuid)) {
            sModel = HwInfoUtils.getModel();
            sVendorId = HwInfoUtils.getVendorId(context);
            sMac = NetInfoUtils.getMacAddress(context);
            sWifiMac = NetInfoUtils.getWlanMacAddress(context);
            // The version code becomes a string by concatenation with "".
            sSoftVersion = "" + PackageUtils.getCurrentVersionCode(context);
            sBuildVersion = HwInfoUtils.getVersion();
            sUuid = UuidStore.getUuid(context);
        }

        model = sModel;
        vendorID = sVendorId;
        mac = sMac;
        wifiMac = sWifiMac;
        softVersion = sSoftVersion;
        buildVersion = sBuildVersion;
        uuid = sUuid;

        // Read on every construction and not cached, unlike the other fields.
        sn = StringUtils.trimToEmpty(SnHelper.getSn(context));
    }

    /**
     * Synchronized on the class, so concurrent callers cannot fill the static cache at the same
     * time.
     */
    public static synchronized BoxIDInfo newInstance(Context context) {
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
                '}';
    }
}
