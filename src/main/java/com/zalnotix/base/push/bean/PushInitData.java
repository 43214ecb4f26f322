/*
 * Gathers device and app identifiers into a Parcelable record for starting push, with the push id
 * taken from PushConfig.pushId. The Context constructor fills every field from helper utilities
 * and rejects a non-positive id. The Parcel constructor and writeToParcel mirror each other field
 * for field, so the object arrives intact on the other side of a parcel.
 */
package com.zalnotix.base.push.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordara.base.app.UuidStore;
import com.lordara.base.device.SnHelper;
import com.lordara.base.utils.DeviceIdInfo;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.zalnotix.base.push.core.config.PushConfig;

public class PushInitData implements Parcelable {

    public int id;
    private String model; //型号
    private String vendorID; //厂商id
    private String sn;
    private String mac;
    private String wifiMac;
    private String softVersion;
    private String buildVersion;
    private String uuid;
    /**
     * Defaults to 1, and the Context constructor never changes it, so only a parcel can carry a
     * different value.
     */
    private int replySingle = 1; //是否需要单独响应push

    /**
     * Reads every identifier through the application context. PushConfig.pushId must already hold
     * a positive value, otherwise construction fails with a NullPointerException.
     */
    public PushInitData(Context context){
        Context appContext = context.getApplicationContext();
        model = DeviceIdInfo.getModel();
        vendorID = DeviceIdInfo.getVendorId(appContext);
        mac = NetInfoUtils.getMacAddress(appContext);
        wifiMac = NetInfoUtils.getWlanMacAddress(appContext);
        // Stores the numeric version code as text, so code 57 becomes "57".
        softVersion = "" + PackageUtils.getCurrentVersionCode(appContext);
        buildVersion = DeviceIdInfo.getBuildVersion();
        uuid = UuidStore.getUuid(appContext);
        sn = SnHelper.getSn(appContext);
        this.id = PushConfig.pushId;
        if (id <= 0) {
            throw new NullPointerException("Push_ID must greater than 0，if you use push service!");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, then eight strings, then
     * replySingle. Adding or reordering a field needs the same change in both methods.
     */
    protected PushInitData(Parcel in) {
        id = in.readInt();
        model = in.readString();
        vendorID = in.readString();
        sn = in.readString();
        mac = in.readString();
        wifiMac = in.readString();
        softVersion = in.readString();
        buildVersion = in.readString();
        uuid = in.readString();
        replySingle = in.readInt();
    }

    @Override
    public String toString() {
        return "PushInitData{" +
                "id=" + id +
                ", model='" + model + '\'' +
                ", vendorID='" + vendorID + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                ", softVersion='" + softVersion + '\'' +
                ", buildVersion='" + buildVersion + '\'' +
                ", uuid='" + uuid + '\'' +
                ", replySingle=" + replySingle +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(model);
        dest.writeString(vendorID);
        dest.writeString(sn);
        dest.writeString(mac);
        dest.writeString(wifiMac);
        dest.writeString(softVersion);
        dest.writeString(buildVersion);
        dest.writeString(uuid);
        dest.writeInt(replySingle);
    }

    /**
     * Android's parcel machinery uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PushInitData> CREATOR = new Creator<PushInitData>() {
        @Override
        public PushInitData createFromParcel(Parcel in) {
            return new PushInitData(in);
        }

        @Override
        public PushInitData[] newArray(int size) {
            return new PushInitData[size];
        }
    };
}
