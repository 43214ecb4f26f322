/*
 * Reads typed values from the calling app's manifest meta-data and returns a caller-supplied
 * default when a key is absent or its value has a different class. getMetaDataInt and
 * getMetaDataString are typed front ends to getMetaData, which fetches the raw value through
 * readMetaData; both lock on the context. decodeChars is a separate helper that builds a string
 * from two int arrays.
 */
package com.lordara.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {
    private static final int[] keyTable = new int[]{25560, 61620, 6364, 15045, 17787, 15236, 34349, 4717, 44224, 18933,
            57407, 4315, 35256, 1675, 10812, 13276};

    public static int[] getKeyTable() {
        return keyTable;
    }

    /**
     * Returns null when the package lookup fails or the app has no meta-data bundle.
     */
    private static Object readMetaData(Context context, String name) {
        synchronized (context) {
            Object value = null;
            try {
                ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
                if (appInfo != null && appInfo.metaData != null) {
                    value = appInfo.metaData.get(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return value;
        }
    }

    public static Integer getMetaDataInt(Context context, String name, Integer defaultValue) {
        return getMetaData(context, name, defaultValue);
    }

    public static String getMetaDataString(Context context, String name, String defaultValue) {
        return getMetaData(context, name, defaultValue);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getMetaData(Context context, String name, T defaultValue) {
        synchronized (context) {
            if (defaultValue == null) {
                throw new NullPointerException("default value cannot be null!");
            }

            Object value = readMetaData(context, name);
            if (value != null && value.getClass().getName().equals(defaultValue.getClass().getName())) {
                return (T) value;
            }

            return defaultValue;
        }
    }

    /**
     * Each character is codes[i] / mul[i] using integer division, e.g. 130 / 2 = 65 gives 'A'; mul
     * needs at least as many entries as codes, and a zero entry throws ArithmeticException.
     */
    public static String decodeChars(int[] mul, int[] codes) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < codes.length) {
            builder.append((char) (codes[i] / mul[i]));
            i++;
        }
        return builder.toString();
    }
}
