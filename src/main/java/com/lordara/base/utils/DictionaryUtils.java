/*
 * Acts as a thin front for DictionaryTranslator. Each method turns its key input into a CipherKey
 * and passes it on with the text or label and the mobile flag. The key comes either from an int
 * type, mapped by toDictionaryType, or from a hex secret and IV pair passed through CipherKey.of.
 */
package com.lordara.base.utils;

import com.lordara.base.bean.DictionaryType;
import com.lordara.base.crypto.CipherKey;
import com.lordara.base.dictionary.DictionaryTranslator;

public class DictionaryUtils {

    public static String getDictionaryText(boolean mobile, String text) {
        return DictionaryTranslator.getText(mobile, text);
    }

    public static String getDictionaryTextByType(boolean mobile, String text, @DictionaryType.DictionaryTypeValue int type) {
        return DictionaryTranslator.getTextWithKey(mobile, text, toDictionaryType(type));
    }

    public static String getDictionaryLabel(boolean mobile, String label, @DictionaryType.DictionaryTypeValue int type) {
        return DictionaryTranslator.getLabelWithKey(mobile, label, toDictionaryType(type));
    }

    public static CipherKey toDictionaryType(@DictionaryType.DictionaryTypeValue int type) {
        CipherKey cipherKey;
        // 16 maps to forType(1) and 32 to forType(2). Every other value, such as 0 or 64, falls to
        // forType(3).
        switch (type) {
            case 16:
                cipherKey = CipherKey.forType(1);
                break;
            case 32:
                cipherKey = CipherKey.forType(2);
                break;
            default:
                cipherKey = CipherKey.forType(3);
                break;
        }
        return cipherKey;
    }

    public static String getDictionaryTextByPair(boolean mobile, String plain, String hexSecret, String hexIv) {
        return DictionaryTranslator.getTextWithKey(mobile, plain, toDictionaryPair(hexSecret, hexIv));
    }

    public static String getDictionaryLabelByPair(boolean mobile, String label, String hexSecret, String hexIv) {
        return DictionaryTranslator.getLabelWithKey(mobile, label, toDictionaryPair(hexSecret, hexIv));
    }

    public static CipherKey toDictionaryPair(String hexSecret, String hexIv) {
        // Both strings are passed through as given; any checking of them is left to CipherKey.of.
        return CipherKey.of(hexSecret, hexIv);
    }
}
