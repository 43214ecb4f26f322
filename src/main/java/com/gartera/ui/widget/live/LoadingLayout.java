/*
 * Shows the live loading state, whose message and progress animation follow
 * LoadChannelDataErrorEvent events that EventBus delivers on the main thread.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.util.AttributeSet;

import com.gartera.bean.event.LoadChannelDataErrorEvent;
import com.gartera.sdk.R;
import com.gartera.ui.view.ImageProgress;
import com.gartera.ui.view.century.CenturyTextView;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoadingLayout extends TvFrameLayout {
    private ImageProgress progressView;
    private CenturyTextView messageView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * isShowDialog true clears the text and stops the progress. false formats the loading-error
     * message with the event count (for example count 3 becomes "3") and starts the progress. Each
     * view is updated only when it is non-null.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(LoadChannelDataErrorEvent errorEvent) {
        if (messageView != null) {
            if (errorEvent.isShowDialog) {
                messageView.setText("");
            } else {
                messageView.setText(getContext().getString(R.string.tv_data_loading_error, errorEvent.count + ""));
            }
        }

        if (progressView != null) {
            if (errorEvent.isShowDialog) {
                progressView.stop();
            } else {
                progressView.start();
            }
        }
    }
}
