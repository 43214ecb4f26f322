/*
 * Adds pause and loading ads on top of the base VOD player and binds the two ad views after the
 * base layout. A ChangePlayStatus event toggles playback and shows a page ad while paused;
 * VodPlayEvent decides when a float ad is shown during loading. Ad screens report back through
 * onActivityResult with the request codes 4098 and 4097 that the views were given. The player is
 * first told which state to return to, and then both ads are hidden.
 */
package com.gartera.sdk.phone.activity.vod;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.bean.event.ChangePlayStatus;
import com.gartera.bean.event.vod.VodPlayEvent;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.ad.manager.AdObtainManager;
import com.gartera.mould.phone.widget.VideoLoadAdView;
import com.gartera.mould.phone.widget.VideoPauseAdView;
import com.gartera.sdk.phone.R;
import com.gartera.ui.view.BaseAdView;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public abstract class PhoneVodAdPlayActivity extends BasePhoneVodPlayActivity implements BaseAdView.OnAdListener {

    private VideoPauseAdView pauseAdView;
    private VideoLoadAdView loadAdView;

    @Override
    void applyLanguage() {
        super.applyLanguage();

        pauseAdView = (VideoPauseAdView) findViewById(R.id.video_pause_ad_view);
        loadAdView = (VideoLoadAdView) findViewById(R.id.video_load_ad_view);

        loadAdView.setListener(this);
        pauseAdView.setListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4098 is the code given to the pause ad and 4097 the code given to the load ad, so each
        // result restores the matching player state.
        if (requestCode == 4098) {
            playController.onActivityPause();
            onAdResult("onActivityResult 1");
        } else if (requestCode == 4097) {
            playController.onActivityLoading();
            onAdResult("onActivityResult 2");
        }

    }

    @Override
    void setAdSize(int adWidthId, int adHeightId) {
        // Both sides are scaled by scaleX, so the ad keeps its aspect ratio; for example 300 px at
        // scale 1.5 gives 450.
        float adWidth = getResources().getDimension(adWidthId) * ScreenAdapter.scaleX;
        float adHeight = getResources().getDimension(adHeightId) * ScreenAdapter.scaleX;
        ViewGroup.LayoutParams layoutParams = pauseAdView.getLayoutParams();
        layoutParams.width = (int) adWidth;
        layoutParams.height = (int) adHeight;
        pauseAdView.setLayoutParams(layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChangePlayStatus e) {
        // Playing means pause and show the pause ad, with pausedByAd set so onResume does not
        // restart playback. Otherwise the flag is cleared, playback resumes and the ad is hidden.
        if (playController.isPlaying2()) {
            playController.pause();

            pausedByAd = true;
            setPauseAdVisible(true);
        } else {
            pausedByAd = false;
            playController.resume();

            setPauseAdVisible(false);
        }

        refreshPlayState();
    }

    public void onEvent(VodPlayEvent event) {
        switch (event.getType()) {
            // Type 16385 shows or hides the load ad as the event says; type 4097 can only hide it.
            case 16385:
                boolean showLoadAd = event.isShow();
                setLoadAdVisible(showLoadAd);
                break;

            case 4097:
                if (!event.isShow()) {
                    setLoadAdVisible(false);
                }
                break;
        }
    }

    private void setLoadAdVisible(boolean isShow) {
        if (isShow) {
            AdBean adBean = AdObtainManager.getInstance().nextFloatAd();
            // With no ad available the view's visibility is left as it is.
            if (null != adBean) {
                loadAdView.setVisibility(View.VISIBLE);
                loadAdView.setAdBean(adBean, 4097);
            }
        } else {
            loadAdView.setVisibility(View.GONE);
        }
    }


    private void setPauseAdVisible(boolean isShow) {
        if (isShow) {
            AdBean adBean = AdObtainManager.getInstance().nextPageAd();
            if (null != adBean) {
                pauseAdView.setVisibility(View.VISIBLE);
                pauseAdView.setAdBean(adBean, 4098);
            }
        } else {
            pauseAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAdResult(String adResult) {
        // The text passed in is not used; both ads are always hidden.
        setPauseAdVisible(false);
        setLoadAdVisible(false);
    }

    @Override
    public void onAdEnded() {
        playController.markEnded();
    }
}
