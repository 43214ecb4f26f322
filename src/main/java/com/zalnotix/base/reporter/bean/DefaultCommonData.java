/*
 * Collects device and app parameters that are sent with every event: model, device, OS release,
 * version code, package and channel. After these it adds either the phone IMEI or the box
 * identifiers (chip id, vendor id and both MAC addresses), depending on EventReporter's platform
 * flag. The second constructor also records a hot-patch version when one is given.
 */
package com.zalnotix.base.reporter.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lordara.base.bean.BoxIDInfo;
import com.lordara.base.utils.DeviceIdInfo;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.zalnotix.base.reporter.EventReporter;

import java.util.HashMap;

public class DefaultCommonData {

    /**
     * Plain HashMap, so null values returned by the device helpers are kept as they are.
     */
    public final HashMap<String, Object> data;

    public DefaultCommonData(Context context) {
        data = new HashMap<>(2);
        data.put("model", DeviceIdInfo.getModel());
        data.put("device", DeviceIdInfo.getDevice());
        //是否是运行在yunos系统
        data.put("yunos", DeviceIdInfo.isYunos() ? "是" : "否");
        data.put("sdk", Build.VERSION.RELEASE);

        String pkg = context.getPackageName();
        data.put("version", String.valueOf(PackageUtils.getVersionCode(context, pkg)));
        data.put("pkg", pkg);
        //渠道号
        data.put("channel", BoxIDInfo.newInstance(context).channel);
        // IMEI and box identifiers never appear together: the mobile branch adds only "imei", and
        // only when it is non-empty, while the other branch always adds the four box keys.
        if (EventReporter.getInstance().isMobilePlatform()) {
            //手机Imei串号获取
            if (!TextUtils.isEmpty(EventReporter.getInstance().getImei())) {
                data.put("imei", EventReporter.getInstance().getImei());
            }
        } else {
            //芯片编码
            data.put("chipid", DeviceIdInfo.getChipId(context));
            //Vendor id
            data.put("vendorid", DeviceIdInfo.getVendorId(context));
            //mac地址
            data.put("mac", NetInfoUtils.getMacAddress(context));
            //wifi模块的mac地址
            data.put("wifimac", NetInfoUtils.getWlanMacAddress(context));
        }
    }

    /**
     * An empty or null version leaves "hotpatch_version" absent rather than set to an empty value.
     */
    public DefaultCommonData(Context context, String version) {
        this(context);
        if (!TextUtils.isEmpty(version)) {
            data.put("hotpatch_version", version);
        }
    }
}
