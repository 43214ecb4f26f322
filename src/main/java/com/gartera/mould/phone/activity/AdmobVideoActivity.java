/*
 * Plays an AdMob rewarded video. onCreate shows a loading layer and starts loading the ad, and
 * each resume, pause and destroy of the activity is passed on to the ad object. The inner listener
 * hides the loading layer once the video is ready, and finishes the activity on load failure or
 * when the video is closed. A granted reward runs an UpdatePackPresenter check, and an answer of
 * type 1 or 2 opens a non-cancellable dialog that leads to the login screen.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.gartera.bean.response.UpdatePackResponse;
import com.gartera.callback.UpdatePackCallback;
import com.gartera.ad.admob.AdmobRewardedVideoAd;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.ListDialog;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.presenter.UpdatePackPresenter;
import com.gartera.util.intent.IntentUtil;

import java.util.List;

/**
 * @Description 广告播放
 */
public class AdmobVideoActivity extends PhoneBaseActivity implements UpdatePackCallback {
    private AdmobRewardedVideoAd adLoader;
    private UpdatePackPresenter rewardPresenter;

    private LoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admob_video);
        loadingLayout = findViewById(R.id.loading_layout);
        // An empty message is passed, so the loading layer appears without text.
        loadingLayout.showLoading("");
        adLoader = new AdmobRewardedVideoAd();
        adLoader.load(this, new AdLoadListener());
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_admob_video);
    }

    @Override
    public void onResume() {
        // adLoader is always created in onCreate, so it is non-null in this and every later
        // lifecycle callback.
        adLoader.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        adLoader.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adLoader.destroy(this);
        super.onDestroy();
    }

    private class AdLoadListener implements AdmobRewardedVideoAd.RewardedVideoCallback {

        @Override
        public void onVideoLoaded() {
            loadingLayout.hideLoading();
        }

        @Override
        public void onVideoFailed() {
            loadingLayout.hideLoading();
            Toast.makeText(AdmobVideoActivity.this, R.string.admob_ad_video_fail, Toast.LENGTH_SHORT).show();
            // After the toast the activity finishes, which returns the user to the previous screen
            // without playing anything.
            finish();
        }

        @Override
        public void onRewardGranted() {
            // The reward is handled by onCancel, which starts the pack check.
            onCancel();
        }

        @Override
        public void onVideoClosed() {
            finish();
        }
    }

    private void onCancel() {
        // A new presenter is created on every call and replaces any earlier one held in the field.
        rewardPresenter = new UpdatePackPresenter(this);
        rewardPresenter.checkUpdate();
    }

    @Override
    public void onUpdateSuccess(UpdatePackResponse response) {
        if (null != response) {
            int type = response.getType();
            // Only types 1 and 2 open the dialog; a null response, any other type and
            // onUpdateError leave the screen unchanged.
            if (type == 1 || type == 2) {
                showRewardDialog();
            }
        }
    }

    @Override
    public void onUpdateError(int error) {
    }

    @Override
    public void onIdsLoaded(List<Integer> ids) {

    }

    @Override
    public void onFlagChanged(boolean visible) {

    }

    private void showRewardDialog() {
        ListDialog listDialog = new ListDialog(this);
        // Being non-cancellable, the dialog cannot be closed with back or by tapping outside, only
        // through its buttons.
        listDialog.setCancelable(false);
        listDialog.setMessagePadding(10, 80);
        listDialog.setFirstItem(getString(R.string.global_prompt),
                getString(R.string.pack_reward_success), getString(R.string.goto_relogin));
        listDialog.setListener(new ListDialog.ThreeButtonListener() {
            @Override
            public void onFirstClick() {
                // Only the first button acts; the second and third callbacks are empty.
                IntentUtil.gotoLogin(AdmobVideoActivity.this, false);
            }

            @Override
            public void onSecondClick() {
            }

            @Override
            public void onThirdClick() {
            }
        });
        listDialog.show();
    }
}
