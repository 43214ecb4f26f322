/*
 * Fetches the live channel list through ChannelRequest and keeps it current by scheduling message
 * 1 on a delay handler. Until local channel data has been set up, it checks again every 200 ms;
 * after that each tick requests the list with the stored version. Successful replies and code 204
 * replies schedule the next refresh ten minutes later. Other errors back off by three seconds for
 * each failure in a row and stop after three, unless channels of the current type already exist.
 * Nothing is scheduled unless start has run and a handler exists, which needs autoRefresh to be
 * true at construction.
 */
package com.gartera.presenter;

import android.os.Handler;
import android.os.Message;

import com.gartera.bean.event.LoadChannelDataErrorEvent;
import com.gartera.bean.event.LoadChannelDataFinishEvent;
import com.gartera.bean.response.ChannelListResponse;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.config.PlayConfig;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.request.ChannelRequest;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 直播电视
 */
public class LiveChannelPresenter extends BasePresenter {
    /**
     * Exists only when autoRefresh was true; stop clears it, and no refresh is scheduled after
     * that.
     */
    private DelayHandler refreshHandler;
    private boolean autoRefresh;
    /**
     * Set by start; until then, ticks and scheduling are ignored.
     */
    private boolean loading = false;
    /**
     * Failures in a row; any successful reply resets it to zero.
     */
    private int errorCount = 0;

    public LiveChannelPresenter(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        if (this.autoRefresh) {
            refreshHandler = new DelayHandler(this);
        }
    }

    public void start() {
        loading = true;
        requestChannels();
    }

    public void stop() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    /**
     * Only message 1 sends a request, and other what values are ignored.
     */
    protected void handleTick(Message msg) {
        if (!loading) {
            return;
        }
        int action = msg.what;
        if (action == 1) {
            requestChannels();
        }
    }

    private void requestChannels() {
        // Without local data set up, no request is sent and the check runs again 200 ms later.
        boolean isRequest = !ChannelDataManager.getInstance().hasInitLocalData();
        logInfo("isRequest:" + isRequest);
        if (isRequest) {
            scheduleRefresh(200);
        } else {
            logInfo("channelList");
            requestAnyway("request");
        }
    }

    /**
     * Sends the request directly, skipping both the local-data check and the loading flag; the
     * type string is only logged.
     */
    public void requestAnyway(String type) {
        logInfo("requestAnyway:" + type);
        String requestId = ChannelRequest.getInstance().getChannelList(ChannelDataManager.getInstance().getVersion(), this);
        addTaskId(requestId);
    }

    private void scheduleRefresh(long delay) {
        if (!loading) {
            return;
        }
        logInfo("delay:" + delay);
        if (refreshHandler != null) {
            // Pending ticks are removed first so that at most one refresh is queued and a new
            // delay replaces the old one.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessageDelayed(1, delay);
        }
    }

    private void onChannelError() {
        // When channels of the current type are already present, a failure is treated as finished
        // and retried in ten minutes.
        if (ChannelDataManager.getInstance().hasCurrentTypeChannels()) {
            scheduleRefresh(600000L);
            EventBus.getDefault().post(new LoadChannelDataFinishEvent());
        } else {
            errorCount++;
            for (int i = 1; i <= errorCount; i++) ;
            // The wait grows by 3000 ms per failure: 3000 ms after the first failure and 6000 ms
            // after the second. On the third failure, the 9000 ms tick just queued is removed
            // below, so polling stops and the event asks for dismissal.
            scheduleRefresh(errorCount * 3000);
            boolean shouldDismiss = false;
            if (errorCount >= 3) {
                if (refreshHandler != null) {
                    refreshHandler.removeMessages(1);
                }
                shouldDismiss = true;
            }
            EventBus.getDefault().post(new LoadChannelDataErrorEvent(errorCount, shouldDismiss));
            com.gartera.util2.LogUtil.info("LiveChannelRequest", "mErrorCount:" + errorCount);
        }
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse bean) {
        ChannelListResponse response = bean.getAesObject(ChannelListResponse.class);
        errorCount = 0;
        // A successful reply resets the backoff and queues the next refresh ten minutes out.
        scheduleRefresh(600000L);
        ChannelDataManager.getInstance().saveChannelList(response);
    }


    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        // Code 204 is matched both as is and as mapped by ErrorMessages.toCode15000.
        if (code == 204 || code == com.gartera.util2.ErrorMessages.toCode15000(204)) {
            // On small-TV configurations that already have channels, the current data is kept;
            // otherwise the data manager is asked to force an update. Both paths refresh again in
            // ten minutes.
            if (ChannelDataManager.getInstance().hasCurrentTypeChannels() && PlayConfig.getInstance().isSmallTv()) {
                scheduleRefresh(600000L);
                EventBus.getDefault().post(new LoadChannelDataFinishEvent());
            } else {
                scheduleRefresh(600000L);
                ChannelDataManager.getInstance().forceUpdate();
            }
        } else {
            onChannelError();
        }

    }

    private void logInfo(String info) {
        com.gartera.util2.LogUtil.debug("LiveTvPresenter", info);
    }


    /**
     * Static and holding a weak reference, so queued messages do not keep the presenter alive;
     * ticks that arrive after it is collected are dropped.
     */
    private static class DelayHandler extends Handler {
        private final WeakReference<LiveChannelPresenter> presenter;

        public DelayHandler(LiveChannelPresenter livePresenter) {
            presenter = new WeakReference<>(livePresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveChannelPresenter livePresenter = presenter.get();
            if (livePresenter != null) {
                livePresenter.handleTick(msg);
            }
        }
    }
}
