/*
 * Watches a live stream for stalls: start schedules a check every 15 seconds on the main-thread
 * scheduler, and each check reads the duration from the player and the position from the video
 * view. If that pair is unchanged since the previous check, a PlayErrorEvent is posted and
 * checking stops. setPlayer and setVideoView must supply both objects; until they do, the check
 * retries every second. Nothing is posted to the scheduler unless PlayConfig enables time checks.
 */
package com.gartera.manager;

import android.util.Log;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.bean.event.PlayErrorEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.config.PlayConfig;
import com.gartera.download.task.DownloadTask;
import com.gartera.ui.widget.live.LiveTvVideoView;
import com.gartera.util2.GarteraLogger;

import de.greenrobot.event.EventBus;

//15秒检查一次，播放位置没有变化时上报错误
public class PlayTimeChecker extends MainThreadScheduler.ActiveRunnable {
    private static PlayTimeChecker instance;

    private TvChannelBean channel;
    private DownloadTask player;
    private LiveTvVideoView videoView;

    private String lastPosition;  //播放位置
    /**
     * Counts one-second retries while the player or view is missing; after 15 retries the next run
     * reports an error instead. It is reset only once both are present.
     */
    private int stallCount = 0;


    private PlayTimeChecker() {
        // The placeholder never equals a numeric duration-current string, so the first check after
        // start always records a position.
        lastPosition = "?-?";
    }

    public static PlayTimeChecker getInstance() {
        if (instance == null) {
            instance = new PlayTimeChecker();
        }
        return instance;
    }

    public void start(TvChannelBean channel) {
        this.channel = channel;
        lastPosition = "?-?";
        schedule(15 * 1000);
    }

    public void setPlayer(DownloadTask player) {
        this.player = player;
    }

    public void setVideoView(LiveTvVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    protected void onActive() {
        if (player == null || videoView == null) {
            if (stallCount == 15) {
                reportError();
            } else {
                stallCount++;
                schedule(1000);
            }
        } else {
            //置为0
            stallCount = 0;

            //获取播放的position
            int duration = player.getDuration();
            int current = videoView.getCurrentPosition();
            String newPosition = ((long) duration) + "-" + ((long) current);

            GarteraLogger.info("TvPlayTimeCheckManager", newPosition + "\n" + lastPosition);


            //比较替换
            if (newPosition.equals(lastPosition)) {
                // Reporting also cancels the task, so no further checks run until start or
                // restart.
                reportError();
            } else {
                lastPosition = newPosition;
                schedule(15 * 1000);
            }

        }
    }

    /**
     * Keeps the stored position, so a position unchanged since before the restart is reported at
     * the next check.
     */
    public void restart() {
        schedule(15 * 1000);
    }

    private void schedule(int mills) {
        // Removing the pending run first keeps at most one run of this task queued.
        cancel();
        if (PlayConfig.getInstance().isCheckTvTime()) {
            MainThreadScheduler.getInstance().postTask(this, mills);
        }
    }

    public void cancel() {
        MainThreadScheduler.getInstance().removeTask(this);
    }


    private void reportError() {
        Log.e("TvPlayTimeCheckManager", "show Error");
        EventBus.getDefault().post(new PlayErrorEvent(channel, "timeCheck"));
        cancel();
    }
}
