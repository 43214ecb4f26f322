/*
 * Runs the startup sequence: startup checks, then a splash view and a startup ad, before moving to
 * the home screen. onCreate stops early on an init error code or a missing chip id, and shows a
 * dialog from the subclass. Otherwise it builds the views and asks AdPresenter for an ad. Three
 * flags (splash, ad, login) are raised by the ad view, the splash animation and the ad presenter
 * callbacks. tryEnterHome() calls enterHome() only once all three are true and the activity is
 * active. When the 18+ restriction is configured, automatic entry is blocked, and only the
 * restricted view's left button leads home.
 */
package com.gartera.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.StringUtils;
import com.gartera.Session;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.callback.AdContract;
import com.gartera.config.AppConfig;
import com.gartera.config.SystemConfig;
import com.gartera.report.ReportHelper;
import com.gartera.manager.AreaCodeManager;
import com.gartera.manager.TimeSyncManager;
import com.gartera.presenter.AdPresenter;
import com.gartera.sdk.R;
import com.gartera.ui.splash.ClipFillView;
import com.gartera.ui.splash.LogoView;
import com.gartera.ui.splash.RestrictedView;
import com.gartera.ui.splash.SplashAdView;
import com.gartera.ui.splash.SplashImageView;
import com.gartera.ui.splash.SplashListener;
import com.gartera.ui.splash.SplashLoadingView;
import com.gartera.ui.splash.SplashView;
import com.gartera.util2.DeviceInfo;
import com.gartera.util.intent.IntentUtil;
import com.zalnotix.tvlayout.TvRelativeLayout;

public abstract class BaseSplashActivity extends GarteraActivity implements DialogInterface.OnKeyListener, View.OnClickListener, AdContract.AdListener, SplashAdView.AdListener, SplashListener {
    private TextView versionText;
    private TvRelativeLayout loadingContainer;
    private SplashAdView adView;
    private View splashView = null;
    /**
     * Each of the three flags gates tryEnterHome(); see the callbacks below for which event raises
     * each one.
     */
    private boolean isAdEnd = false;
    private boolean isSplashEnd = false;
    private boolean isLoginEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPhoneMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        Log.v("DistributeUtil", "------\n" + "base");

        initSdk();

        // Read after initSdk(), which runs first. A non-zero code shows the error dialog and
        // returns before any views exist, so later view fields stay null.
        int errorCode = SystemConfig.getInstance().getPpcoreInit();
        if (errorCode != 0) {
            createErrorDialog(getString(R.string.ppcore_error_init, errorCode + "") + "\nV: " + PackageUtils.getCurrentVersionName(this))
                    .setOnKeyListener(this);
            return;
        }

        if (AppConfig.getInstance().isNewRom() && StringUtils.isBlank(DeviceInfo.getInstance().getChipId())) {
            createErrorDialog(getString(R.string.init_error_chipid) + "\nV: " + PackageUtils.getCurrentVersionName(this))
                    .setOnKeyListener(this);
            return;
        }

        // Subclass hook; returning true ends onCreate here, with no views built and no ad
        // requested.
        if (shouldSkipInit()) {
            return;
        }

        if (!TimeSyncManager.isSynced()) {
            TimeSyncManager.getInstance().setUpdating(true);
        }

        AreaCodeManager.getInstance().resetRequesting();

        ReportHelper.getInstance().startChannelReport();

        Session.getInstance().setLoggedIn(false);

        SystemConfig.getInstance().setOpenLock(false);

        // Views must exist before loadAd(), because the ad callbacks touch adView, versionText and
        // loadingContainer.
        initViews();

        isLoginEnd = false;
        // Under the 18+ restriction the completion hook is not called here at all.
        if (!AppConfig.getInstance().isHave18Restricted()) {
            onInitComplete();
        }

        new AdPresenter(this).loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        dispatchKeyEvent(keyEvent);
        // Returning false leaves the key unconsumed, so the dialog still applies its own handling
        // after the activity has seen it.
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    protected void initViews() {
        setContentView(R.layout.activity_splash);

        loadingContainer = (TvRelativeLayout) findViewById(R.id.splash_loading);
        adView = (SplashAdView) findViewById(R.id.splash_ad_view);
        adView.setListener(this);
        adView.setPhone(isPhoneMode());
        versionText = (TextView) findViewById(R.id.splash_version_text_view);

        initSplashView();
    }


    protected void initSplashView() {
        // Types 0 to 4 each pick a view. Any other value leaves splashView null, so nothing is
        // added and the view cannot be animated later.
        int splash = AppConfig.getInstance().getTypeSplash();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        switch (splash) {
            case 0:
                ClipFillView clipView = new ClipFillView(this);
                // Only the clip-fill logo gets a fixed 503 by 109 size, centred; the other types
                // fill the container.
                params = new RelativeLayout.LayoutParams(503, 109);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                clipView.setInvalidateTime(180);
                clipView.setCoverColor(R.color.global_c_09);
                clipView.setOriginColor(R.color.global_c_05);
                clipView.setOriginBitmap(R.mipmap.splash_logo_origin);
                clipView.setCoverBitmap(R.mipmap.splash_logo_cover);
                clipView.prepare();
                splashView = clipView;
                break;
            case 1:
                splashView = new LogoView(this);
                break;
            case 2:
                SplashImageView imageView = new SplashImageView(this);
                imageView.setImageResource(R.mipmap.splash_image_view);
                splashView = imageView;
                break;
            case 3:
                RestrictedView restrictedView = new RestrictedView(this);
                // The restricted view's two buttons report to onClick() below, which is the only
                // route home in restricted mode.
                restrictedView.setOnButtonClickListener(this);
                splashView = restrictedView;
                versionText.setTextColor(Color.WHITE);
                break;
            case 4:
                splashView = new SplashLoadingView(this);
                break;
        }

        if (splashView != null) {
            splashView.setLayoutParams(params);
            loadingContainer.addView(splashView);
        }

        // The container starts hidden; it becomes visible when an ad is skipped or when the
        // activity returns from the ad web page.
        setLoadingVisibility(View.GONE, false);
    }

    protected void setLoadingBackground(int resource) {
        loadingContainer.setBackgroundColor(resource);
    }

    private void setLoadingVisibility(int loadingViewVisibility, boolean start) {
        // Starting the animation requires splashView to be set and to implement SplashView; the
        // listener routes its end to onFinished(), which raises isSplashEnd.
        if (loadingViewVisibility == View.VISIBLE && start) {
            SplashView anim = (SplashView) splashView;
            anim.setListener(this);
            anim.start();
        }
        loadingContainer.setVisibility(loadingViewVisibility);
    }

    @Override
    public void onAdError(String code) {
        // Only the version line is updated with the error code; none of the three gating flags
        // change here.
        versionText.setVisibility(View.VISIBLE);
        versionText.setText(getString(R.string.global_version_string, code));
    }

    @Override
    public void onAdLoaded(AdBean adData) {
        isAdEnd = false;
        // The splash container is hidden while the ad shows, so the splash stage counts as done
        // right away.
        isSplashEnd = true;
        setLoadingVisibility(View.GONE, false);
        if (adView.showAd(adData)) {
            isAdEnd = false;
        } else {
            // When showAd() returns false, nothing is displayed, so the ad stage is closed at once
            // and entry is attempted.
            onAdFinished("showStartAd");
        }
    }

    @Override
    public void onAdSkip() {
        // Skipping ends the ad stage but reopens the splash stage. isSplashEnd is lowered, and the
        // animation is started so that its end calls onFinished().
        isAdEnd = true;
        isSplashEnd = false;
        adView.setVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE, true);
    }

    @Override
    public void onAdFinish() {
        // Both this and onAdClose() raise the login flag, so either ad-view event completes that
        // stage.
        isLoginEnd = true;
        tryEnterHome("gotoLogin");
    }

    @Override
    public void onAdClose() {
        isLoginEnd = true;
        tryEnterHome("goToRegister");
    }

    @Override
    public void onFinished() {
        isSplashEnd = true;
        tryEnterHome("onAnimatorEnd");
    }

    protected void tryEnterHome(String from) {
        if (AppConfig.getInstance().isHave18Restricted()) {
            logWarning("show Restricted");
            return;
        }
        logWarning("where:" + from + "\n" + isActive + "\n" + isFinishing());
        // isActive is false between onPause and onResume, so callbacks that arrive while another
        // screen is in front are dropped.
        if (!isActive || isFinishing()) {
            return;
        }

        logWarning("isSplashEnd:" + isSplashEnd + "\nisAdEnd:" + isAdEnd + "\nisLoginEnd:" + isLoginEnd);
        // Example: after onAdLoaded() (splash true) and onAdFinished() (ad true), home is still
        // not entered until onAdFinish() or onAdClose() sets the login flag.
        if (isSplashEnd && isAdEnd && isLoginEnd) {
            enterHome();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_restricted_button_left) {
            // Subclasses can block this button with isRestrictedRetryBlocked(); by default it goes
            // straight home without the flag checks.
            if (!isRestrictedRetryBlocked()) {
                enterHome();
            }
        } else if (id == R.id.layout_restricted_button_right) {
            System.exit(0);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        // The splash container is shown without starting the animation, so isSplashEnd keeps
        // whatever value it had.
        setLoadingVisibility(View.VISIBLE, false);
        // The result arrives before onResume, while isActive is still false from onPause. Setting
        // it here lets the tryEnterHome() call below proceed.
        isActive = true;
        onAdFinished("onActivityResult");
    }

    @Override
    public void onAdClicked(String adUrl) {
        // Request code 4112 brings control back through onActivityResult(), which ends the ad
        // stage.
        IntentUtil.openWebForResult(this, adUrl, 4112);
    }

    @Override
    public void onAdFinished(String where) {
        isAdEnd = true;
        tryEnterHome("showStartAd");
    }

    @Override
    @NonNull
    protected String getPageName() {
        return getString(R.string.activity_name_splash);
    }

    protected void logWarning(String msg) {
        Log.w("BaseSplashActivity", msg);
    }

    protected abstract Dialog createErrorDialog(String error);

    @Override
    public boolean isMenuKeyEnabled() {
        return true;
    }

    protected boolean shouldSkipInit() {
        return false;
    }

    protected abstract void initSdk();

    protected boolean isRestrictedRetryBlocked() {
        return false;
    }

    protected void onInitComplete() {

    }

    @Override
    protected void onShowProgress() {

    }

    @Override
    protected void onHideProgress() {

    }

    @Override
    protected void onNetworkConnected() {

    }

    @Override
    protected void onNetworkDisconnected() {

    }

    public boolean isPhoneMode() {
        return false;
    }
}
