/*
 * Download progress dialog whose views are looked up in applyBlur while the base constructor runs.
 * setProgress mirrors one value onto both the bar and a formatted label.
 */
package com.gartera.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartera.common.R;

/**
 * 下载弹窗
 */
public class DownloadDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView messageView;

    public DownloadDialog(Context context) {
        super(context);
    }

    @Override
    protected void applyBlur() {
        setContentView(R.layout.dialog_layout_download);
        progressBar = (ProgressBar) findViewById(R.id.dialog_download_progress);
        messageView = (TextView) findViewById(R.id.dialog_download_text);
    }

    /**
     * A progress of 42 sets the bar to 42 and passes "42%" as the label's format argument.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        messageView.setText(getContext().getString(R.string.global_dialog_download, progress + "%"));
    }

}
