/*
 * Turns playback events for on-demand video on a phone into changes on the shared play controller
 * and on the loading, prompt and progress views inherited from the ad-playing parent activity.
 * EventBus handlers cover network, error, seek, progress, judge-play and episode events, and some
 * of them post events of their own. Gesture callbacks map horizontal drags to seek previews on the
 * landscape or portrait forward/back view, and vertical drags in landscape to brightness/volume
 * events. Collection callbacks clear the favorite loading state, update the collect flag in
 * VodInfoManager when they succeed, and refresh the favorite button.
 */
package com.gartera.sdk.phone.activity.vod;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gartera.bean.event.BackEvent;
import com.gartera.bean.event.BrightnessVolumeEvent;
import com.gartera.bean.event.DragLayoutActionDownEvent;
import com.gartera.bean.event.NetworkChangeEvent;
import com.gartera.bean.event.SeekEvent;
import com.gartera.bean.event.VodPlayEvent;
import com.gartera.bean.event.vod.VodErrorEvent;
import com.gartera.bean.event.vod.VodJudgePlayEvent;
import com.gartera.bean.event.vod.VodPlayTimeProgressEvent;
import com.gartera.player.vod.VodInfoManager;
import com.gartera.player.vod.VodSelectManager;
import com.gartera.sdk.phone.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class PhoneVodPlayActivity2 extends PhoneVodAdPlayActivity {

    @Override
    public void onEvent(NetworkChangeEvent mEvent) {
        // The parent's handling runs first.
        super.onEvent(mEvent);

        // When the network comes back, the controller seeks to its own current position so
        // playback resumes at the same point, and then the flow check runs with false.
        if (mEvent.networkOk) {
            int currentPosition = (int) playController.getCurrentPosition();
            playController.seekTo(currentPosition);

            checkFlowAndPlay(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VodErrorEvent mVodErrorEvent) {
        onAdResult("VodErrorEvent");

        loadingLayout.stopLoading();

        // Only error type 4100 gets a prompt with the retry label. Every other type shows the
        // empty-URL message without button text.
        if (mVodErrorEvent.getType() == 4100) {
            promptLayout.setPromptInfo(R.drawable.play_error, getString(R.string.video_play_fail), getString(R.string.global_retry));
        } else {
            promptLayout.setPromptInfo(R.drawable.play_error, getString(R.string.video_play_error_url_null));
        }

        // The listener is installed for both prompt variants. A click shows loading, hides the
        // prompt and seeks to the controller's last recorded position.
        promptLayout.setPromptOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading("", R.drawable.bg_video);
                promptLayout.setVisibility(View.GONE);

                playController.seekTo(playController.getLastPosition());
            }
        });
        // Controls are hidden so they do not overlap the error prompt.
        setControlsVisible(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BackEvent mBackEvent) {
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(DragLayoutActionDownEvent mEvent) {

        long duration = playController.getDuration();
        // Until the controller reports a duration above 0, the portrait bar's max is used as the
        // end. For example, duration 0 and a bar max of 3600000 gives a range end of 3600000.
        if (duration <= 0) {
            duration = portraitControlLayout.getMax();
        }

        int position = portraitControlLayout.getCurrent();
        // A bar reading of 0 is treated as unknown, so the controller's position is used instead.
        if (position == 0) {
            position = (int) playController.getCurrentPosition();
        }

        // Both gesture views get the same range, so a drag starts from the same point in either
        // orientation.
        forwardOrBackView.setRange(position, (int) duration);
        portraitForwardOrBackView.setRange(position, (int) duration);
    }

    /**
     * PostThread delivers on the posting thread, not necessarily the main thread.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onEvent(VodPlayEvent mEvent) {

        switchEpisode(mEvent.getEpisodeInfo());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(SeekEvent mEvent) {

        int currentPosition = mEvent.getSeekTo();
        // A seek to the exact current position does nothing, not even the loading indicator.
        if (currentPosition == playController.getCurrentPosition()) {// seek to the same position
            return;
        }

        int duration = (int) playController.getDuration();

        // A seek at or past the end is pulled back to one second before it. For example, duration
        // 600000 and target 600000 gives a seek to 599000.
        if (currentPosition >= duration) {
            currentPosition = duration - 1000;
        }

        loadingLayout.showLoading("", 0);

        playController.seekTo(currentPosition);
        // The bars show the requested value, not the clamped one. A max of -1 is passed when the
        // duration is unknown.
        portraitControlLayout.setProgress(mEvent.getSeekTo(), duration > 0 ? duration : -1);
        playControlView.setProgress(mEvent.getSeekTo(), duration > 0 ? duration : -1);

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VodJudgePlayEvent mPlayEvent) {

        // A null event is ignored.
        if (null == mPlayEvent) return;

        // Type 4097 checks the flow and plays with true, types 4098 and 4099 both show the buy
        // prompt, and any other type is ignored.
        switch (mPlayEvent.getType()) {

            case 4097: {
                checkFlowAndPlay(true);
                break;
            }
            case 4098: {
                showBuyPrompt();
                break;
            }
            case 4099: {
                showBuyPrompt();
                break;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VodPlayTimeProgressEvent mEvent) {

        long duration = mEvent.getDuration();
        int currentPosition = mEvent.getCurrentProgress();

        // The initial progress event only sets the landscape bar. It then posts
        // DragLayoutActionDownEvent so the gesture views get their range, and it leaves loading
        // and the prompt as they are.
        if (mEvent.isInit()) {
            playControlView.setProgress(currentPosition, (int) duration);

            EventBus.getDefault().post(new DragLayoutActionDownEvent());
            return;
        }

        // Any later progress tick means playback is running, so loading and the prompt are cleared
        // and the play state is redrawn.
        loadingLayout.hideLoading();
        refreshPlayState();
        promptLayout.setVisibility(View.GONE);

        // When the duration is 0 or below, each bar keeps its own current max.
        portraitControlLayout.setProgress(currentPosition, duration > 0 ? (int) duration : portraitControlLayout.getMax());
        playControlView.setProgress(currentPosition, duration > 0 ? (int) duration : playControlView.getMax());

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(com.gartera.bean.event.vod.VodPlayEvent mPlayEvent) {
        // The parent handles the event first. Then 12289 redraws the play state, and 4097 hides
        // the prompt and shows or hides loading according to isShow.
        super.onEvent(mPlayEvent);

        switch (mPlayEvent.getType()) {
            case 12289:
                refreshPlayState();
                break;
            case 4097:
                promptLayout.setVisibility(View.GONE);
                setLoading(mPlayEvent.isShow());
                break;
        }
    }

    @Override
    public void onHorizontalMoveEnd(boolean b, int i) {

        // Seeking happens only once a URL is selected. In landscape, a locked control view ignores
        // the gesture.
        if (VodSelectManager.getInstance().hasUrl()) {

            if (isLandscape()) {

                if (!playControlView.isLocked()) {
                    hideControls();
                    forwardOrBackView.seekBy(i);
                }
            } else {
                portraitForwardOrBackView.seekBy(i);
            }
        }
    }

    @Override
    public void onTouchVerticalMove(boolean b, int i) {

        // Vertical drags act only in landscape. The flag b becomes the first argument of
        // BrightnessVolumeEvent, and i is passed through unchanged.
        if (isLandscape()) {
            if (b) {
                EventBus.getDefault().post(new BrightnessVolumeEvent(true, i));
            } else {
                EventBus.getDefault().post(new BrightnessVolumeEvent(false, i));
            }
        }

    }

    @Override
    public void onTouchHorizontalMove(int i) {

        Log.i("ForwardOrBackView", "------onTouchHorizontalMove:");
        // This mirrors onHorizontalMoveEnd but only updates the preview, and it does not check for
        // a URL.
        if (isLandscape()) {

            if (!playControlView.isLocked()) {

                hideControls();
                forwardOrBackView.setForwardInfo(i);
            }
        } else {
            portraitForwardOrBackView.setForwardInfo(i);
        }
    }

    @Override
    public void onSingleTap() {

        if (isLandscape()) {
            toggleControls();
        } else {
            // Portrait flips controlsVisible directly, while landscape uses toggleControls.
            if (controlsVisible) {
                setControlsVisible(false);
            } else {
                setControlsVisible(true);
            }
        }

    }

    @Override
    public void onTouchDown() {

    }

    @Override
    public void onError(int errorType) {

    }

    @Override
    public void onDeleteCollectFail(int result) {

        // A failed remove only clears the favorite loading state and shows a toast. The collect
        // flag is not changed.
        setFavoriteLoading(false);
        Toast.makeText(this, R.string.delete_collection_video_fail, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDeleteCollectSuccess() {

        setFavoriteLoading(false);
        // The flag is updated before refreshFavorite so the button redraws as not collected.
        VodInfoManager.getInstance().setCollect(false);
        refreshFavorite();

    }

    @Override
    public void onAddCollectFail(int result) {

        setFavoriteLoading(false);
        Toast.makeText(this, R.string.add_favorite_video_fail, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onAddCollectSuccess() {
        setFavoriteLoading(false);
        // The flag is updated before refreshFavorite so the button redraws as collected.
        VodInfoManager.getInstance().setCollect(true);
        refreshFavorite();

    }

    @Override
    public void onCheckCollectResult(boolean isCollect, boolean result) {
        // A check result and a check failure both end in onCollectChecked, and their arguments are
        // ignored.
        onCollectChecked();
    }
    @Override
    public void onCollectStateChanged(boolean isCollect, boolean result) {

    }

    @Override
    public void run() {
        // Each run of this Runnable hides the controls.
        setControlsVisible(false);
    }

    @Override
    public void onDeleteCollectResult(int type, int result) {

    }

    @Override
    public void onAddCollectResult(int type, int result) {

    }

    @Override
    public void onCheckCollectFail(int result) {
        onCollectChecked();
    }

}
