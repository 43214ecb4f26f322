/*
 * Hosts video-on-demand playback on a phone. onCreate builds the layout and picks a player, then
 * requests the details for the "VideoId" intent extra. onDetailsLoaded fills the detail panel and
 * the episode strip, then lets VodInfoManager decide whether to start playing. Portrait and
 * full-screen landscape are switched through the overridden setRequestedOrientation, which resizes
 * the play area and swaps which panels are shown. The control overlay auto-hides by posting the
 * activity itself, a Runnable, on a main-thread Handler. Episode state is read from the
 * VodInfoManager and VodSelectManager singletons, which @Subscribe handlers follow on the main
 * thread and onDestroy releases; subclasses supply ad sizing and ad result handling.
 */
package com.gartera.sdk.phone.activity.vod;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordara.base.utils.NetInfoUtils;
import com.gartera.bean.event.ShowSelectEpisodeEvent;
import com.gartera.bean.event.vod.VodTitleUpdateEvent;
import com.gartera.bean.response.DetailsResponse;
import com.gartera.bean.response.bean.EpisodeInfo;
import com.gartera.callback.DetailsContract;
import com.gartera.callback.SelectionContract;
import com.gartera.config.AppConfig;
import com.gartera.config.PlayConfig;
import com.gartera.config.ServerConfig;
import com.gartera.ad.admob.AdDisplayController;
import com.gartera.player.vod.ExoVodPlayer;
import com.gartera.player.vod.P2pVodPlayer;
import com.gartera.player.vod.VcVodPlayer;
import com.gartera.player.vod.VodInfoManager;
import com.gartera.player.vod.VodPlayer;
import com.gartera.player.vod.VodSelectManager;
import com.gartera.mould.phone.activity.RechargeActivity;
import com.gartera.mould.phone.adapter.EpisodeAdapter;
import com.gartera.mould.phone.dialog.VideoGuideDialog;
import com.gartera.mould.phone.util.ScreenSizeHelper;
import com.gartera.mould.phone.widget.DragLayout;
import com.gartera.mould.phone.widget.EpisodePopupWindow;
import com.gartera.mould.phone.widget.ForwardOrBackView;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.mould.phone.widget.PortraitControlLayout;
import com.gartera.mould.phone.widget.PromptLayout;
import com.gartera.mould.phone.widget.VideoPlayControlView;
import com.gartera.mould.phone.widget.tvlayout.PortraitForwardOrBackView;
import com.gartera.player.PlayerEventListener;
import com.gartera.presenter.DetailsPresenter;
import com.gartera.i.request.ActionPresenter;
import com.gartera.sdk.phone.BaseSdkPhoneActivity;
import com.gartera.sdk.phone.R;
import com.gartera.ui.view.ImageProgress;
import com.gartera.util2.NetworkTypeUtil;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.util.prefs.PreferencesHelper;
import com.zalnotix.player.ExoPlayer;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.vc.VcContext;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public abstract class BasePhoneVodPlayActivity extends BaseSdkPhoneActivity implements View.OnClickListener,
        DetailsContract.DetailsCallback, SelectionContract.SelectionCallback, PlayerEventListener, Runnable {

    LoadingLayout loadingLayout;

    ForwardOrBackView forwardOrBackView;
    PortraitForwardOrBackView portraitForwardOrBackView;
    PromptLayout promptLayout;

    VideoPlayControlView playControlView;
    PortraitControlLayout portraitControlLayout;
    /**
     * Set by a subclass when playback is paused to show a pause ad; while it is true onResume does
     * not unpause the player.
     */
    boolean pausedByAd;

    /**
     * Created in applyLanguage according to the configured play type; the lifecycle, key and
     * orientation methods call it without a null check, so applyLanguage must run first in
     * onCreate.
     */
    VodPlayer playController;

    private DragLayout dragLayout;

    private View playLayout;
    private View videoDetail;
    private View episodeLayout;

    private RecyclerView episodeRecyclerView;

    private TextView videoNameView;

    private ImageView globalBack;
    private ImageView fullScreen;
    private ImageView favorite;
    private ImageProgress favoriteProgress;
    private ImageView personal;
    private ImageView payType;

    private TextView videoTypeView;
    private TextView directorView;
    private TextView actorView;
    private TextView descriptionView;

    private ExoPlayer exoPlayer;

    boolean controlsVisible = true;
    /**
     * Created lazily by setControlsVisible and cleared in onDestroy after its pending callbacks
     * are removed.
     */
    private Handler handler;

    private VideoGuideDialog firstRunDialog;

    private int videoId;

    private EpisodeAdapter episodeAdapter;
    private EpisodePopupWindow episodeDialog;
    private DetailsPresenter episodePresenter;

    /**
     * Once the user accepts the mobile-data prompt, later checkFlowAndPlay calls skip the prompt
     * for the rest of this activity's life.
     */
    private boolean flowConfirmed;

    /**
     * Container the player's debug view is attached to after key 1 is pressed; back detaches it
     * again.
     */
    private ViewGroup debugRoot;
    private AdDisplayController admobHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The VC context is set up before applyLanguage, so it is ready if play type 2 creates a
        // VcVodPlayer.
        VcContext.INSTANCE.init(getApplicationContext(),
                ServerConfig.getInstance().getKeyVc(), "entry.vod.example", "p2.entry.vod.example");

        // Must come before everything else here: it sets the content view and binds every view and
        // the player that the later calls and the details callback use.
        applyLanguage();

        requestDetails();
        initData();
        updatePersonalVisibility();

        // 默认不显示控制层
        setControlsVisible(false);

        // Clears any loading state the layout starts with; loading is shown again only when
        // playback is started from an episode selection.
        loadingLayout.hideLoading();

        // 拦截详情区域的触摸事件，使其下层的控件不响应触摸事件
        videoDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the detail area, so views stacked beneath
                // it never receive them.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the player paused when a pause ad caused the pause, so the video does not run
        // behind the ad after returning to the screen.
        if (pausedByAd != true) {
            playController.setPaused(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is always paused when the activity leaves the foreground; onResume decides
        // whether it restarts.
        playController.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the shared singletons, so the next play screen starts with
        // empty episode and selection state.
        playController.release();

        VodInfoManager.getInstance().release();
        VodSelectManager.getInstance().release();

        // Pairs with register2 in applyLanguage.
        admobHelper.unregister2();

        if (null != firstRunDialog) {
            firstRunDialog.dismiss();
            firstRunDialog = null;
        }
        if (null != handler) {
            // Drops the pending auto-hide callback so it cannot run on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait through the overridden
        // setRequestedOrientation; the activity closes only from portrait.
        if (isLandscape()) {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                // Key 1 opens the player's debug dialog and attaches its debug view to debugRoot.
                playController.showDebugDialog(getFragmentManager());
                playController.attachView(debugRoot);
                break;

            case KeyEvent.KEYCODE_BACK:
                // Back first tries to detach the debug view; if detachView reports true the key is
                // consumed and the activity stays open.
                if (playController.detachView()) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is the recharge screen opened from showBuyPrompt; on result 1002 the
        // details for the same videoId are loaded again, so onDetailsLoaded runs anew.
        if (requestCode == 1001 && resultCode == 1002) {
            initData();
            initData();
            episodePresenter.loadDetails(videoId);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // Anything other than the two landscape values, for example SCREEN_ORIENTATION_PORTRAIT or
        // UNSPECIFIED, takes the portrait branch.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            // 竖屏
            orientationController.onPortrait();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The landscape control view is hidden in portrait; the portrait control layout is the
            // overlay there.
            playControlView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = playLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The portrait height is the dimension in pixels times ScreenAdapter.scaleY, truncated
            // to int; for example 200 px at scale 1.5 gives 300.
            layoutParams.height = (int) (ScreenAdapter.scaleY
                    * getResources().getDimension(R.dimen.video_content_height));
            playLayout.setLayoutParams(layoutParams);
            videoDetail.setVisibility(View.VISIBLE);
            globalBack.setVisibility(View.VISIBLE);
            // The pause ad is resized on every orientation change, because its size depends on the
            // orientation.
            setAdSize(R.dimen.video_pause_ad_width, R.dimen.video_pause_ad_height);
        } else {
            // 横屏全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams layoutParams = playLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playLayout.setLayoutParams(layoutParams);
            videoDetail.setVisibility(View.GONE);
            // Entering landscape always hides the portrait overlay and cancels its pending
            // auto-hide.
            setControlsVisible(false);
            globalBack.setVisibility(View.GONE);
            // Called on every landscape entry; showFirstRunTip itself decides whether the guide
            // appears.
            showFirstRunTip();
            setAdSize(R.dimen.video_pause_ad_land_space_width, R.dimen.video_pause_ad_land_space_height);
            orientationController.onLandscape();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VodTitleUpdateEvent event) {
        // Highlights whichever episode the selection manager now holds; the adapter exists only
        // for series.
        EpisodeInfo episode = VodSelectManager.getInstance().getCurrentEpisode();
        if (episodeAdapter != null) {
            episodeAdapter.setSelectedEpisode(episode);
            episodeAdapter.notifyDataSetChanged();
        }
        try {
            // Scrolls the strip so the event's position sits 100 dp from the leading edge. The
            // catch covers a layout manager that is not a LinearLayoutManager and a position the
            // list cannot reach.
            if (episodeRecyclerView != null && episodeRecyclerView.getLayoutManager() != null) {
                ((LinearLayoutManager) episodeRecyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(event.getPosition(), ScreenSizeHelper.dpToPx(100));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ShowSelectEpisodeEvent event) {
        List<EpisodeInfo> episodes = VodInfoManager.getInstance().getEpisodeList();
        // Nothing is shown when there are no episodes. The popup is built once and reused, but it
        // is given the current list and episode on every event.
        if (episodes != null && episodes.size() > 0) {
            if (episodeDialog == null) {
                episodeDialog = new EpisodePopupWindow(this);
            }
            episodeDialog.setEpisodes(episodes, VodSelectManager.getInstance().getCurrentEpisode());
            episodeDialog.showAtLocation(dragLayout, Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * Inflates the layout, binds every view, registers the ad controller and creates the player. A
     * subclass overrides it to bind its own views after calling super.
     */
    void applyLanguage() {
        setContentView(R.layout.activity_vod_video_play);

        ViewGroup admobRoot = (ViewGroup) findViewById(R.id.vod_video_play_admob_root);
        admobHelper = new AdDisplayController(admobRoot, this);
        admobHelper.register2();

        dragLayout = (DragLayout) findViewById(R.id.drag_layout);

        playLayout = findViewById(R.id.play_layout);
        videoDetail = findViewById(R.id.video_detail);

        forwardOrBackView = (ForwardOrBackView) findViewById(R.id.forward_or_back_view);
        portraitForwardOrBackView = (PortraitForwardOrBackView) findViewById(R.id.portrait_forward_or_back_view);

        payType = (ImageView) findViewById(R.id.pay_type);

        videoNameView = (TextView) findViewById(R.id.video_name);

        favorite = (ImageView) findViewById(R.id.favorite);
        favoriteProgress = (ImageProgress) findViewById(R.id.favorite_progress);

        videoTypeView = (TextView) findViewById(R.id.video_type);

        directorView = (TextView) findViewById(R.id.video_director);
        actorView = (TextView) findViewById(R.id.video_actor);
        descriptionView = (TextView) findViewById(R.id.video_description);

        globalBack = (ImageView) findViewById(R.id.global_back);

        fullScreen = (ImageView) findViewById(R.id.full_screen);

        loadingLayout = (LoadingLayout) findViewById(R.id.video_loading);

        personal = (ImageView) findViewById(R.id.personal);

        playControlView = (VideoPlayControlView) findViewById(R.id.play_control_view);
        promptLayout = (PromptLayout) findViewById(R.id.play_prompt);

        episodeLayout = findViewById(R.id.episode_layout);
        episodeRecyclerView = (RecyclerView) findViewById(R.id.episode_recycler_view);

        exoPlayer = (ExoPlayer) findViewById(R.id.video_player);
        // The same VideoView serves both the P2P and the VC player; the Exo player uses its own
        // view.
        VideoView liveTvVideoView = (VideoView) findViewById(R.id.vod_live_tv_video_view);

        TextView selectEpisodeTitle = (TextView) findViewById(R.id.select_episode_title);
        TextView descriptionTitle = (TextView) findViewById(R.id.video_description_title);

        portraitControlLayout = (PortraitControlLayout) findViewById(R.id.portrait_control_layout);

        debugRoot = (ViewGroup) findViewById(R.id.vod_video_play_debug_root);

        // 加粗，单行显示
        videoNameView.setSingleLine();
        actorView.setSingleLine();
        directorView.setSingleLine();

        selectEpisodeTitle.getPaint().setFakeBoldText(true);
        descriptionTitle.getPaint().setFakeBoldText(true);

        videoTypeView.setSingleLine();
        videoTypeView.getPaint().setFakeBoldText(true);

        // Events from the drag layout go to this activity, which implements the listener
        // interfaces of the class declaration.
        dragLayout.setOnEventListener(this);
        personal.setOnClickListener(this);
        favorite.setOnClickListener(this);

        globalBack.setOnClickListener(this);
        fullScreen.setOnClickListener(this);

        // Play type 0 gives the P2P player and 2 gives the VC player; any other value, including
        // 1, matches default and gives the Exo player. Where default sits in the switch does not
        // change which case matches.
        switch (PlayConfig.getInstance().getVodPlayType()) {
            case 0:
                playController = new P2pVodPlayer(this);
                ((P2pVodPlayer) playController).attachPlayer(liveTvVideoView);
                break;

            default:
                playController = new ExoVodPlayer();
                ((ExoVodPlayer) playController).setPlayer(exoPlayer);
                break;

            case 2:
                playController = new VcVodPlayer();
                ((VcVodPlayer) playController).attachPlayer(liveTvVideoView);
                break;
        }
    }

    private void showFirstRunTip() {
        // A missing key reads as true, so the first landscape entry shows the guide; the key is
        // then written false, and later calls skip it.
        boolean isFirst = ((PreferencesHelper) PreferenceStore.getHelper()).getBooleanOr("key_is_first_in_vod", true);
        if (isFirst) {
            firstRunDialog = new VideoGuideDialog(this);
            firstRunDialog.show();

            PreferenceStore.getHelper().putBoolean2("key_is_first_in_vod", false);
        }
    }

    private void requestDetails() {
        // With no "VideoId" extra the id is 0, and details are still requested for 0.
        videoId = getIntent().getIntExtra("VideoId", 0);

        episodePresenter = new DetailsPresenter(this);
        episodePresenter.loadDetails(videoId);
    }

    void setControlsVisible(boolean isVisible) {
        if (null == handler) {
            // Created here because onCreate calls this method before anything else needs the
            // handler.
            handler = new Handler(Looper.getMainLooper());
        }
        // Cancels the pending hide, so each show restarts the full 6-second timer rather than
        // stacking callbacks; showing at 0 s and again at 4 s leaves one callback due at 10 s.
        handler.removeCallbacks(this);

        if (isVisible) {
            controlsVisible = true;

            portraitControlLayout.setVisibility(View.VISIBLE);
            fullScreen.setVisibility(View.VISIBLE);
            personal.setVisibility(View.VISIBLE);

            handler.postDelayed(this, 6 * 1000L);
        } else {
            controlsVisible = false;

            portraitControlLayout.setVisibility(View.GONE);
            fullScreen.setVisibility(View.GONE);
            personal.setVisibility(View.GONE);
        }
        // Runs after both branches because showing makes the personal button visible; this step
        // hides it again when the SDK flag or the absence of the personal module requires it.
        updatePersonalVisibility();
    }

    private void updatePersonalVisibility() {
        // This method only ever hides the button and never shows it; showing comes from
        // setControlsVisible(true).
        if (AppConfig.getInstance().isGarteraSdk()) {
            personal.setVisibility(View.GONE);
        }
        if (!IntentUtil.isPhonePersonalAvailable(this)) { // 若有个人中心模块就显示
            personal.setVisibility(View.GONE);
        }
    }

    void refreshFavorite() {
        // Hides the spinner but leaves the favorite icon's own visibility unchanged;
        // setFavoriteLoading(false) is what makes it visible again.
        favoriteProgress.setVisibility(View.GONE);
        if (VodInfoManager.getInstance().isCollect()) {
            favorite.setImageResource(R.drawable.favorite_has);
        } else {
            favorite.setImageResource(R.drawable.favorite_no);
        }
    }

    public void toggleControls() {
        // isShown also checks every ancestor, so the overlay counts as hidden when a parent is
        // hidden, for example in portrait.
        if (playControlView.isShown()) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void showControls() {
        // The title is refreshed on every show, so it follows episode changes made while the
        // overlay was hidden.
        updateVideoInfo();
        playControlView.setControlsVisible(true);
    }

    void hideControls() {
        playControlView.setControlsVisible(false);
    }

    private void updateVideoInfo() {
        VodInfoManager details = VodInfoManager.getInstance();
        // Movies get an empty subtitle. Series get the formatted episode label with a space and
        // the sort number as arguments; for example sort 3 is passed as "3".
        if (VodInfoManager.getInstance().isMovie()) {
            playControlView.setVideoInfo(details.getTitle(), "");
        } else {
            VodSelectManager selectManager = VodSelectManager.getInstance();
            playControlView.setVideoInfo(details.getTitle(), getString(R.string.video_play_episodes_name, " ", selectManager.getSort2() + ""));
        }
    }

    public void setLoading(boolean isShow) {
        if (isShow) {
            // The empty text and 0 background give a plain loading view, unlike the bg_video
            // background used when an episode is started.
            loadingLayout.showLoadingWithBackground("", 0);
        } else {
            loadingLayout.hideLoading();
        }
    }

    void refreshPlayState() {
        // Both the landscape control view and the portrait overlay get the same state, so they
        // never disagree about playing or paused.
        boolean isPlaying = playController.isPlaying2();
        playControlView.setIsPlaying(isPlaying);
        portraitControlLayout.setIsPlaying(isPlaying);
    }

    void showBuyPrompt() {
        // Loading and controls are cleared so the purchase prompt is the only overlay.
        loadingLayout.hideLoading();
        setControlsVisible(false);
        // In SDK mode the prompt is text only with no button; otherwise its button opens recharge
        // with request 1001, which onActivityResult handles.
        if (AppConfig.getInstance().isGarteraSdk()) {
            promptLayout.setPromptInfo(getString(R.string.ask_buy_package));
        } else {
            promptLayout.setPromptInfo(0, getString(R.string.ask_buy_package), getString(R.string.buy_package));
            promptLayout.setPromptOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BasePhoneVodPlayActivity.this, RechargeActivity.class);
                    startActivityForResult(intent, 1001);
                }
            });
        }
    }

    void switchEpisode(EpisodeInfo episode) {
        VodSelectManager selectManager = VodSelectManager.getInstance();
        // Choosing the episode that is already current does nothing, so playback and progress are
        // not reset.
        if (episode.getId() == selectManager.getEpisodeId()) {
            return;
        }

        promptLayout.setVisibility(View.GONE);
        // Both progress displays go to 0/0 before the new episode is selected, so the old
        // episode's progress is not shown while the new one loads.
        portraitControlLayout.updateProgress(0, 0);
        playControlView.updatePlayProgress(0, 0);

        VodInfoManager.getInstance().selectEpisode(episode);
    }

    void checkFlowAndPlay(final boolean isBySelectEpisode) {
        // Without a connection nothing is started and no prompt is shown.
        if (!NetInfoUtils.isConnected(this)) {
            return;
        }

        // 非wifi网络给出提示
        if (!flowConfirmed && NetworkTypeUtil.getNetworkType(this) != 1) {
            loadingLayout.hideLoading();

            // The player is moved to the selection's start position before pausing, so accepting
            // the prompt resumes from there.
            playController.setPosition(VodSelectManager.getInstance().getStartPosition());
            playController.pause();

            promptLayout.setPromptInfo(R.drawable.play_by_flow, getString(R.string.flow_prompt), getString(R.string.continue_play));
            setControlsVisible(false);

            // Both listeners set flowConfirmed and start the selection; only the episode-selection
            // path also shows loading over the bg_video background.
            if (isBySelectEpisode) {
                promptLayout.setPromptOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flowConfirmed = true;

                        VodSelectManager.getInstance().start();
                        promptLayout.setVisibility(View.GONE);
                        loadingLayout.showLoadingWithBackground("", R.drawable.bg_video);
                    }
                });
            } else {
                promptLayout.setPromptOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flowConfirmed = true;

                        promptLayout.setVisibility(View.GONE);
                        VodSelectManager.getInstance().start();
                    }
                });
            }
            return;
        }

        // The same split as the prompt listeners, taken directly on Wi-Fi or after the user has
        // already accepted mobile data.
        if (isBySelectEpisode) {
            VodSelectManager.getInstance().start();
            loadingLayout.showLoadingWithBackground("", R.drawable.bg_video);
        } else {
            promptLayout.setVisibility(View.GONE);
            VodSelectManager.getInstance().start();
        }
    }

    void setFavoriteLoading(boolean isLoading) {
        // The icon and the spinner swap places, so only one is visible at a time.
        if (isLoading) {
            favorite.setVisibility(View.GONE);
            favoriteProgress.setVisibility(View.VISIBLE);
            favoriteProgress.start();
        } else {
            favoriteProgress.stop();
            favoriteProgress.setVisibility(View.GONE);
            favorite.setVisibility(View.VISIBLE);
        }
    }

    /**************************************************************** Details ****************************************************************/

    @Override
    public void onDetailsLoaded(final DetailsResponse response) {
        releaseResources();

        final VodInfoManager details = VodInfoManager.getInstance();
        // Details are stored before any view is filled, because isMovie and the episode list read
        // from the manager.
        details.setDetails(response);

        if (!details.isMovie()) {
            episodeLayout.setVisibility(View.VISIBLE);
            // A new horizontal layout manager and adapter are created on every load, so a reload
            // after recharge replaces the old strip.
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            episodeRecyclerView.setLayoutManager(manager);
            episodeAdapter = new EpisodeAdapter(details.getDetails().getEpisodeList());
            episodeAdapter.setCompact(true);
            episodeRecyclerView.setAdapter(episodeAdapter);
        } else {
            episodeLayout.setVisibility(View.GONE);
        }

        // The pay badge is shown only when the pay type equals 1.
        if (1 == response.getPayType()) {
            payType.setVisibility(View.VISIBLE);
        } else {
            payType.setVisibility(View.GONE);
        }
        refreshFavorite();
        videoNameView.setText(response.getName());
        playControlView.setIsNeedEpisode(!response.isMovie());

        String language = response.getLanguage();
        List<String> genre = response.getGenre();
        StringBuilder temp = new StringBuilder();
        // The type line joins make time, language and genres with "/". With an empty make time,
        // language "EN" and genres ["Drama"] it becomes "/EN/Drama", and the leading slash is then
        // stripped to give "EN/Drama".
        temp.append(response.getMakeTime());
        if (!TextUtils.isEmpty(language)) {
            temp.append("/").append(language);
        }
        if (genre != null && genre.size() > 0) {
            for (int i = 0, length = genre.size(); i < length; i++) {
                temp.append("/").append(genre.get(i));
            }
        }
        String typeStr = temp.toString();
        // replaceFirst removes only the first slash, and only when the string starts with one.
        if (!TextUtils.isEmpty(typeStr) && typeStr.startsWith("/")) {
            typeStr = typeStr.replaceFirst("/", "");
        }
        videoTypeView.setText(typeStr);

        directorView.setText(getString(R.string.details_top_directed) + response.getDirector());
        actorView.setText(getString(R.string.details_top_actor) + response.getActor());
        descriptionView.setText(response.getDescribe());

        // Shows the overlay once the details are in place, which also starts its 6-second
        // auto-hide.
        setControlsVisible(true);

        // judgePlay runs only when the manager reports the details as loaded.
        if (details.isLoaded()) {
            details.judgePlay();
        }
    }

    /**************************************************************** Details End ****************************************************************/

    /**************************************************************** View.OnClickListener ****************************************************************/

    @Override
    public void onClick(View v) {
        if (v == favorite) {
            final VodInfoManager details = VodInfoManager.getInstance();
            // Taps on the favorite are ignored until details have arrived.
            if (details.getDetails() != null) {
                ActionPresenter actionPresenter = new ActionPresenter(BasePhoneVodPlayActivity.this);
                setFavoriteLoading(true);
                // The request sent depends on the current collected state, and the spinner
                // replaces the icon until refreshFavorite or setFavoriteLoading(false) runs.
                if (details.isCollect()) {
                    actionPresenter.requestFirst(details.getId());
                } else {
                    actionPresenter.requestSecond(details.getId());
                }
            }
        } else if (v == globalBack) {
            onBackPressed();
        } else if (v == fullScreen) {
            // Goes through the overridden setRequestedOrientation, so the layout switches to full
            // screen at once.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (v == personal) {
            IntentUtil.gotoPhonePersonal(this);
        }
    }

    /**************************************************************** View.OnClickListener End ****************************************************************/

    abstract void onAdResult(String adResult);

    /**
     * Called on each orientation change with the width and height dimension resource ids for that
     * orientation.
     */
    abstract void setAdSize(int adWidthId, int adHeightId);
}
