/*
 * A synchronized lazy singleton that mixes two kinds of values. init reads the first kind once:
 * app version, whether three settings packages are installed, device type codes, typefaces, the SN
 * content provider flag and the license QR URL. Callers set the second kind at runtime: the play
 * channel id, lock state, new version string and ppcore init value. Read fields keep their
 * defaults until init runs, and init logs the JSON form under TAG.
 */
package com.gartera.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.lordara.base.utils.PackageUtils;
import com.gartera.sdk.R;
import com.gartera.util2.JsonUtil;

public class SystemConfig {
    /**
     * The tag shared by the init logging of AdConfig, AuthConfig, DebugConfig and this class.
     */
    public static final String TAG = "VooConfig";

    public static final int MAX_ACCOUNT_PASSWORD_LENGTH = 8;
    public static final int MAX_LOCK_PASSWORD_LENGTH = 6;

    /**
     * Package names checked in init; only the last one is public.
     */
    private static final String SETTING_ZALNOTIX = "com.zalnotix.mos.setting";
    private static final String SETTING_GARTERA = "com.gartera.mos.setting";
    public static final String SETTING_LINKIN = "com.lordara.setting";

    private static SystemConfig instance;
    private int nowVersionCode;
    private String nowVersionName;
    private String newVersion;
    // 默认没有指定加载的位置
    private static final int DEFAULT_CHANNEL_ID = -1;
    /**
     * -1 means no channel was picked; isHaveChannelId compares against it, so setPlayChannelId(-1)
     * has the same effect as resetChannelId.
     */
    private int playChannelId = DEFAULT_CHANNEL_ID;
    private boolean isOpenLock;
    private boolean isZalnotixSettingExist = false;
    private boolean isGarteraSettingExist = false;
    private boolean isLinkinSettingExist = false;
    /**
     * Never set by init; it stays 0 until setPpcoreInit is called.
     */
    private int ppcoreInit;
    private int typeDevicesAd;
    private int typeDevicesUrl;
    private boolean isHaveSnContentProvider = false;
    private String textTypefaceDefault;
    private String textTypefaceFocus;

    private String licenseQrCodeUrl;

    private SystemConfig() {
    }

    public static synchronized SystemConfig getInstance() {
        if (instance == null) {
            instance = new SystemConfig();
        }
        return instance;
    }

    public void init(Context context) {
        Resources res = context.getResources();
        nowVersionName = PackageUtils.getCurrentVersionName(context);
        nowVersionCode = PackageUtils.getCurrentVersionCode(context);
        // Checked once per init, so a package installed or removed later is not seen until init
        // runs again.
        isZalnotixSettingExist = PackageUtils.isPackageInstalled(context, SETTING_ZALNOTIX);
        isGarteraSettingExist = PackageUtils.isPackageInstalled(context, SETTING_GARTERA);
        isLinkinSettingExist = PackageUtils.isPackageInstalled(context, SETTING_LINKIN);
        // Same Resources object as res, reached through the context again.
        typeDevicesUrl = context.getResources().getInteger(R.integer.type_devices_url);
        typeDevicesAd = res.getInteger(R.integer.type_devices_ad);
        textTypefaceDefault = context.getResources().getString(R.string.text_typeface_default);
        textTypefaceFocus = context.getResources().getString(R.string.text_typeface_focus);
        isHaveSnContentProvider = res.getBoolean(R.bool.have_sn_content_provider);
        licenseQrCodeUrl = res.getString(R.string.license_qr_code_url);
        Log.v(TAG, toString());
    }

    public boolean isHaveSnContentProvider() {
        return isHaveSnContentProvider;
    }

    public int getTypeDevicesAd() {
        return typeDevicesAd;
    }

    public String getTextTypefaceDefault() {
        return textTypefaceDefault;
    }

    public String getTextTypefaceFocus() {
        return textTypefaceFocus;
    }

    public int getTypeDevicesUrl() {
        return typeDevicesUrl;
    }

    public int getPpcoreInit() {
        return ppcoreInit;
    }

    public void setPpcoreInit(int ppcoreInit) {
        this.ppcoreInit = ppcoreInit;
    }

    public String getNowVersionName() {
        return nowVersionName;
    }

    public int getNowVersionCode() {
        return nowVersionCode;
    }

    public void resetChannelId() {
        playChannelId = DEFAULT_CHANNEL_ID;
    }

    public boolean isHaveChannelId() {
        // For example, after setPlayChannelId(5) this returns true, and after resetChannelId it
        // returns false.
        return playChannelId != DEFAULT_CHANNEL_ID;
    }

    public int getPlayChannelId() {
        return playChannelId;
    }

    public void setPlayChannelId(int playChannelId) {
        this.playChannelId = playChannelId;
    }

    public boolean isOpenLock() {
        return isOpenLock;
    }

    public void setOpenLock(boolean openLock) {
        isOpenLock = openLock;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isZalnotixSettingExist() {
        return isZalnotixSettingExist;
    }

    public boolean isGarteraSettingExist() {
        return isGarteraSettingExist;
    }

    public boolean isLinkinSettingExist() {
        return isLinkinSettingExist;
    }

    public String getLicenseQrCodeUrl() {
        return licenseQrCodeUrl;
    }

    @Override
    public String toString() {
        // Serializes every field with JsonUtil, so the log line shows both the init-read values
        // and the runtime state.
        return JsonUtil.toJson(this);
    }
}
