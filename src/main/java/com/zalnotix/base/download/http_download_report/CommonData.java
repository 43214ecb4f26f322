/*
 * Captures, once at construction, the app and device identity fields sent as the common block of
 * HTTP download reports: package name, version code, UUID, P2P version, model, vendor and chip
 * ids, serial number and both MAC addresses. The class is abstract and its constructor
 * package-private, so only subclasses in this package create instances; Gson writes the fields
 * under their own names.
 */
package com.zalnotix.base.download.http_download_report;

import android.content.Context;
import android.text.TextUtils;

import com.lordara.base.app.UuidStore;
import com.lordara.base.device.SnHelper;
import com.lordara.base.utils.DeviceIdInfo;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.zalnotix.base.download.DownloadManager;

import java.io.Serializable;

public abstract class CommonData implements Serializable {
    String packagename;  // 产品包名
    int version;           // App版本
    String uuid;
    int p2pversion;       // P2P版本
    String hotpatch_version; // 热补丁版本
    String model;          // 产品型号标识
    String vendorid;        // 厂商标识
    String chipid;         // 芯片标识
    String sn;             //SN号
    String ethmac;   //有线Mac地址
    String wifimac;  //无线Mac地址

    CommonData(Context context, int p2pVersion) {
        this.packagename = context.getPackageName();
        this.version = PackageUtils.getCurrentVersionCode(context);
        this.uuid = UuidStore.getUuid(context);
        this.p2pversion = p2pVersion;
        this.model = DeviceIdInfo.getModel();
        this.vendorid = DeviceIdInfo.getVendorId(context);
        this.chipid = DeviceIdInfo.getChipId(context);
        this.sn = SnHelper.getSn(context);
        this.ethmac = NetInfoUtils.getMacAddress(context);
        this.wifimac = NetInfoUtils.getWlanMacAddress(context);
        String hotpatch = DownloadManager.getDownloadDir();
        // Uses the value from DownloadManager.getDownloadDir() when it is non-empty; otherwise it
        // uses the version code as a string, so 42 becomes "42".
        this.hotpatch_version = TextUtils.isEmpty(hotpatch) ? String.valueOf(PackageUtils.getCurrentVersionCode(context)) : hotpatch;
    }
}
