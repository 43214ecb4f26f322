/*
 * Base for the app's blurred dialogs. The constructor reads a debug key string, sets up the
 * window, lets the subclass build its content in applyBlur, then sets a blur radius of 7.
 * onKeyDown feeds every key into a timed digit buffer that opens ServerTestActivity when it
 * matches the debug key. show() is routed through a check that skips display for a finishing
 * Activity.
 */
package com.gartera.ui.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.gartera.activity.ServerTestActivity;
import com.gartera.sdk.R;
import com.gartera.ui.blur.BlurDialog;

/**
 * 对话框基类
 * 让弹窗显示规则在此统一处理
 *
 */
public abstract class BaseDialog extends BlurDialog {

    private Context context;
    private boolean backEnabled = true;
    private long lastKeyTime = 0;
    private String keyBuffer;
    private String debugKey;

    public BaseDialog(Context context) {
        this(context, R.style.BlurDialog);
    }

    /**
     * applyBlur runs inside this constructor, before subclass field initializers run, so a
     * subclass field given an initializer would be reset after applyBlur assigns it.
     */
    public BaseDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
        Resources resources = context.getResources();
        debugKey = resources.getString(R.string.debug_key_server);
        setupWindow();
        applyBlur();
        setBlurRadius(7);
    }

    private void setupWindow() {
        // Only an Application context switches the window to TYPE_SYSTEM_ALERT with
        // FLAG_ALT_FOCUSABLE_IM; other contexts keep the themed window.
        boolean isActivity = this.context instanceof Application;
        logDebug("isActivity:" + isActivity);
        if(isActivity) {
            Window window = getWindow();
            if(window != null) {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
    }

    public interface OnBackPressedListener {
        void onBack(BaseDialog dialog);
    }

    private OnBackPressedListener backListener;

    protected abstract void applyBlur();

    @Override
    public void setBlurRadius(int radius) {
        super.setBlurRadius(radius);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        handleKeyCode(keyCode);
        // The back listener is told of each BACK press. With backEnabled false the method then
        // returns false and skips the dialog's default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(backListener != null) {
                backListener.onBack(this);
            }
            if(!backEnabled) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A gap over 3000 ms clears the buffer, and the first key always does because lastKeyTime
     * starts at 0. Top-row and numpad digits append 0–9, so pressing 1, 2, 3 less than 3 s apart
     * gives "123", while other keys only refresh the timer.
     */
    private void handleKeyCode(int keyCode) {
        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis - lastKeyTime;
        if(time > 3000) {
            keyBuffer = "";
        }
        lastKeyTime = currentTimeMillis;
        if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            keyBuffer += (keyCode - KeyEvent.KEYCODE_0);
        } else if(keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            keyBuffer += (keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        if(debugKey.equals(keyBuffer)) {
            context.startActivity(new Intent(context, ServerTestActivity.class));
        }
    }

    @Override
    public void show() {
        showIfAllowed();
    }

    /**
     * A finishing Activity gets no dialog at all; any other context shows it directly.
     */
    private void showIfAllowed() {
        boolean isActivity = context instanceof Activity;
        logDebug("showDialog:" + isActivity);
        if (isActivity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    private void logDebug(String msg) {
        Log.w("BaseDialog", "" + msg);
    }
}
