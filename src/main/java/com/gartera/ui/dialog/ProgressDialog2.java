/*
 * Loading dialog whose spinner is hidden when the dialog is built and animates only while it is
 * shown. show() starts and reveals the spinner, and dismiss() stops and hides it.
 */
package com.gartera.ui.dialog;

import android.content.Context;
import android.view.View;

import com.gartera.sdk.R;
import com.gartera.ui.view.ImageProgress;
import com.zalnotix.tvlayout.TvRelativeLayout;

/**
 * loading
 */
public class ProgressDialog2 extends BaseDialog {

    private TvRelativeLayout layout;
    private ImageProgress progressView;

    public ProgressDialog2(Context context) {
        super(context);
    }

    @Override
    protected void applyBlur() {
        setContentView(R.layout.dialog_layout_progress);
        layout = (TvRelativeLayout) findViewById(R.id.layout_dialog_progress_layout);
        progressView = (ImageProgress) findViewById(R.id.dialog_progress_bar);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        // The spinner starts after super.show() returns, whether or not the base skipped display
        // for a finishing Activity.
        super.show();
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The spinner is stopped and hidden after the base dismiss, so the next show() starts it
        // again from a hidden state.
        super.dismiss();
        progressView.stop();
        progressView.setVisibility(View.INVISIBLE);
    }
}
