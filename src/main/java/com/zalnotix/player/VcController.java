/*
 * Connects an ExoPlayer to a VcServer. Each start call registers this controller through
 * server.execute, hands the server the source URLs and points the player at the play URL the
 * server creates. In the other direction it acts as the server's VcListener, reporting playback
 * and buffering statistics from the player and routing resource failures back as player errors.
 * startTime measures from a start call to the first rendered frame, which is reported once to the
 * debug dialog. After releaseServer clears the player and server references, calls here do nothing
 * or return 0 or false.
 */
package com.zalnotix.player;

import android.app.FragmentManager;
import android.net.Uri;
import android.os.SystemClock;

import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.VcListener;
import com.zalnotix.vc.VcServer;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.LogUtil;

import java.util.List;

final class VcController implements VcListener {
    private static final String TAG = "#VcController";
    private ExoPlayer player;
    private VcServer server;
    private long startTime;

    VcController(ExoPlayer player) {
        this.player = player;
        this.server = new VcServer();
        VcContext.INSTANCE.setPlayerVersion(10349);
    }

    /**
     * Fields are copied to locals, so the null check and the later use see the same reference.
     * Nothing is played if execute returns false.
     */
    void startPlay(long currentPosition, String url, boolean isPlay) {
        ExoPlayer playerView = player;
        VcServer server = this.server;
        if (playerView != null && server != null) {
            startTime = SystemClock.elapsedRealtime();
            if (server.execute(this)) {
                server.appendResource(url);
                playerView.setVideoUri(Uri.parse(server.createPlayUrl()), currentPosition, isPlay);
            }
        }
    }

    void startShopLive(List<String> urls) {
        ExoPlayer playerView = player;
        VcServer server = this.server;
        if (playerView != null && server != null) {
            startTime = SystemClock.elapsedRealtime();
            if (server.execute(this)) {
                server.appendResourceList(urls);
                playerView.setVideoUri(Uri.parse(server.createPlayUrl()));
            }
        }
    }

    /**
     * URLs are appended only to a server that has already been executed; otherwise they are
     * dropped.
     */
    void appendResources(List<String> urls) {
        VcServer server = this.server;
        if (server != null && server.executed()) {
            server.appendResourceList(urls);
        }
    }

    /**
     * Elapsed time is reported only for the first frame after a start, because startTime is zeroed
     * here; the server is told about every first frame.
     */
    void onRenderedFirstFrame() {
        VcServer vcServer = server;
        long localStartTime = startTime;
        if (vcServer != null) {
            if (localStartTime > 0) {
                startTime = 0;
                long during = SystemClock.elapsedRealtime() - localStartTime;
                DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
                if (debugDialog != null) {
                    debugDialog.beginPlaySuccess(during);
                }
            }
            vcServer.renderedFirstFrame();
        }
    }

    void onLoadCompleted(Uri uri) {
        VcServer server = this.server;
        if (server != null) {
            server.loadCompleted(uri);
        }
    }

    void showDebugDialog(FragmentManager fManager) {
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null && !debugDialog.isAdded()) {
            debugDialog.show(fManager, TAG);
        }
    }

    /**
     * Zeroing startTime keeps a first frame after the stop from being timed.
     */
    void stopPlay() {
        VcServer server = this.server;
        if (server != null) {
            startTime = 0;
            server.stop();
        }
    }

    public void closeAdvance() {
        VcServer server = this.server;
        if (server != null) {
            server.closeAdvanceClient();
        }
    }

    /**
     * The controller cannot be restarted after this; ExoPlayer drops it and builds a new one.
     */
    void releaseServer() {
        VcServer server = this.server;
        if (server != null) {
            server.release();
        }
        this.server = null;
        player = null;
        startTime = 0;
    }

    //===================Live shop video==========================================================

    /**
     * 判断预加载直播视频是否正常。
     *
     * @return true，可播放直播购物提前加载的视频;false , 播放器提前加载的视频出现问题。
     */
    public boolean canPlayAdvance() {
        VcServer server = this.server;
        return server != null && server.canPlayAdvanceVideo();
    }

    /**
     * 播放直播购物时提前加载的视频。
     *
     * @return true，可播放直播购物提前加载的视频;false , 播放器提前加载的视频出现问题。
     */
    public boolean playLiveShopCompleted() {
        // Restarts the first-frame timer. The player gets the new play URL only if the server
        // accepts the switch, and that result is returned to ExoPlayer, which reports a failure as
        // an error.
        ExoPlayer playerView = player;
        VcServer server = this.server;
        if (playerView != null && server != null) {
            startTime = SystemClock.elapsedRealtime();
            boolean playAdvanceVideo = server.liveShopCompleted(this);
            if (playAdvanceVideo) {
                playerView.setVideoUri(Uri.parse(server.createPlayUrl()));
            }
            return playAdvanceVideo;
        }
        LogUtil.e(TAG, "liveShopCompleted 失败");
        return false;
    }

    //===================start VcListener=========================================================
    @Override
    public long getRunPlayDuration() {
        ExoPlayer playerView = player;
        return playerView == null ? 0 : playerView.getRunPlayDuration();
    }

    @Override
    public long getTotalPlayDuration() {
        ExoPlayer playerView = player;
        return playerView == null ? 0 : playerView.getTotalPlayDuration();
    }

    @Override
    public int getTotalBufCount() {
        ExoPlayer playerView = player;
        return playerView == null ? 0 : playerView.getTotalBufCount();
    }

    @Override
    public long getTotalBufDuration() {
        ExoPlayer playerView = player;
        return playerView == null ? 0 : playerView.getTotalBufDuration();
    }

    @Override
    public long getBufferedDuration() {
        ExoPlayer playerView = player;
        return playerView == null ? 0 : playerView.getBufferedDuration();
    }

    @Override
    public boolean isPlaying() {
        ExoPlayer playerView = player;
        // Counts as playing only once the player is also prepared.
        return playerView != null && playerView.isPlaying() && playerView.isPrepared();
    }

    @Override
    public boolean isBufferLoading() {
        ExoPlayer playerView = player;
        return playerView != null && playerView.isBufferLoading();
    }

    @Override
    public void onM3u8Error(String msg) {
        // Routed through playResourceError, so listeners get onError with code -1 on the player's
        // handler thread.
        LogUtil.e(TAG, "VC源请求资源： " + msg + " 失败");
        ExoPlayer playerView = player;
        if (playerView != null) {
            playerView.playResourceError(msg + " 请求异常");
        }
    }
    //===================end VcListener===========================================================
}
