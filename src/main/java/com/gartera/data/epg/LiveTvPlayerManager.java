/*
 * Coordinates live and time-shifted channel playback. Channel events arrive on the main thread
 * through EventBus. The channel's URL response is read from a shared cache, or awaited through a
 * later update event, and a downloader task is started on the chosen source. When the task resumes
 * a source, the video view is pointed at that URL and a stall checker starts polling the playback
 * position, restarting the source after about ten seconds without movement. Timings from
 * downloader and video-view callbacks fill one preroll report per channel start, and the handler's
 * own message queue drives the delayed report and a once-per-second debug overlay refresh.
 */
package com.gartera.data.epg;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;

import com.cyviria.ppcore.Timer;
import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.config.PlayConfig;
import com.gartera.bean.PlayInfo;
import com.gartera.bean.event.DebugUrlEvent;
import com.gartera.bean.event.MultiSelectClickEvent;
import com.gartera.bean.event.MultiSelectEvent;
import com.gartera.bean.event.PlayChannelEvent;
import com.gartera.bean.event.PlayErrorEvent;
import com.gartera.bean.event.PlayOnBufferEvent;
import com.gartera.bean.event.PlayOnReplayEvent;
import com.gartera.bean.event.PlaySelectEvent;
import com.gartera.bean.event.PlayStartEvent;
import com.gartera.bean.event.PlayUrlUpdateEvent;
import com.gartera.bean.event.tv.BufferingUpdateEvent;
import com.gartera.bean.report.ReportPreroll;
import com.gartera.bean.response.TvUrlResponse;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvUrlBean;
import com.gartera.manager.ReportManager;
import com.gartera.manager.PlayTimeChecker;
import com.gartera.download.TvUrlDownloader;
import com.gartera.download.DownloadTask;
import com.gartera.download.DownloadSource;
import com.gartera.download.LiveTvDownloadTask;
import com.gartera.download.MultiSourceDownloader;
import com.gartera.download.SingleSourceDownloader;
import com.gartera.handler.LooperHandler;
import com.gartera.h.listener.TaskListener;
import com.gartera.util2.GarteraLogger;
import com.gartera.status.DownloadStatus;
import com.gartera.status.PlayerManagerAction;
import com.gartera.ui.listener.OnPlayerEventListener;
import com.gartera.ui.widget.live.DebugView;
import com.gartera.ui.widget.live.LiveTvVideoView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放管理类
 */
public class LiveTvPlayerManager extends LooperHandler {
    private static final String TAG = "PlayerManager";
    /**
     * Handler message that sends the pending preroll report; it is posted one second after
     * rendering starts if the report is not yet complete.
     */
    private static final int MSG_REPORT = 101;
    /**
     * Handler message that refreshes the debug overlay; it reposts itself every 1000 ms until
     * unregisterEvents removes it.
     */
    private static final int MSG_SHOW_DEBUG = 102;
    /**
     * Reset at each channel start; its reading is shown on the debug view as the parser entry when
     * the URL update arrives.
     */
    private final Timer timer = new Timer();
    /**
     * Time of the first downloader progress with a non-zero rate; 0 means not seen yet, and
     * resetReport sets it back to 0 for each channel start.
     */
    private long openTime = 0;

    /**
     * Preroll timing report for the current start; it is null once sent, so later callbacks stop
     * filling it.
     */
    private ReportPreroll report;
    /**
     * 播放控制
     */
    private ReportManager playController;

    /**
     * Url缓存
     */
    private PlayUrlManager tvUrlCache;


    private TvChannelBean channel; //当前频道

    // debug view
    private DebugView debugView;

    private TvUrlDownloader currentPlayer;
    /**
     * Previous downloader that was still playing when a new one started; it is kept until the new
     * task resumes a source, then released.
     */
    private TvUrlDownloader stoppingPlayer;
    private Context context;

    /**
     * Selects the downloader type in playLive and how task errors are handled; playLive can
     * overwrite it with MENU.
     */
    private PlayerManagerAction action;
    private TvUrlResponse currentUrlResponse;
    /**
     * Holds the channel's URL list and current source index, which are posted to the UI in
     * MultiSelectEvent.
     */
    private UrlChooser multiSelect;
    private boolean timeShifting = false;

    public LiveTvPlayerManager(Context context) {
        super(context);
        multiSelect = new UrlChooser();
        tvUrlCache = PlayUrlManager.getInstance();
        playController = ReportManager.getInstance();
        this.context = context;
    }

    @Override
    protected void onMessage(Message msg) {
        if (MSG_REPORT == msg.what) {
            sendReport();
        }
        if (MSG_SHOW_DEBUG == msg.what) {
            sendPlayInfo();
            // Reposting keeps the overlay refreshing once per second for as long as the message is
            // not removed.
            sendMessageDelayed(MSG_SHOW_DEBUG, 1000);
        }
        super.onMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PlayChannelEvent event) {
        logDebug("event:" + event.toString());
        // The close report goes out before channel is replaced, so it is filed against the channel
        // that was playing, using that channel's cached URLs.
        sendPlayerCommand(event.getAction(), 0);
        channel = event.getChannel();
        PlayTimeChecker.getInstance().start(channel);

        playController.setChannel(channel);
        playController.markOpenTime();

        // Source selection starts over for the new channel before playChannel runs.
        multiSelect.reset();
        playChannel(event.getAction(), event.getTimeShift());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(MultiSelectClickEvent event) {
        // Restarts on the current response in MENU mode with no time shift; in playLive this plays
        // the next URL from the chooser as a single-URL task.
        startPlay(PlayerManagerAction.MENU, 0);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PlayUrlUpdateEvent e) {
        // Update events for other channels are ignored; only the channel currently shown reacts
        // when its URL fetch completes.
        if (channel != null && channel.getId() == e.channelId) {
            TvUrlResponse response = tvUrlCache.getCachedUrl(channel.getId());
            // mTimeShift was stored by playChannel while the fetch was pending, so it selects
            // between the time-shift and live URL lists here.
            if(mTimeShift > 0){
                playController.reportParse(response == null ? null : response.getTimeShiftUrl());
            }else{
                playController.reportParse(response == null ? null : response.getLiveUrl());
            }
            if (debugView != null) {
                EventBus.getDefault().post(new DebugUrlEvent(response, "PlayUrlUpdateEvent"));
                debugView.setVideoInfo("parser", "Parser", timer.getTime());
            }

            if (response == null) {
                return;
            }

            // Same checks as in playChannel: a missing or empty list for the requested mode ends
            // playback with an error event.
            if(mTimeShift > 0){
                if (response.getTimeShiftUrl() == null || response.getTimeShiftUrl().size()< 1) {
                    reportError("timeShift");
                    return;
                }
            }else{
                if (response.getUrl() == null || response.getUrl().size() < 1) {
                    reportError("live");
                    return;
                }
            }
            currentUrlResponse = response;
            startPlay(PlayerManagerAction.AUTO, mTimeShift);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(DebugUrlEvent event) {
        if (debugView == null) {
            return;
        }
        if(mTimeShift > 0){
            if (event != null) {
                debugView.setUrl(currentPlayer != null ? currentPlayer.getPlayUrl() : null);
            }
        }else{
            debugView.setUrl(currentPlayer != null ? currentPlayer.getPlayUrl() : null);

        }
    }

    /**
     * Posts a PlayErrorEvent naming the failing stage, then stops the video view and releases both
     * downloaders and the stall checker; the video view must already be set.
     */
    private void reportError(String where) {
        EventBus.getDefault().post(new PlayErrorEvent(channel, where));
        videoView.stopPlayback();
        videoView.releasePlayer();
        stopWithReason("sendErrorEvent");
    }

    public void registerEvents() {
        EventBus.getDefault().register(this);
        if (debugView != null) {
            // Removing any pending refresh first keeps a repeated registration from running two
            // self-reposting loops.
            if (hasMessage(MSG_SHOW_DEBUG)) {
                removeMessage(MSG_SHOW_DEBUG);
            }
            sendMessageDelayed(MSG_SHOW_DEBUG, 1000);
        }
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        if (hasMessage(MSG_SHOW_DEBUG)) {
            removeMessage(MSG_SHOW_DEBUG);
        }
    }

    private void sendPlayerCommand(int action, long time) {
        // Nothing is reported before a channel has been played.
        if (channel == null) {
            return;
        }
        TvUrlResponse responseBean = tvUrlCache.getCachedUrl(channel.getId());
        if(mTimeShift > 0) {
            playController.reportClose(action, responseBean == null ? null : responseBean.getTimeShiftUrl(), time);
        }else{
            playController.reportClose(action, responseBean == null ? null : responseBean.getLiveUrl(), time);
        }
    }

    /**
     * 播放频道，待频道解析后即可播放
     */
    public void playChannel(int action, long timeShift) {
        // Nothing happens until a PlayChannelEvent has set channel.
        if (channel == null) {
            return;
        }
        timer.reset();

        playController.markCloseTime();
        // fetchUrl yields a cached response or null; on null, the result arrives later as a
        // PlayUrlUpdateEvent, handled above.
        TvUrlResponse responseBean = tvUrlCache.fetchUrl(channel.getId());
        if(mTimeShift > 0){
            playController.reportOpen(action, responseBean == null ? null : responseBean.getTimeShiftUrl());
        }else{
            playController.reportOpen(action, responseBean == null ? null : responseBean.getLiveUrl());
        }

        //显示loading界面
        EventBus.getDefault().post(new PlayStartEvent(channel, timeShift));
        // A fresh report for each channel start keeps timings from an earlier channel out of it.
        resetReport();

        if (debugView != null) {
            debugView.setChannel(channel);
            EventBus.getDefault().post(new DebugUrlEvent(responseBean, "playChannel"));
        }

        // A null response means the fetch is still pending; the requested shift is stored so the
        // update handler checks the right URL list when it arrives.
        if (responseBean == null) {
            //正在解析Url
            mTimeShift = timeShift;
            return;
        }

        if(timeShift > 0){
            if (responseBean.getTimeShiftUrl() == null || responseBean.getTimeShiftUrl().size()<1) {
                reportError("timeShift");
                return;
            }
        }else{
            if (responseBean.getUrl() == null || responseBean.getUrl().size() < 1) {
                reportError("live");
                return;
            }
        }

        currentUrlResponse = responseBean;
        startPlay(PlayerManagerAction.AUTO, timeShift);
    }

    private void resetReport() {
        report = new ReportPreroll();
        openTime = 0;
    }

    private void startPlay(PlayerManagerAction action, long timeShift) {

        // Any start without a URL response ends with an error event instead of playing.
        if (currentUrlResponse == null) {
            reportError("bean");
            return;
        }
        this.action = action;
        //结束播放下载任务
        releasePlayer();
        // Together with releasePlayer above, this stops the old task and its polling before a new
        // task starts, so only one task feeds the video view.
        stopStallCheck();

        // mTimeShift is set before dispatch because startStallCheck later reads it to skip polling
        // in time-shift mode.
        mTimeShift = timeShift;
        if (timeShift >0) {
            playTimeShift(timeShift);
        } else {
            playLive();
        }

        if (debugView != null) {
            debugView.requestRlpUrl();
        }
    }

    private void playLive() {
        List<TvUrlBean> listUrl = currentUrlResponse.getUrl();
        if (listUrl == null || listUrl.size() == 0) {
            reportError("live");
            return;
        } else if (listUrl.size() == 1) {
            String url = listUrl.get(0).getValue();
            if (url == null || url.equals("")) {
                reportError("live");
                return;
            } else {
                action = PlayerManagerAction.MENU;
            }
        }

        multiSelect.setUrls(listUrl);

        Log.i(TAG, "action:" + action);
        switch (action) {
            case AUTO:
                // AUTO hands the whole list to MultiSourceDownloader; the index it reports on
                // resume is copied back into multiSelect.
                currentPlayer = new MultiSourceDownloader(context);
                currentPlayer.setUrls(listUrl);
                currentPlayer.setListener(playerListener);
                currentPlayer.onStart();
                break;
            case MENU:
                EventBus.getDefault().post(new PlayStartEvent(channel, mTimeShift));
                List<TvUrlBean> temp = new ArrayList<>();
                // MENU plays only the URL that multiSelect.next() returns after setUrls.
                temp.add(multiSelect.next());
                currentPlayer = new LiveTvDownloadTask(context);
                currentPlayer.setUrls(temp);
                currentPlayer.setListener(playerListener);
                currentPlayer.onStart();
                break;
        }
        PlayTimeChecker.getInstance().setPlayer(currentPlayer);
    }

    private void playTimeShift(long timeShift) {
        List<String> tempUrl = currentUrlResponse.getTimeShiftUrl();
        if(tempUrl == null){
            reportError("timeShift");
            return;
        }

        // Only the first entry is used, as a template for the request URL.
        String timeShiftTemplate = tempUrl.get(0);
        if (timeShiftTemplate == null || timeShiftTemplate.equals("")) {
            reportError("timeShift");
            return;
        }

        multiSelect.setTimeShiftBean(currentUrlResponse.getTimeShiftBean());

        // The shift is appended in whole seconds; integer division drops the milliseconds, so
        // 90500 becomes "&time=90".
        String timeShiftUrl = (timeShiftTemplate + "&time=") + (timeShift / 1000);
        GarteraLogger.error(TAG, "playTimeShift url:" + timeShiftUrl);
        currentPlayer = new SingleSourceDownloader(context);
        currentPlayer.setListener(playerListener);
        currentPlayer.setUrl(timeShiftUrl);
        currentPlayer.onStart();
        timeShifting = true;
    }

    private void releasePlayer() {
        if (currentPlayer == null) {
            return;
        }
        // A task that is playing is stopped but kept as stoppingPlayer, after any older kept task
        // is released, so at most one is kept. A task in any other status is released at once.
        if (currentPlayer.getStatus() == DownloadStatus.PLAY) {
            releaseStoppingPlayer();
            currentPlayer.onStop();
            stoppingPlayer = currentPlayer;
        } else {
            currentPlayer.onRelease();
        }
        currentPlayer = null;
    }

    /**
     * Returns the current task's getRate(), or 0 when no task is active.
     */
    public long getPosition() {
        if (currentPlayer != null) {
            return currentPlayer.getRate();
        }
        return 0;
    }

    /**
     * Full teardown: unlike releasePlayer, the current task is released even while playing, and
     * the kept stopping task is released as well.
     */
    private void stopWithReason(String where) {
        Log.e(TAG, "where:" + where);
        if (currentPlayer != null) {
            currentPlayer.onRelease();
            currentPlayer = null;
        }
        releaseStoppingPlayer();
        stopStallCheck();
    }

    private void releaseStoppingPlayer() {
        if (stoppingPlayer != null) {
            stoppingPlayer.onRelease();
            stoppingPlayer = null;
        }
    }

    //region player listener
    private TaskListener playerListener = new TaskListener() {
        @Override
        public void onTaskStart(DownloadTask task) {
            // Resets the buffering display to zero progress and rate when a task starts.
            EventBus.getDefault().post(new BufferingUpdateEvent(0, 0));
        }

        @Override
        public void onItemProgress(DownloadSource source, int rate, long time) {
        }

        @Override
        public void onTaskError(DownloadTask task, int code) {
            Log.e(TAG, "onError action:" + action);
            // Under AUTO, the failure goes to listeners as a PlayErrorEvent; under MENU, only the
            // video view is stopped and no event is posted.
            switch (action) {
                case AUTO:
                    EventBus.getDefault().post(new PlayErrorEvent(channel, "onError"));
                    break;
                case MENU:
                    stopVideoView();
                    break;
            }
            // 播放错误
            stopStallCheck();
        }

        @Override
        public void onTaskResume(DownloadTask task, String url, long time) {
            if (report != null) {
                // Load time is measured from the first non-zero-rate progress; if none came,
                // openTime is 0 and the raw timestamp is stored.
                report.setLoad_time(time - openTime);
                report.setProgress(task.getProgress());
                report.setRate(task.getRate() / 1024);
            }

            // The new task now has a source, so the old task kept by releasePlayer can be
            // released.
            releaseStoppingPlayer();


            Log.e(TAG, "onSelect:" + url);
            timeShifting = false;

            // With live play type 1, "/playlist.m3u8" is removed from the URL before it reaches
            // the video view; otherwise the URL is used unchanged.
            String selectedUrl = PlayConfig.getInstance().getLiveTvPlayType() == 1 ? url.replace("/playlist.m3u8", "") : url;
            PlayTimeChecker.getInstance().setVideoView(videoView);
            videoView.playUrl(selectedUrl);
            // Polling restarts for each resumed source; startStallCheck skips it while a time
            // shift is active.
            startStallCheck();

            if (task instanceof MultiSourceDownloader) {
                MultiSourceDownloader downloader = (MultiSourceDownloader) task;
                multiSelect.setCurrentIndex(downloader.getCurrentIndex());
                EventBus.getDefault().post(new MultiSelectEvent(multiSelect.getCurrentIndex(), multiSelect.getCount()));
            }
            //显示debug信息
            EventBus.getDefault().post(new DebugUrlEvent(null, "onSelect"));
            EventBus.getDefault().post(new PlaySelectEvent(channel));
        }

        @Override
        public void onTaskProgress(DownloadTask task, int rate, int progress, long time) {
            // Only the first progress with a non-zero rate sets the open time; later calls leave
            // it unchanged.
            if (openTime == 0 && rate > 0 && report != null) {
                openTime = time;
                report.setOpen_time(openTime);
            }

            // The buffering event carries progress first, then rate.
            EventBus.getDefault().post(new BufferingUpdateEvent(progress, rate));
            GarteraLogger.info(TAG, "rate:" + progress + "  progress:" + rate);
            if (debugView != null) {
                debugView.setDownloadInfo(task.getProgress(), progress, time);
            }
        }
    };
    //endregion

    //region video view listener
    private OnPlayerEventListener videoViewListener = new OnPlayerEventListener() {
        @Override
        public void onMediaPlayerReady(MediaPlayer mp) {
        }

        @Override
        public void onSeek(long time) {
            logDebug("onReleaseTime");
            if (debugView != null) {
                debugView.setVideoInfo("release", "Release", time);
            }
            if (report != null) {
                report.setPrepare_time(time);
            }
        }

        @Override
        public void onPlayStateChanged(int what, boolean pause, long time) {
            logDebug("onInfo:" + what);
            // 701, 702 and 3 are the MediaPlayer info codes for buffering start, buffering end and
            // rendering start; only these reach the debug view.
            if (what == 701 || what == 702 || what == 3) {
                if (debugView != null) {
                    debugView.setVideoInfo("" + what, "What_" + what, time);
                }
            }
            if (report != null) {
                // Each timestamp is kept from its first occurrence only; 0 means unset.
                if (what == 701) {
                    //缓冲开始
                    if (report.getBuffer_start() == 0) {
                        report.setBuffer_start(time);
                    }
                } else if (what == 702) {
                    //缓冲结束
                    if (report.getBuffer_end() == 0) {
                        report.setBuffer_end(time);
                    }
                } else if (what == 3) {
                    //视频开始渲染
                    if (report.getRender_start() == 0) {
                        report.setRender_start(time);
                    }
                }
                // The report is sent as soon as canReport allows. Otherwise, at rendering start,
                // one delayed send is scheduled a second later, replacing any earlier pending one.
                if (report.canReport()) {
                    sendReport();
                } else {
                    if (what == 3) {
                        cancelMessage(MSG_REPORT);
                        sendMessageDelayed(MSG_REPORT, 1000);
                    }
                }
            }

        }

        @Override
        public void onBufferChanged(long time) {
            logDebug("onPrepareTime");
        }

        @Override
        public void onStart() {
            logDebug("onBuffer");
            EventBus.getDefault().post(new PlayOnBufferEvent(channel, mTimeShift));
        }

        @Override
        public void onStop() {
            logDebug("onReplay");
            EventBus.getDefault().post(new PlayOnReplayEvent(channel));
        }

        @Override
        public void onSelect(int what) {
            logDebug("onError");
        }

        @Override
        public void onDurationChanged(long time) {
            logDebug("onStartPlay");
        }

        @Override
        public void onProgress(int width, int height, long time) {
            logDebug("onVideoSizeChanged");
            if (report != null) {
                // The frame-size callback's timestamp is stored as the decode time in the report.
                report.setDecode_size(time);
            }
            if (debugView != null) {
                debugView.setVideoInfo("size", "Size:" + width + "*" + height, time);
            }
        }
    };
    //endregion


    private void sendReport() {
        if (report == null || channel == null) {
            return;
        }
        // The report is keyed by channel name, and its URL field joins the cached list for the
        // current mode.
        report.setId(channel.getName());

        TvUrlResponse tvUrlBean = tvUrlCache.getCachedUrl(channel.getId());
        if(mTimeShift > 0){
            report.setUrl(playController.joinUrls(tvUrlBean == null ? null : tvUrlBean.getTimeShiftUrl()));
        }else{
            report.setUrl(playController.joinUrls(tvUrlBean == null ? null : tvUrlBean.getLiveUrl()));
        }
        playController.reportPreroll(report);
        // Cancelling the delayed message and clearing report makes this the only send for this
        // start; the next playChannel creates a new report.
        cancelMessage(MSG_REPORT);
        report = null;
    }


    // region video view

    private LiveTvVideoView videoView;

    /**
     * Registers the manager as the view's listener; the view must be set before playback, because
     * error and resume paths use it directly.
     */
    public void setVideoView(LiveTvVideoView videoView) {
        this.videoView = videoView;
        this.videoView.setVideoViewListener(videoViewListener);
    }

    private void stopVideoView() {
        videoView.stopPlayback();
        videoView.releasePlayer();
    }


    /**
     * Stops the play-time checker first, then the video view, then releases both downloaders and
     * the stall polling.
     */
    public void release() {
        PlayTimeChecker.getInstance().cancel();
        stopVideoView();
        stopWithReason("release");
    }
    //endregion

    private void sendPlayInfo() {
        // Called only from the debug refresh loop, which starts only when debugView is set.
        if (currentPlayer == null) {
            debugView.clearPlayInfo();
            return;
        }
        PlayInfo info = new PlayInfo();
        info.setSd(currentPlayer.getDuration());

        info.setS(videoView.getTime());
        info.setVd(videoView.getCurrentPosition());
        info.setVideoInfo(videoView.getCurInfo());

        info.setRate(currentPlayer.getRate());
        info.setPer(currentPlayer.getPlayedProgress());
        debugView.showPlayInfo(info);
    }

    private void logDebug(String msg) {
        GarteraLogger.warn(TAG, msg);
    }

    //region check auto change source when video stop
    private long mTimeShift ;
    private PlaybackStallChecker stallChecker;

    /**
     * Polls the video position once per second on the main thread and restarts playback when the
     * position stops moving.
     */
    private class PlaybackStallChecker extends MainThreadScheduler.ActiveRunnable {
        private int staleCount = 0;
        private long lastPosition;

        PlaybackStallChecker() {
            lastPosition = videoView.getCurrentPosition();
        }

        @Override
        protected void onActive() {
            long nowPosition = videoView.getCurrentPosition();
            // An unchanged position counts as one stale reading; any movement resets the count to
            // 0.
            if(nowPosition == lastPosition){
                staleCount ++;
            }else{
                staleCount = 0;
            }
            lastPosition = nowPosition;

            // Logging begins after more than five stale readings in a row.
            if(staleCount > 5){
                logCheck("last:" + lastPosition + "\nnow:" + nowPosition + "\ntimes:" + staleCount);
            }

            // The count rises by one per second, so the position must stay still for ten checks in
            // a row, roughly ten seconds, before a restart.
            if(staleCount < 10){
                scheduleCheck();
            }else{
                long playTimeShift = mTimeShift;
                if(mTimeShift > 0){
                    // The new shift moves back by the stalled time. For example, mTimeShift 60000,
                    // position 5000 and count 10 give 60000 + 5000 - 10000 = 55000; a negative
                    // result is clamped to 0.
                    playTimeShift = mTimeShift + videoView.getCurrentPosition() - staleCount * 1000;
                    playTimeShift = Math.max(playTimeShift, 0);
                    logCheck("mTimeShift:" + mTimeShift + "\nduration:" + (staleCount * 1000) + "\ntime:" + playTimeShift);
                }
                staleCount = 0;
                // startPlay stops this checker and releases the current task before starting a new
                // one in AUTO mode.
                startPlay(PlayerManagerAction.AUTO, playTimeShift);
            }
        }

        void scheduleCheck() {
            // Cancelling first keeps at most one pending run of this checker queued.
            cancelCheck();
            MainThreadScheduler.getInstance().postTask(this, 1000);
        }

        void cancelCheck() {
            MainThreadScheduler.getInstance().removeTask(this);
        }

        void logCheck(String msg){
            Log.i("CheckTime", msg);
        }
    }

    private void startStallCheck() {
        stopStallCheck();
        // No polling runs while a time shift is active; stallChecker stays null.
        if(mTimeShift > 0) {
            return;
        }
        stallChecker = new PlaybackStallChecker();
        stallChecker.scheduleCheck();
    }

    private void stopStallCheck() {
        if (stallChecker != null) {
            stallChecker.cancelCheck();
            stallChecker = null;
        }
    }
    //endregion
}
