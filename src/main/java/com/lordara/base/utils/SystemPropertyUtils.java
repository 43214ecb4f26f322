/*
 * Reads Android system properties by reflection on android.os.SystemProperties, which is not part
 * of the public SDK. Both typed readers fall back to the caller's default after printing any
 * reflection or invocation error, and getSystemProperty uses "" as the default.
 */
package com.lordara.base.utils;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
    private static final int[] keyTable = new int[]{224, 750, 300, 279, 210, 563, 328, 47, 823, 66, 106, 637, 263, 585,
            693, 196};

    public static int[] getKeyTable() {
        return keyTable;
    }

    public static String getSystemProperty(String key) {
        return getSystemPropertyOrDefault(key, "");
    }

    public static String getSystemPropertyOrDefault(String key, String defalut) {
        String ret = defalut;

        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            get.setAccessible(true);
            // The static method ignores the clz receiver passed to invoke; a key that is not set
            // returns the supplied default.
            ret = (String) get.invoke(clz, key, defalut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean getSystemBooleanProperty(String key, boolean defalut) {
        boolean ret = defalut;

        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("getBoolean", String.class, boolean.class);
            get.setAccessible(true);
            // The Boolean result is unboxed by the cast; a property set to an unparsable value
            // also yields the default.
            ret = (boolean) get.invoke(clz, key, defalut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
