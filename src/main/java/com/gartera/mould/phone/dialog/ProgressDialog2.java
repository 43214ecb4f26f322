/*
 * Full-screen loading dialog around an ImageProgress animation that runs only while the dialog is
 * showing. show starts the animation after the window appears, and dismiss stops it after the
 * window is removed. The back key is ignored while allowBackPress is false, which is its default
 * value.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.gartera.sdk.phone.R;
import com.gartera.ui.view.ImageProgress;

public class ProgressDialog2 extends Dialog {
    private ImageProgress progressBar;
    private boolean allowBackPress;

    public ProgressDialog2(Context context) {
        this(context, R.style.ask_dialog);
    }

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
        initView();
    }

    /**
     * Called from the constructor; an overriding subclass must still assign progressBar, because
     * show and dismiss call it.
     */
    protected void initView() {
        setContentView(R.layout.dialog_layout_progress);
        progressBar = findViewById(R.id.dialog_progress_bar);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // When allowBackPress is false the back key is dropped, so the dialog can only close
        // through dismiss.
        if (allowBackPress) {
            super.onBackPressed();
        }
    }

    @Override
    public void show() {
        super.show();
        progressBar.startProgress();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        progressBar.stopProgress();
    }
}
