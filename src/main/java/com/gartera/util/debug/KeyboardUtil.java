/*
 * Forces the soft keyboard open for a view, fetching the input method service from SdkManager's
 * context once and reusing it.
 */
package com.gartera.util.debug;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gartera.sdk.init.SdkManager;

public class KeyboardUtil {

    /**
     * Filled lazily on the first showKeyboard call and kept for the life of the process.
     */
    private static InputMethodManager inputMethodManager;

    public static void showKeyboard(View focusedView) {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) SdkManager.getInstance().getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
    }
}
