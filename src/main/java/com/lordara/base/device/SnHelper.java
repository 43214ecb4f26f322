/*
 * Resolves a device serial number. It first uses an override from setSnOverride, then a cached
 * value, and otherwise queries a content provider whose authority depends on an OS name read from
 * a system property. Only a non-empty queried result is cached, so an empty answer is queried
 * again on the next call. The same OS name also selects the activation action string.
 */
package com.lordara.base.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.StringUtils;
import com.lordara.base.utils.SystemPropertyUtils;

/**
 * SN helper
 */
public class SnHelper {

    /**
     * When non-null, getSn returns this value at once, ahead of the cache and the provider, even
     * if it is an empty string.
     */
    private static String snOverride;

    public static void setSnOverride(String sn) {
        snOverride = sn;
    }

    private static String cachedSn;
    private static String requiredPackage;
    private static String providerAuthority;
    /**
     * Read once at class load; an empty property value is replaced by "yunos" in the static block
     * below.
     */
    private static String osName =  SystemPropertyUtils.getSystemPropertyOrDefault("ro.linkin.os", "");
    static {
        if(StringUtils.isEmpty(osName)){
            osName = "yunos";
        }
    }

    public static String getSn(Context context) {
        if (snOverride != null) {
            return snOverride;
        }

        if (cachedSn != null) {
            return cachedSn;
        }

        // Returns "" without touching the cache, so a later call can still query the provider.
        if (requiredPackage != null && !PackageUtils.isPackageExists(context, requiredPackage)) {
            return "";
        }

        String whichAuthority;
        // An explicit authority wins; otherwise only the "livetv" OS name picks the livetv
        // provider, and any other name, including the "yunos" fallback, picks the default one.
        if (providerAuthority != null) {
            whichAuthority = providerAuthority;
        } else if("livetv".equals(osName)){
            whichAuthority = "com.livetv.provider.SnContentProvider";
        }else {
            whichAuthority = "com.lordara.provider.SnContentProvider";
        }

        String sn = querySnFromProvider(context, whichAuthority);
        if (!TextUtils.isEmpty(sn)) {
            cachedSn = sn;
        }
        return sn;
    }

    private static String querySnFromProvider(Context context, String authority) {
        try {
            final Uri CONTENT_URI = Uri.parse("content://" + authority + "/sn");
            Cursor dbCur = context.getContentResolver().query(CONTENT_URI, null, null, null, null);

            if (dbCur != null) {
                if (dbCur.moveToFirst()) {
                    do {
                        String sn = dbCur.getString(dbCur.getColumnIndex("_sncode"));
                        if (!StringUtils.isEmpty(sn)) {
                            // Closed here because the close after the loop is skipped on this
                            // early return.
                            dbCur.close();
                            return sn;
                        }
                    } while (dbCur.moveToNext());
                }
                dbCur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getActivationAction(){
        return "livetv".equals(osName) ? "com.livetv.action.ACTIVATION" : "com.lordara.action.ACTIVATION";
    }
}
