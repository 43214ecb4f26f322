/*
 * Drives the phone live-TV screen: it builds the video, portrait channel list and overlay views,
 * then runs playback through small state objects (InitState, LoadingState, PlayingState,
 * NetworkErrorState, StopState) handed to changeStatus. onStart starts the presenter and channel
 * controller and enters InitState. InitState picks the next state from connectivity and cached
 * channels, and PlayingState either plays the current channel or stops behind a metered-network
 * prompt. EventBus handlers on the main thread react to channel, buffering, network, ad and back
 * events by switching state or updating the loading and popup overlays. setRequestedOrientation is
 * overridden so every orientation change also relays out the video area and portrait views.
 */
package com.gartera.sdk.phone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lordara.base.utils.NetInfoUtils;
import com.gartera.activity.BaseTvActivity;
import com.gartera.bean.event.BackEvent;
import com.gartera.bean.event.BrightnessVolumeEvent;
import com.gartera.bean.event.ChannelDataUpdateEvent;
import com.gartera.bean.event.ChannelListChooseEvent;
import com.gartera.bean.event.ControlLiveLoadAdEvent;
import com.gartera.bean.event.LoadChannelDataErrorEvent;
import com.gartera.bean.event.NetworkChangeEvent;
import com.gartera.bean.event.PlayChannelEvent;
import com.gartera.bean.event.PlayOnBufferEvent;
import com.gartera.bean.event.PlayOnReplayEvent;
import com.gartera.bean.event.PlaySelectEvent;
import com.gartera.bean.event.ShowEpgEvent;
import com.gartera.bean.event.ShowNumberChannelEvent;
import com.gartera.bean.event.tv.BufferingUpdateEvent;
import com.gartera.bean.event.tv.PhoneTvPersonalEvent;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.config.AppConfig;
import com.gartera.config.PlayConfig;
import com.gartera.ad.manager.AdObtainManager;
import com.gartera.ad.admob.AdDisplayController;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.data.epg.LiveTvPlayerManager;
import com.gartera.data.epg.SelectManager;
import com.gartera.mould.phone.dialog.LiveGuideDialog;
import com.gartera.mould.phone.widget.DragLayout;
import com.gartera.mould.phone.widget.LiveControlView;
import com.gartera.mould.phone.widget.LiveChannelPopupWindow;
import com.gartera.mould.phone.widget.NumberSelectPopupWindow;
import com.gartera.mould.phone.widget.EpgPopupWindow;
import com.gartera.mould.phone.widget.LivePortraitChannelView;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.mould.phone.widget.NetworkErrorLayout;
import com.gartera.mould.phone.widget.VideoLoadAdView;
import com.gartera.player.PlayerEventListener;
import com.gartera.presenter.LiveChannelPresenter;
import com.gartera.status.LiveTvPlayStatus;
import com.gartera.status.LiveTvPlayStatusHandler;
import com.gartera.ui.widget.live.DebugView;
import com.gartera.ui.widget.live.LiveTvVideoView;
import com.gartera.util2.NetworkTypeUtil;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.util.prefs.PreferencesHelper;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Also serves as the click listener for its buttons and as the PlayerEventListener of the drag
 * layout, whose gestures arrive through the onPlay and onBuffering callbacks below.
 */
public class PhoneLiveTvActivity extends BaseTvActivity implements View.OnClickListener,
        PlayerEventListener {
    private ViewGroup rootLayout;
    private LiveControlView liveControlView;
    /**
     * Set once the user taps continue on the metered-network prompt; while true, neither
     * PlayingState nor the network handler asks again on a non-Wi-Fi connection.
     */
    private boolean continuePlay;
    /**
     * Passed to the channel controller, both popups, the portrait list and the search screen so
     * they all use the same channel set; it is read when each of them is created.
     */
    public boolean lockPage = false;
    /**
     * Gates the float ad on the next channel change; onActivityResult clears it so one change
     * after returning from the ad goes without an ad.
     */
    private boolean adShown = true;
    private AdDisplayController adManager;

    private ImageView backButton;
    private ViewGroup portraitLayout;
    private NumberSelectPopupWindow numberChannelPopup;
    private LiveGuideDialog firstRunDialog;

    private ImageView fullScreenButton;
    private VideoLoadAdView loadAdView;
    private LoadingLayout loadingLayout;
    private NetworkErrorLayout networkErrorLayout;
    private LivePortraitChannelView portraitChannelView;
    private LiveChannelPopupWindow channelListPopup;
    private LiveTvPlayerManager playerController;
    private LiveChannelPresenter presenter;
    private SelectManager channelController;
    private DebugView debugView;
    /**
     * Time of the last accepted VR channel gesture, used to throttle VR channel switching to one
     * switch per second.
     */
    private long lastVrKeyTime = 0L;
    private ImageView personalButton;
    private ViewGroup videoLayout;
    private LiveTvVideoView videoView;
    private DragLayout dragLayout;
    private View portraitMenu;
    private ImageView searchButton;
    private ChannelDataManager channelManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        channelManager = ChannelDataManager.getInstance();
        // Built before initViews so the portrait list and the popups can read its current type and
        // channel as soon as they are filled.
        channelController = new SelectManager(lockPage);
        channelController.setChannelsChanged(true);
        // Must exist before initViews, which gives it the video view.
        playerController = new LiveTvPlayerManager(this);
        initViews();
        // In phone full mode the screen is locked to landscape and the toggle button is hidden, so
        // the portrait layout is never shown; this runs after initViews because the overridden
        // setRequestedOrientation touches the views.
        if (PlayConfig.getInstance().isPhoneTvFull()) {
            fullScreenButton.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_live_phone);
        ViewGroup admobRoot = (ViewGroup) findViewById(R.id.admob_root);
        adManager = new AdDisplayController(admobRoot, this);
        // Balanced by unregister in onDestroy.
        adManager.register();
        portraitChannelView = (LivePortraitChannelView) findViewById(R.id.portrait_channel_view);
        if (portraitChannelView != null) {
            portraitChannelView.setLockPage(lockPage);
        }
        backButton = ((ImageView) findViewById(R.id.live_phone_back));
        loadAdView = ((VideoLoadAdView) findViewById(R.id.load_ad_view));

        portraitMenu = findViewById(R.id.portrait_menu);
        videoLayout = ((ViewGroup) findViewById(R.id.video_layout));
        fullScreenButton = ((ImageView) findViewById(R.id.full_screen));
        portraitLayout = ((ViewGroup) findViewById(R.id.portrait_layout));
        loadingLayout = ((LoadingLayout) findViewById(R.id.loadingLayout));
        networkErrorLayout = ((NetworkErrorLayout) findViewById(R.id.network_error_layout));
        rootLayout = ((ViewGroup) findViewById(R.id.root_layout));
        dragLayout = (DragLayout) findViewById(R.id.drag_layout);
        videoView = (LiveTvVideoView) findViewById(R.id.videoView);
        playerController.setVideoView(videoView);
        debugView = (DebugView) findViewById(R.id.debugView);
        dragLayout.setOnEventListener(this);

        fullScreenButton.setOnClickListener(this);
        personalButton = ((ImageView) findViewById(R.id.personal));
        searchButton = ((ImageView) findViewById(R.id.live_phone_search));
        liveControlView = ((LiveControlView) findViewById(R.id.live_control_view));
        personalButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        loadingLayout.showLoading(getString(R.string.tv_data_loading));

        // Continue on the metered prompt: changeStatus gets null and then a new PlayingState, the
        // same pair startPlayback uses with InitState, and continuePlay stops the prompt from
        // coming back.
        networkErrorLayout.setContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuePlay = true;
                networkErrorLayout.hideErrorContent();
                networkErrorLayout.hideFlowPrompt();
                changeStatus((LiveTvPlayStatusHandler) null);
                changeStatus(new PlayingState());
            }
        });

        View demoFlag = findViewById(R.id.demo);
        if (getResources().getBoolean(R.bool.isDemo)) {
            demoFlag.setVisibility(View.VISIBLE);
        } else {
            demoFlag.setVisibility(View.GONE);
        }

        updatePersonalButton();

        backButton.setOnClickListener(this);
        refreshChannelData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start builds a new presenter and stops any earlier one first, so at most one
        // presenter is running; onStop relies on this field being set here.
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
        presenter = new LiveChannelPresenter(true);
        presenter.start();
        if (channelController != null) {
            channelController.start();
        }

        // Playback starts again from InitState on every start, after onStop put the screen in
        // StopState.
        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Popups and the first-run dialog are dropped here, so the next showChannelList builds a
        // new popup.
        dismissPopups();
        presenter.stop();
        channelController.stop();
        changeStatus(new StopState());
    }

    @Override
    protected void onDestroy() {
        if (debugView != null) {
            debugView.release();
        }
        adManager.unregister();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // 4097 is the request code showAdView hands to the ad view. Coming back from it hides the
        // ad and clears adShown, so the next PlayChannelEvent shows no ad.
        if (requestCode == 4097) {
            adShown = false;
            showAdView(false);
        }
    }

    /**
     * These four PlayerEventListener callbacks take no action on this screen.
     */
    @Override
    public void onChannelChanged(int bufferCount, int currentChannel) {
    }

    @Override
    public void onPositionChanged(int totalPosition, int currentPosition) {
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen, boolean scaled) {
    }

    @Override
    public void onError(int errorCode) {
    }

    /**
     * Fills the popup again from the channel manager on every call, so the current type and
     * channel are up to date; an existing popup is reused and only shown when it is not already
     * visible.
     */
    public void showChannelList() {
        if (liveControlView.isShown()) {
            liveControlView.setVisibility(View.GONE);
        }
        if (channelListPopup == null) {
            channelListPopup = new LiveChannelPopupWindow(this, lockPage);
        }
        channelListPopup.setChannelData(ChannelDataManager.getInstance().getTypes(lockPage), channelController.getCurrentType(), channelController.getCurrentChannel());
        if (!channelListPopup.isShowing()) {
            channelListPopup.showAtLocation(this.rootLayout, Gravity.LEFT, 0, 0);
        }
    }

    /**
     * Unlike the channel list, the number picker is dismissed and created anew on each call, so it
     * always starts at the current channel.
     */
    public void showNumberChannelList() {
        if (numberChannelPopup != null) {
            numberChannelPopup.dismiss();
        }
        numberChannelPopup = new NumberSelectPopupWindow(this, lockPage);
        numberChannelPopup.setCurrentChannel(channelController.getCurrentChannel());
        numberChannelPopup.showAtLocation(this.rootLayout, Gravity.LEFT, 0, 0);
    }

    public boolean isControlVisible() {
        return liveControlView.isActive();
    }

    /**
     * In VR the control bar is not used: a tap opens the channel list unless it is already open.
     * Otherwise the tap toggles the control bar.
     */
    public void toggleControls() {
        if (AppConfig.getInstance().isVr()) {
            if (channelListPopup == null || !channelListPopup.isOpen()) {
                showChannelList();
            }
        } else {
            if (this.liveControlView.isShown()) {
                hideControls();
            } else {
                showControls();
            }
        }
    }

    private void showControls() {
        this.liveControlView.setChannel(this.channelController.getCurrentChannel());
        this.liveControlView.setActive(true);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.dragLayout
                .getLayoutParams();
        // Insets the drag area above and below the control bar by 120 scaled units; a scaleX of
        // 1.5 gives 180 pixels for each margin. hideControls sets both margins back to 0.
        params.bottomMargin = (int) (ScreenAdapter.scaleX * 120);
        params.topMargin = (int) (ScreenAdapter.scaleX * 120);
        this.dragLayout.setLayoutParams(params);
    }

    private void hideControls() {
        this.liveControlView.setActive(false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.dragLayout
                .getLayoutParams();
        params.bottomMargin = 0;
        params.topMargin = 0;
        this.dragLayout.setLayoutParams(params);
    }

    private void showFirstRunHint() {
        // The preference defaults to true and is set to false once the guide has been shown, so
        // the guide appears only on the first landscape entry.
        boolean firstRunLive = ((PreferencesHelper) PreferenceStore.getInstance())
                .getBooleanOr("key_is_first_in_live", true);
        if (firstRunLive) {
            firstRunDialog = new LiveGuideDialog(this);
            firstRunDialog.show();
            PreferenceStore.getInstance().putBoolean("key_is_first_in_live", false);
        }
    }

    private void dismissPopups() {
        if (channelListPopup != null) {
            channelListPopup.dismiss();
            channelListPopup = null;
        }
        if (firstRunDialog != null) {
            firstRunDialog.dismiss();
            firstRunDialog = null;
        }
    }

    private void startPlayback() {
        // The null status comes before the new InitState, which then chooses the next state in its
        // stop method.
        changeStatus((LiveTvPlayStatusHandler) null);
        changeStatus(new InitState());
    }

    @Override
    public void onClick(View v) {
        if (v == fullScreenButton) {
            // Toggles between portrait and landscape through the overridden
            // setRequestedOrientation, which also relays out the views.
            if (isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (v == personalButton) {
            IntentUtil.gotoPhonePersonal(this);
        } else if (v == searchButton) {
            Intent intent = new Intent(this, PhoneLiveTvSearchActivity.class);
            intent.putExtra("LOCK_PAGE", lockPage);
            TvChannelBean currChannel = channelController.getCurrentChannel();
            // The search screen uses this id to highlight the current channel; with no current
            // channel it gets -1.
            intent.putExtra("channel_id", currChannel != null ? currChannel.getId() : -1);
            startActivity(intent);
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing, int percent) {
        // Handled only in landscape while the control bar is hidden: a playing result opens the
        // channel list, any other result goes to onPlayerReady.
        if (isLandscape() && !isControlVisible()) {
            if (playing) {
                showChannelList();
            } else {
                onPlayerReady();
            }
        }
    }

    @Override
    public void onPlayStopped() {
        if (isLandscape()) {
            toggleControls();
        }
    }

    @Override
    public void onBufferingChanged(boolean show, int percent) {
        if (isLandscape() && !isControlVisible()) {
            // In VR the gesture switches channels instead. For example, gestures at 5000 ms and
            // 5600 ms: the second is ignored because 600 is under 1000; one at 6100 ms is accepted
            // and becomes the new reference time.
            if (AppConfig.getInstance().isVr()) {
                // In VR mode the gesture switches channels, at most once per second
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastVrKeyTime < 1000) {
                    return;
                }
                lastVrKeyTime = currentTime;
                // The sign of percent gives the direction: a negative value sends DPAD_UP to the
                // channel controller and any other value sends DPAD_DOWN.
                if (percent < 0) {
                    channelController.sendKey(KeyEvent.KEYCODE_DPAD_UP);
                } else {
                    channelController.sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
                }

            } else {
                // Outside VR the gesture is posted as a BrightnessVolumeEvent with the same flag
                // and percent, for whichever subscriber shows the adjustment.
                if (show) {
                    EventBus.getDefault().post(new BrightnessVolumeEvent(true, percent));
                } else {
                    EventBus.getDefault().post(new BrightnessVolumeEvent(false, percent));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In full mode back leaves at once. Otherwise back from landscape returns to portrait
        // first, and only back from portrait leaves.
        if (PlayConfig.getInstance().isPhoneTvFull()) {
            handleBackPress();
        } else {
            if (isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                handleBackPress();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PhoneTvPersonalEvent event) {
        // The intent is limited to this app's package and is started only if an activity resolves
        // it, so startActivity is not called when no such screen exists.
        Intent intent = new Intent("com.gartera.action.PAD_PERSONAL");
        intent.setPackage(getPackageName());
        boolean isSuccess = intent.resolveActivity(getPackageManager()) != null;
        if (isSuccess) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChannelListChooseEvent event) {
        if (channelListPopup == null) {
            return;
        }
        // Only VR mode closes the list after a choice. The field is kept, so showChannelList
        // reuses this popup.
        if (!AppConfig.getInstance().isVr()) {
            return;
        }
        channelListPopup.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ShowNumberChannelEvent event) {
        liveControlView.setVisibility(View.GONE);
        showNumberChannelList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ShowEpgEvent event) {
        EpgPopupWindow epgPopupWindow = new EpgPopupWindow(this);
        epgPopupWindow.setChannel(event.getTvChannelBean());
        epgPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PlayChannelEvent event) {
        // The float ad is shown on each channel change, except the first change after returning
        // from the ad activity, which only sets adShown back to true.
        if (adShown) {
            showAdView(true);
        } else {
            adShown = true;
        }
        refreshChannelData();
        // The loading text is the player manager's getPosition value divided by 1024 with a Kb/s
        // suffix; the buffering handler below builds its text the same way.
        loadingLayout.showLoading(playerController.getPosition() / 1024 + "Kb/s");
        event.getAction();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PlayOnBufferEvent event) {
        loadingLayout.showLoading(playerController.getPosition() / 1024 + "Kb/s");
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PlayOnReplayEvent event) {
        loadingLayout.hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PlaySelectEvent event) {
        loadingLayout.hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BufferingUpdateEvent event) {
        loadingLayout.showLoading(event.getRate() / 1024 + "Kb/s");
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(LoadChannelDataErrorEvent event) {
        // A failure marked isShowDialog replaces the spinner with a channel-list failure message.
        // Any other failure keeps the spinner, with event.count put into the error text.
        if (event.isShowDialog) {
            loadingLayout.hideLoading();
            loadingLayout.showMessage(getString(R.string.live_tv_play_channel_list_failed));
        } else {
            loadingLayout.showLoading(getString(R.string.tv_data_loading_error, "" + event.count));
        }
    }

    public void onPlayerReady() {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NetworkChangeEvent event) {
        // When the network comes back from an error state, playback restarts from InitState. On
        // any other recovery over a non-Wi-Fi link, unless the user chose to continue, the flow
        // prompt is shown and playback stops. Otherwise a stopped screen restarts. When the
        // network goes down, NetworkErrorState is entered only once, since it is skipped if
        // already current.
        if (event.networkOk) {
            if (isStatus(LiveTvPlayStatus.NETWORK_ERROR)) {
                changeStatus(new InitState());
            } else {
                if (!continuePlay && NetworkTypeUtil.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
                    networkErrorLayout.hideErrorContent();
                    networkErrorLayout.showFlowPrompt();
                    changeStatus(new StopState());
                } else {
                    if (isStatus(LiveTvPlayStatus.STOP)) {
                        changeStatus(new InitState());
                    }
                }
            }
        } else {
            if (!isStatus(LiveTvPlayStatus.NETWORK_ERROR)) {
                changeStatus(new NetworkErrorState());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BackEvent event) {
        // Like onBackPressed, but outside full mode it always hides the controls and goes to
        // portrait, even when already in portrait.
        if (PlayConfig.getInstance().isPhoneTvFull()) {
            handleBackPress();
        } else {
            hideControls();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChannelDataUpdateEvent event) {
        // New channel data moves the screen into PlayingState only while it has no status or is in
        // INIT or LOADING; a stopped or error screen stays as it is, and the lists are still
        // refilled.
        channelController.setChannelsChanged(true);
        if (getStatus() == null || isStatus(LiveTvPlayStatus.INIT) || isStatus(LiveTvPlayStatus.LOADING)) {
            changeStatus(new PlayingState());
        }
        refreshChannelData();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ControlLiveLoadAdEvent event) {
        showAdView(event.isShow());
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // Both landscape values enlarge the video layout to fill the screen and hide the portrait
        // parts; any other value restores the portrait layout with a scaled fixed video height.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            backButton.setVisibility(View.GONE);
            portraitLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = this.videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            // Entering landscape is the point where the one-time guide dialog may appear.
            showFirstRunHint();
            orientationHelper.onLandscape();
        } else {
            orientationHelper.onPortrait();
            backButton.setVisibility(View.VISIBLE);
            portraitLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = this.videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (ScreenAdapter.scaleY * getResources().getDimension(R.dimen.video_content_height));
            videoLayout.setLayoutParams(layoutParams);
            // Portrait hides the control bar and refills the portrait channel list, since its data
            // may have changed while in landscape.
            liveControlView.setVisibility(View.GONE);
            refreshChannelData();
        }
    }

    private void updatePersonalButton() {
        // Either check can hide the button: it is hidden in SDK builds and when the personal page
        // cannot be opened.
        if (AppConfig.getInstance().isGarteraSdk()) {
            personalButton.setVisibility(View.GONE);
        }
        if (!IntentUtil.isPhonePersonalAvailable(this)) {
            personalButton.setVisibility(View.GONE);
        }
    }

    private void refreshChannelData() {
        // The landscape popup is refreshed only when it is already showing, so this never opens
        // it.
        if (isLandscape()) {
            if (channelListPopup != null && channelListPopup.isShowing()) {
                showChannelList();
            }
        }

        if (portraitChannelView != null) {
            // The portrait list is reset before it is refilled, so entries from the earlier data
            // do not remain.
            portraitChannelView.reset();
            portraitChannelView.setChannelData(ChannelDataManager.getInstance().getTypes(lockPage), channelController.getCurrentType(), channelController.getCurrentChannel());
        }
    }

    /**
     * start releases and unregisters the player and pauses and clears the channel controller; stop
     * registers the player again, resumes the controller, and then either plays or stops.
     */
    private class PlayingState extends LiveTvPlayStatusHandler {
        @Override
        public LiveTvPlayStatus getStatus() {
            return LiveTvPlayStatus.PLAY;
        }

        @Override
        public void start() {
            playerController.release();
            playerController.unregister();
            channelController.pause();
            channelController.clear();
        }

        @Override
        public void stop() {
            playerController.register();
            channelController.resume();
            // On a metered connection, ask before playing unless the user chose to continue
            if (NetInfoUtils.isConnected(PhoneLiveTvActivity.this)
                    && !continuePlay
                    && NetworkTypeUtil.getNetworkType(PhoneLiveTvActivity.this) != ConnectivityManager.TYPE_WIFI) {
                networkErrorLayout.hideErrorContent();
                networkErrorLayout.showFlowPrompt();
                changeStatus(new StopState());
            } else {
                channelController.playCurrent();
            }
        }
    }

    /**
     * stop sends a connected screen to PlayingState when the current type already has channels,
     * and otherwise to LoadingState to wait for data; with no connection it goes to
     * NetworkErrorState. start does nothing.
     */
    private class InitState extends LiveTvPlayStatusHandler {
        @Override
        public LiveTvPlayStatus getStatus() {
            return LiveTvPlayStatus.INIT;
        }

        @Override
        public void stop() {
            if (NetInfoUtils.isConnected(PhoneLiveTvActivity.this)) {
                if (channelManager.hasCurrentTypeChannels()) {
                    changeStatus(new PlayingState());
                } else {
                    changeStatus(new LoadingState());
                }
            } else {
                changeStatus(new NetworkErrorState());
            }
        }

        @Override
        public void start() {

        }
    }

    private class LoadingState extends LiveTvPlayStatusHandler {
        @Override
        public LiveTvPlayStatus getStatus() {
            return LiveTvPlayStatus.LOADING;
        }

        @Override
        public void start() {
            loadingLayout.hideLoading();
        }

        @Override
        public void stop() {
            // The empty string shows the spinner without text; start hides it again.
            loadingLayout.showLoading("");
        }
    }

    private class NetworkErrorState extends LiveTvPlayStatusHandler {
        @Override
        public LiveTvPlayStatus getStatus() {
            return LiveTvPlayStatus.NETWORK_ERROR;
        }

        @Override
        public void start() {
            networkErrorLayout.hideErrorContent();
        }

        /**
         * Shows the error view and clears the loading spinner and flow prompt so only the error
         * view remains.
         */
        @Override
        public void stop() {
            loadingLayout.hideLoading();
            networkErrorLayout.hideFlowPrompt();
            networkErrorLayout.showErrorContent();
        }
    }

    /**
     * Stopped playback: start clears both network overlays and stop hides the loading spinner. The
     * flow prompt is shown before this state is entered, in PlayingState and the network handler.
     */
    private class StopState extends LiveTvPlayStatusHandler {
        @Override
        public LiveTvPlayStatus getStatus() {
            return LiveTvPlayStatus.STOP;
        }

        @Override
        public void start() {
            networkErrorLayout.hideErrorContent();
            networkErrorLayout.hideFlowPrompt();
        }

        @Override
        public void stop() {
            loadingLayout.hideLoading();
        }
    }

    private void showAdView(boolean show) {
        if (show) {
            // With no float ad available, nothing changes and the portrait menu stays visible.
            AdBean ad = AdObtainManager.getInstance().nextFloatAd();
            if (ad == null) {
                return;
            }
            // The portrait menu is made invisible rather than gone, so it keeps its space while
            // the ad covers it.
            portraitMenu.setVisibility(View.INVISIBLE);
            loadAdView.setVisibility(View.VISIBLE);
            // The request code given here is the one onActivityResult checks to hide the ad.
            loadAdView.setAdBean(ad, 4097);
            loadAdView.requestFocus();
        } else {
            portraitMenu.setVisibility(View.VISIBLE);
            loadAdView.setVisibility(View.GONE);
        }
    }
}
