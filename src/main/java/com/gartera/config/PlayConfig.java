/*
 * Holds live-TV and video-on-demand playback settings in a lazily created singleton. init loads
 * them from Android resources through initRes. If the test preference "isChange" is true, initSp
 * then overrides the VOD play type, episode order and small-TV flag. A device whose Build.MODEL is
 * HDA20 is forced onto the VOD_PLAY_YPE_VC_MEDIA player after the resource value is read.
 * sourcesType is the one setting that also has a public setter, and it decides the isLiveTv, isVod
 * and isAll checks.
 */
package com.gartera.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.gartera.sdk.R;
import com.gartera.util.prefs.TestConfigPrefs;
import com.zalnotix.tvlayout.ScreenAdapter;

public class PlayConfig {
    /**
     * Expected values of the live_tv_play_type resource, returned by getLiveTvPlayType.
     */
    public static final int LIVE_TV_PLAY_TYPE_M3U8 = 0;
    public static final int LIVE_TV_PLAY_TYPE_TS = 1;

    /**
     * sourcesType codes: isAll, isLiveTv and isVod each test for exactly one of them.
     */
    public static final int SOURCES_TYPE_NORMAL = 0;
    public static final int SOURCES_TYPE_LIVE = 1;
    public static final int SOURCES_TYPE_VOD = 2;

    /**
     * vodPlayType codes; HDA20 devices get VOD_PLAY_YPE_VC_MEDIA regardless of the resource.
     */
    public static final int VOD_PLAY_YPE_P2P = 0;
    public static final int VOD_PLAY_YPE_VC_EXO = 1;
    public static final int VOD_PLAY_YPE_VC_MEDIA = 2;

    /**
     * -1 means not loaded yet; initRes replaces it with the resource value.
     */
    private int liveTvPlayType = -1; //直播播放时的类型
    private int sourcesType = SOURCES_TYPE_NORMAL; //当前源类型类型 0:正常 1：直播 2：点播

    private boolean isAllTypeSelect;
    private boolean isSmallTv;
    private boolean isAddRelay;
    /**
     * Default 50 until initRes reads vod_play_percent.
     */
    private int vodPlayPercent;
    private int vodEpisodeOrder;
    /**
     * Radius already scaled by ScreenAdapter.scale in initRes, so callers use it as is.
     */
    private int vodImageRound;
    private boolean isH265;
    private boolean isCheckTvTime;

    private boolean isPhoneTvFull;
    private boolean isPhoneTvTouchShowChannel;
    private boolean isLiveCircle;
    private boolean isLiveHaveFav;
    private boolean isLiveStart;
    private boolean isLiveTimeShift;
    private boolean isLiveLockInAll;
    private boolean isLockPlay;
    private int timeShiftDay;
    private boolean isUserEpgProgress;
    private boolean isOnlyShowSecondary;

    private boolean isShowVodFilter;
    private boolean isShowVodNew;
    private boolean isShowVodHot;

    private int vodPlayType;

    /**
     * Compared with Build.MODEL by exact, case-sensitive equality.
     */
    private final static String MODEL_A20 = "HDA20";
    private static PlayConfig instance;

    /**
     * isSmallTv, vodImageRound, vodPlayType and isShowVodFilter's siblings are all overwritten by
     * initRes, so these defaults only show if a getter runs before init.
     */
    private PlayConfig() {
        //默认
        isAllTypeSelect = false;
        isAddRelay = false;
        vodPlayPercent = 50;
        vodEpisodeOrder = 0;
        isH265 = false;
        isCheckTvTime = true;
        isPhoneTvFull = false;
        isPhoneTvTouchShowChannel = false;
        isLiveCircle = true;
        isLiveHaveFav = true;
        isLiveStart = true;
        isLiveTimeShift = true;
        isLiveLockInAll = true;
        isLockPlay = false;
        timeShiftDay = 1;
        isUserEpgProgress = false;
        isOnlyShowSecondary = false;
        isShowVodFilter = true;
        isShowVodNew = true;
        isShowVodHot = true;
    }

    /**
     * Synchronized lazy creation; loading is left to init so repeated calls never re-read
     * resources.
     */
    public static synchronized PlayConfig getInstance() {
        if (instance == null) {
            instance = new PlayConfig();
        }
        return instance;
    }

    /**
     * Resources load first so the test preferences can override them.
     */
    public void init(Context context) {
        initRes(context);

        TestConfigPrefs prefs = new TestConfigPrefs();
        if (prefs.getBoolean("isChange")) {
            initSp(prefs);
        }
    }

    private void initRes(Context context) {
        Resources res = context.getResources();

        isLiveCircle = res.getBoolean(R.bool.is_live_tv_circle);
        isLiveHaveFav = res.getBoolean(R.bool.is_live_tv_have_favorite);
        isLiveStart = res.getBoolean(R.bool.is_live_tv_start);
        isLiveTimeShift = res.getBoolean(R.bool.is_live_tv_time_shift);
        isLockPlay = res.getBoolean(R.bool.is_lock_play);

        isAllTypeSelect = res.getBoolean(R.bool.is_all_type_select);
        timeShiftDay = res.getInteger(R.integer.time_shift_day);
        vodEpisodeOrder = res.getInteger(R.integer.vod_episode_order);

        isSmallTv = res.getBoolean(R.bool.is_small_tv);
        isPhoneTvFull = res.getBoolean(R.bool.is_phone_tv_full);
        liveTvPlayType = res.getInteger(R.integer.live_tv_play_type);

        sourcesType = res.getInteger(R.integer.sources_type);
        // The resource integer is multiplied by ScreenAdapter.scale as it stands when init runs
        // and truncated: 10 at scale 1.5 gives 15, and 10 at scale 0.75 gives 7.
        vodImageRound = (int) (res.getInteger(R.integer.round_image_radius) * ScreenAdapter.scale);
        isPhoneTvTouchShowChannel = res.getBoolean(R.bool.is_phone_tv_touch_show_channel);
        isAddRelay = res.getBoolean(R.bool.is_add_relay);
        isUserEpgProgress = res.getBoolean(R.bool.is_user_epg_progress);
        isLiveLockInAll = res.getBoolean(R.bool.is_live_lock_in_all);
        vodPlayType = res.getInteger(R.integer.vod_play_type);

        // Runs after vod_play_type is read so the model override wins over the resource; initSp
        // can still replace it through the "isVideoView" preference.
        if (MODEL_A20.equals(Build.MODEL)) {
            vodPlayType = VOD_PLAY_YPE_VC_MEDIA;
        }

        vodPlayPercent = res.getInteger(R.integer.vod_play_percent);
        isH265 = res.getBoolean(R.bool.is_h265);
        isCheckTvTime = res.getBoolean(R.bool.is_check_tv_time);
        isOnlyShowSecondary = res.getBoolean(R.bool.is_only_show_secondary);
        isShowVodFilter = res.getBoolean(R.bool.is_show_vod_filter);
        isShowVodNew = res.getBoolean(R.bool.is_show_vod_new);
        isShowVodHot = res.getBoolean(R.bool.is_show_vod_hot);
    }

    /**
     * Each key falls back to the value already loaded, so only preferences that are present change
     * anything.
     */
    private void initSp(TestConfigPrefs prefs) {
        vodPlayType = prefs.getIntOr("isVideoView", vodPlayType);

        vodEpisodeOrder = prefs.getIntOr("vodEpisode", vodEpisodeOrder);

        isSmallTv = prefs.getBooleanOr("isSmall", isSmallTv);
    }

    public boolean isH265() {
        return isH265;
    }

    public int getVodPlayPercent() {
        return vodPlayPercent;
    }

    public int getSourcesType() {
        return sourcesType;
    }

    public boolean isLiveTv() {
        return sourcesType == SOURCES_TYPE_LIVE;
    }

    public boolean isVod() {
        return sourcesType == SOURCES_TYPE_VOD;
    }

    public boolean isAll() {
        return sourcesType == SOURCES_TYPE_NORMAL;
    }


    /**
     * Not range-checked: a value outside 0 to 2 makes isLiveTv, isVod and isAll all return false.
     */
    public void setSourcesType(int type) {
        this.sourcesType = type;
    }

    public boolean isPhoneTvFull() {
        return isPhoneTvFull;
    }

    public boolean isPhoneTvTouchShowChannel() {
        return isPhoneTvTouchShowChannel;
    }

    public boolean isLiveCircle() {
        return isLiveCircle;
    }

    public boolean isLiveHaveFav() {
        return isLiveHaveFav;
    }

    public boolean isLiveStart() {
        return isLiveStart;
    }

    public boolean isLiveTimeShift() {
        return isLiveTimeShift;
    }

    public boolean isLockPlay() {
        return isLockPlay;
    }

    public int getLiveTvPlayType() {
        return liveTvPlayType;
    }

    public boolean isAllTypeSelect() {
        return isAllTypeSelect;
    }

    public int getTimeShiftDay() {
        return timeShiftDay;
    }

    public boolean isSmallTv() {
        return isSmallTv;
    }

    public boolean isAddRelay() {
        return isAddRelay;
    }

    public int getVodPlayType() {
        return vodPlayType;
    }

    public boolean isUserEpgProgress() {
        return isUserEpgProgress;
    }

    public int getVodEpisodeOrder() {
        return vodEpisodeOrder;
    }

    public boolean isLiveLockInAll() {
        return isLiveLockInAll;
    }

    public int getVodImageRound() {
        return vodImageRound;
    }

    public boolean isOnlyShowSecondary() {
        return isOnlyShowSecondary;
    }

    public boolean isShowVodFilter() {
        return isShowVodFilter;
    }

    public boolean isShowVodNew() {
        return isShowVodNew;
    }

    public boolean isShowVodHot() {
        return isShowVodHot;
    }

    public boolean isCheckTvTime() {
        return isCheckTvTime;
    }
}
