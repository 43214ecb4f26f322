/*
 * Wraps the pair-keyed string transforms of DictionaryUtils into static helpers. Each public
 * method first picks a key pair: either two config strings read on every call, or caller keys
 * normalised to 16 characters. It then calls a private helper that chooses
 * getDictionaryLabelByPair or getDictionaryTextByPair and sets that call's leading boolean. Every
 * public method catches any exception and returns an empty string. encryptWith and decryptWith
 * need resetKeys to have run first, because normalizeKey indexes the keys array.
 */
package com.gartera.util2;

import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.FileObjectStore;
import com.lordara.base.utils.RomUtils;
import com.lordara.base.utils.StringUtils;

public class CbcCipherUtil {
    /**
     * Two slots for the first distinct normalised keys. The array stays null until resetKeys runs.
     */
    private static String[] keys;

    /**
     * Replaces any remembered keys with two empty slots, so normalizeKey records new keys from
     * scratch.
     */
    public static void resetKeys() {
        keys = new String[] {"", ""};
    }

    public static String encryptSimple(String text) {
        try {
            return encryptInternal(text, firstKey(), secondKey(), false);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decryptSimple(String text) {
        try {
            return decryptInternal(text, firstKey(), secondKey(), false);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Goes through encryptInternal, so getDictionaryLabelByPair receives false. encrypt below goes
     * through decryptInternal and passes true.
     */
    public static String decrypt(String text)  {
        try {
            return encryptInternal(text, firstKey(), secondKey(), true);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encrypt(String text) {
        try {
            return decryptInternal(text, firstKey(), secondKey(), true);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Read anew on every call and never cached here, so a changed config string takes effect
     * immediately.
     */
    private static String firstKey() {
        return RomUtils.getConfigString();
    }

    private static String secondKey() {
        return FileObjectStore.getConfigString();
    }

    /**
     * Both caller keys are normalised before use. This path reaches getDictionaryTextByPair with
     * true; decryptWith reaches it with false.
     */
    public static String encryptWith(String text, String key1, String key2) {
        try {
            return decryptInternal(text, normalizeKey(key1), normalizeKey(key2), false);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decryptWith(String text, String key1, String key2) {
        try {
            return encryptInternal(text, normalizeKey(key1), normalizeKey(key2), false);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The flag picks the Label call over the Text call. This helper always passes false as the
     * first argument, and decryptInternal always passes true.
     */
    private static String encryptInternal(String text, String key1, String key2, boolean withPadding) {
        if (withPadding){
            return DictionaryUtils.getDictionaryLabelByPair(false, text, key1, key2);
        }
        return DictionaryUtils.getDictionaryTextByPair(false, text, key1, key2);
    }

    private static String decryptInternal(String text, String key1, String key2, boolean withPadding) {
        if (withPadding){
            return DictionaryUtils.getDictionaryLabelByPair(true, text, key1, key2);
        }
        return DictionaryUtils.getDictionaryTextByPair(true, text, key1, key2);
    }

    /**
     * Pads or cuts the key to 16 characters and remembers the first two distinct keys.
     */
    private static String normalizeKey(String key) {
        // A short key is padded with the tail of "0123456789abcdef" from its own length on, and a
        // longer key is cut to 16 characters. For example, "abc" becomes "abc3456789abcdef". A
        // null key, or a null keys array, throws inside the try, and an empty string is returned.
        try {
            String str = key.length() < "0123456789abcdef".length()
                    ? key + "0123456789abcdef".substring(key.length(), "0123456789abcdef".length())
                    : key.substring(0, "0123456789abcdef".length());
            // A new key fills slot 0 if that slot is empty, otherwise slot 1 if that is empty.
            // Once both slots hold keys, further distinct keys are not recorded.
            if (!str.equals(keys[0]) && !str.equals(keys[1])) {
                GarteraLogger.info("CBC", "check");
                if (StringUtils.isEmpty(keys[0]) && !str.equals(keys[0])) {
                    keys[0] = str;
                } else if (StringUtils.isEmpty(keys[1])) {
                    keys[1] = str;
                }
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
