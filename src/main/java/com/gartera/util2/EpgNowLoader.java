/*
 * Shows the name of the EPG program airing now on a channel in a TextView, doing the lookup off
 * the UI thread. load tags the view with the channel id and queues an EpgRefreshTask on a
 * two-thread pool. The task reads today's EPG through EpgManager when it is held, or asks
 * EpgManager to request it otherwise. It then picks the program whose time window contains the
 * current time and posts that name to the view, but only if the view's tag still names the same
 * channel.
 */
package com.gartera.util2;

import android.widget.TextView;

import com.gartera.bean.response.EpgData;
import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.data.epg.EpgManager;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util.DateUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * epg当前时间节目加载器
 */

public class EpgNowLoader {

    /**
     * Lazily built by getInstance and dropped by reset.
     */
    private static EpgNowLoader instance;

    private ExecutorService executor;
    /**
     * Shown when no program covers the current time.
     */
    private String defaultNowName;

    /**
     * The fixed pool runs at most two tasks at once; further tasks queue.
     */
    private EpgNowLoader() {
        this.defaultNowName = SdkManager.getInstance().getString2(R.string.tv_epg_now_name_default);
        executor = Executors.newFixedThreadPool(2);
    }

    public synchronized static EpgNowLoader getInstance() {
        if (instance == null) {
            instance = new EpgNowLoader();
        }
        return instance;
    }

    /**
     * Only clears the reference. The next getInstance builds a new loader with a new pool and
     * re-reads the default name.
     */
    public static void reset() {
        instance = null;
    }

    public void load(int channelId, TextView textView) {
        // The tag is set before queueing so that a later load on the same view wins. For example,
        // load(5, v) then load(9, v) leaves tag 9, and the task for channel 5 then skips the
        // update.
        textView.setTag(channelId);
        executor.execute(new EpgRefreshTask(channelId, textView));
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private class EpgRefreshTask implements Runnable {

        private int channelId;
        private TextView view;

        EpgRefreshTask(int channelId, TextView view) {
            this.channelId = channelId;
            this.view = view;
        }

        @Override
        public void run() {
            final String day = DateUtils.getTodayDate();
            final EpgManager epgManager = EpgManager.getInstance();
            // When no EPG for today is held, the task only asks for it and leaves the view's text
            // unchanged.
            if (epgManager.hasVodEpg(channelId, day)) {
                epgManager.loadVodEpg(channelId, day, new EpgManager.EpgCallback() {
                    @Override
                    public void onLoaded(EpgData data) {
                        if (data != null) {
                            applyPrograms(data);
                        }
                    }
                });
            } else {
                EpgManager.getInstance().requestVodEpg(channelId, day);
            }
        }

        /**
         * Scans every program. Begin time is exclusive and end time inclusive, and when windows
         * overlap the last match in list order wins. Empty or null lists keep the default name.
         */
        private void applyPrograms(EpgData epgData) {
            String epgNowName = defaultNowName;
            List<EpgPrograms> programs = epgData.getPrograms();
            if (programs != null && programs.size() > 0) {
                int count = programs.size();
                for (int i = 0; i < count; i++) {
                    long now = System.currentTimeMillis();
                    EpgPrograms epg = programs.get(i);
                    if (now > epg.getBeginTime() && now <= epg.getEndTime()) {
                        epgNowName = epg.getName();
                    }
                }
            }
            if (isViewTagMatch()) {
                final String text = epgNowName;
                // This can run on a worker thread, so setText is posted to the view's thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(text);
                    }
                });
            }
        }

        /**
         * setTag boxed the int, and equals compares boxed Integer values, so channel 7 matches
         * only a tag of 7.
         */
        private boolean isViewTagMatch() {
            return view != null && view.getTag() != null
                    && view.getTag().equals(channelId);
        }

    }

}
