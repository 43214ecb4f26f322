/*
 * Classifies the running firmware from system properties read through SystemPropertyUtils.
 * setForcedMode overrides isLiveTvOs: 1 forces true, 0 forces false, and any other value,
 * including the default -1, falls back to comparing the "ro.linkin.os" property case-insensitively
 * against two names. getConfigString only forwards a fixed numeric key to StringLookup.
 */
package com.lordara.base.utils;

import android.text.TextUtils;

import com.lordara.base.lookup.StringLookup;

public class RomUtils {
    private static int forcedMode = -1;

    public static String getConfigString() {
        return StringLookup.lookupName(12288);
    }

    /**
     * True when either of two properties is non-empty; missing properties read as "".
     */
    public static boolean isYunosDevice() {
        return !TextUtils.isEmpty(
                SystemPropertyUtils.getSystemPropertyOrDefault("ro.yunos.version.sdk", ""))
                || !TextUtils.isEmpty(
                SystemPropertyUtils.getSystemPropertyOrDefault("ro.yunos.product.device", ""));
    }

    public static boolean isLiveTvOs() {
        switch (forcedMode) {
            case 1:
                return true;
            case 0:
                return false;
            default:
                // With the property absent, getOsName returns its fallback value, which matches
                // neither name, so the result is false.
                String os = getOsName();
                return "livetv".equalsIgnoreCase(os) || "Overseas_android".equalsIgnoreCase(os);
        }
    }

    public static void setForcedMode(int forcedMode) {
        RomUtils.forcedMode = forcedMode;
    }

    public static String getOsName() {
        return SystemPropertyUtils.getSystemPropertyOrDefault("ro.linkin.os", "yunos");
    }
}
