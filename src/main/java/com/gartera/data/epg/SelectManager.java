/*
 * Tracks which channel type (typeIndex) and which channel within it (channelIndex) are selected
 * for live playback, and turns remote keys, voice names, number entry, channel-list picks and EPG
 * program clicks into PlayChannelEvent posts on the default EventBus. Each input path first moves
 * the two indices, then resolves a channel from ChannelDataManager's type list through
 * findAvailableChannel or moveChannel, and finally calls play. play skips repeats, posts the
 * event, and records history and last-played ids in preferences. The @Subscribe handlers only
 * receive events between register and unregister. The locked flag chooses which type list and
 * which preference keys every method uses.
 */
package com.gartera.data.epg;

import android.util.Log;
import android.view.KeyEvent;

import com.gartera.config.PlayConfig;
import com.gartera.config.SystemConfig;
import com.gartera.bean.event.ChannelDataError;
import com.gartera.bean.event.ChannelEpgClickEvent;
import com.gartera.bean.event.ChannelListChooseEvent;
import com.gartera.bean.event.LiveVoiceEvent;
import com.gartera.bean.event.NumberChooseEvent;
import com.gartera.bean.event.PlayChannelEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.presenter.HistoryPresenter;
import com.gartera.util.ChannelSwitcher;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.util.prefs.PreferencesHelper;
import com.gartera.util2.DictUtil;
import com.gartera.util2.GarteraLogger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * Manager for select the live channels and clicking the events from EPG-detailed-dialog.
 * <br>
 * If this SelectManager is used in the lock-live-tv page, then param locked is true.
 */
public class SelectManager {
    /**
     * Read only by selectLiveChannel: while resumePending is true, that call plays pendingChannel
     * with the stored timeShift instead of choosing a channel, and clears the flag so this happens
     * once.
     */
    private TvChannelBean pendingChannel;
    /**
     * Set by the first locateLastPlayed call so stored preferences are applied once per instance
     * unless clear is passed.
     */
    private boolean loaded = false;
    private boolean resumePending = false;

    public void release() {
    }

    /**
     * locked is passed to every getTypeList call and chooses between the lock-page preference keys
     * and saveLastPlayed when the position is remembered.
     */
    public SelectManager(boolean locked) {
        this.locked = locked;
    }

    /**
     * Must be called before the onEvent handlers can react; pair it with unregister so a discarded
     * manager stops starting playback.
     */
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private boolean locked;
    /**
     * Index into getTypeList(locked); callers may push it out of range, and findAvailableChannel
     * wraps it (past the end to 0, below 0 to the last type).
     */
    private int typeIndex;
    /**
     * Index into the current type's getReleaseLists(); up and down keys change it by one before
     * resolving, so it can briefly be -1 or equal to the list size.
     */
    private int channelIndex;
    /**
     * The last channel passed to play, compared by identity there to skip replaying the same
     * channel.
     */
    private TvChannelBean currentChannel;
    private TvTypeBean currentType;
    /**
     * The time shift of the last play call, where 0 is used for live; play compares it with the
     * new value to decide whether a repeat request is skipped.
     */
    private long timeShift;

    public TvChannelBean getCurrentChannel() {
        return this.currentChannel;
    }

    public TvTypeBean getCurrentType() {
        return this.currentType;
    }

    /**
     * Selects the live channel to play.
     */
    public void selectLiveChannel() {
        DictUtil.loadDicts();

        // data error
        if (!ChannelDataManager.getInstance().isDataReady()) {
            EventBus.getDefault().post(new ChannelDataError());
            return;
        }

        // A pending resume wins over all other choices and keeps the stored timeShift rather than
        // going live.
        if (resumePending) {
            resumePending = false;
            play(10, pendingChannel, timeShift);
            return;
        }

        // Restores the indices from preferences only on the first call; later calls keep the
        // position the user has moved to.
        locateLastPlayed(false);

        // The action code travels in the PlayChannelEvent: 1 for this start path, replaced by 9
        // when a spoken name matches a channel.
        int action = 1;

        TvChannelBean tvChannelBean = null;
        //处理语音输入
        String mVoiceLiveChannelName = ChannelSwitcher.getInstance().getVoiceChannelName();
        // The spoken name is cleared as soon as it is read, so it affects only this one selection.
        ChannelSwitcher.getInstance().clearVoiceChannelName();
        if (mVoiceLiveChannelName.equals("")) {
            //语音信息为空
            SystemConfig systemConfig = SystemConfig.getInstance();
            // With the lock open and a stored channel id, lock-play mode restarts at the first
            // channel of the default type; otherwise the stored playing channel is looked up in
            // the selected type.
            if (systemConfig.isOpenLock() && systemConfig.isHaveChannelId()) {
                if (PlayConfig.getInstance().isLockPlay()) {
                    // 获取第一个频道
                    typeIndex = ChannelDataManager.getInstance()
                            .getDefaultTypePosition();
                    resetChannelIndex();
                    tvChannelBean = findAvailableChannel(true);
                } else {
                    tvChannelBean = findPlayingChannel();
                }
            }
            if (tvChannelBean == null) {
                // Fallback: the channel at the indices restored by locateLastPlayed, moving
                // forward through the types if that slot is empty.
                tvChannelBean = findAvailableChannel(true);
            }
        } else {
            tvChannelBean = ChannelDataManager.getInstance().findChannelByName(mVoiceLiveChannelName);
            if (null == tvChannelBean) {
                tvChannelBean = findAvailableChannel(true);
            } else {
                // Aligns the indices with the spoken channel so later up and down keys step from
                // it.
                updatePosition(tvChannelBean);
                action = 9;
            }
        }
        TvChannelBean liveChannel = tvChannelBean;
        GarteraLogger.debug("SelectManager", "liveChannel:" + liveChannel);
        play(action, tvChannelBean, 0);
    }

    public boolean handleKey(int keyCode) {
        Log.e("VoiceReceiver", "mTypePosition:" + typeIndex);
        Log.e("VoiceReceiver", "mChannelPosition:" + channelIndex);
        // In the default type, or when all-type selection is off, keys step the raw indices and
        // findAvailableChannel crosses into the next or previous type at a list end; otherwise
        // moveChannel steps inside the selected type and wraps around.
        boolean isOwnType = false;
        if (typeIndex == ChannelDataManager.getInstance()
                .getDefaultTypePosition()) {
            isOwnType = true;
        }

        if (KeyEvent.KEYCODE_DPAD_UP == keyCode
                || KeyEvent.KEYCODE_CHANNEL_UP == keyCode) {
            // up
            TvChannelBean tvChannelBean;
            if (PlayConfig.getInstance().isAllTypeSelect() && !isOwnType) {
                tvChannelBean = moveChannel(true);
            } else {
                // Example: at index 4 of a 5-channel type this makes 5, which is out of range, so
                // findAvailableChannel moves on to index 0 of the next non-empty type.
                channelIndex++;
                tvChannelBean = findAvailableChannel(true);
            }

            play(3, tvChannelBean, 0);

            return true;
        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode
                || KeyEvent.KEYCODE_CHANNEL_DOWN == keyCode) {
            // down
            TvChannelBean tvChannelBean;
            if (PlayConfig.getInstance().isAllTypeSelect() && !isOwnType) {
                tvChannelBean = moveChannel(false);
            } else {
                // Example: at index 0 this makes -1, so findAvailableChannel(false) moves to the
                // last channel of the previous non-empty type.
                channelIndex--;
                tvChannelBean = findAvailableChannel(false);
            }
            play(2, tvChannelBean, 0);

            return true;
        }

        // Other keys are left unconsumed so the caller can handle them.
        return false;
    }

    /**
     * Takes ChannelSwitcher's pending channel, aligns the indices with it and clears it so it is
     * applied once; it does not start playback.
     */
    public void applyPendingChannel() {
        final ChannelSwitcher channelSwitcher = ChannelSwitcher.getInstance();
        TvChannelBean channel = channelSwitcher.getPendingChannel();
        if (channel != null) {
            updatePosition(channel);
            channelSwitcher.setPendingChannel(null);
        }
    }

    /**
     * The type is always the selected type position, not the channel's own type; the list is
     * searched by equals with no break, so the last equal entry wins, and with no match
     * channelIndex keeps its previous value.
     */
    public void updatePosition(TvChannelBean tvChannelBean) {
        List<TvTypeBean> tvTypeBeans = ChannelDataManager.getInstance().getTypeList(locked);
        typeIndex = ChannelDataManager.getInstance()
                .getSelectedTypePosition();
        TvTypeBean tvTypeBean = tvTypeBeans.get(typeIndex);
        List<TvChannelBean> tvChannelBeans = tvTypeBean.getReleaseLists();
        for (int j = 0; j < tvChannelBeans.size(); j++) {
            if (tvChannelBeans.get(j).equals(tvChannelBean)) {
                setChannelIndex(j, "1");
            }
        }
        Log.e("VoiceReceiver", "updatePosition mTypePosition:" + typeIndex);
        Log.e("VoiceReceiver", "updatePosition mChannelPosition:" + channelIndex);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(LiveVoiceEvent liveVoiceEvent) {
        String mVoiceLiveChannelName = liveVoiceEvent.getVoice();
        TvChannelBean tvChannelBean = ChannelDataManager.getInstance().findChannelByName(mVoiceLiveChannelName);
        if (null == tvChannelBean) {
            // Unlike selectLiveChannel, an unknown name falls back to the channel at the current
            // indices, and the action stays 9 either way.
            tvChannelBean = findAvailableChannel(true);
        } else {
            updatePosition(tvChannelBean);
        }
        TvChannelBean liveChannel = tvChannelBean;
        Log.e("VoiceReceiver", "liveChannel:" + (null == liveChannel ? "" : liveChannel.getName()));
        play(9, tvChannelBean, 0);
    }

    // from number-choose selector
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NumberChooseEvent numberChooseEvent) {
        List<TvTypeBean> tvTypeBeans = ChannelDataManager.getInstance().getTypeList(locked);
        // With no types, or an empty selected type, the number is ignored.
        if (tvTypeBeans == null || tvTypeBeans.size() == 0)
            return;

        TvTypeBean tvTypeBean = tvTypeBeans.get(ChannelDataManager.getInstance()
                .getSelectedTypePosition());

        // 若当前频道分类为空，则不处理数字消息
        if (!tvTypeBean.hasData())
            return;

        List<TvChannelBean> tvChannelBeans = tvTypeBean.getReleaseLists();

        typeIndex = ChannelDataManager.getInstance()
                .getSelectedTypePosition();
        // channelIndex starts at 0, so an id that is not in the selected type plays that type's
        // first channel.
        resetChannelIndex();
        TvChannelBean tvChannelBean;
        for (int j = 0; j < tvChannelBeans.size(); j++) {
            if (tvChannelBeans.get(j).getId() == numberChooseEvent.channelId) {
                setChannelIndex(j, "2");
                break;
            }
        }

        tvChannelBean = findAvailableChannel(true);
        play(4, tvChannelBean, 0);
    }

    // from channel-list selector
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChannelListChooseEvent event) {
        TvTypeBean tvTypeBean = event.tvTypeBean;//直播分类
        TvChannelBean mTvChannelBean = event.mTvChannelBean;//直播频道
        if (tvTypeBean == null || mTvChannelBean == null) {
            return;
        }
        // Choosing the channel that is already current (matching type id and channel id) does
        // nothing.
        if (tvTypeBean.getId() == currentType.getId()
                && currentChannel.getId() == mTvChannelBean.getId()) {
            return;
        }
        List<TvTypeBean> tvTypeBeansTemp = ChannelDataManager.getInstance().getTypeList(locked);
        //从分类列表点击的位置，取得分类列表位置
        for (int i = 0, len = tvTypeBeansTemp.size(); i < len; i++) {
            if (tvTypeBean.getId() == tvTypeBeansTemp.get(i).getId()) {
                typeIndex = i;
                break;
            }
        }
        //从直播列表点击的位置，取得直播列表位置
        List<TvChannelBean> tvChannelBeans = tvTypeBean.getReleaseLists();
        if (tvChannelBeans != null) {
            for (int i = 0, len = tvChannelBeans.size(); i < len; i++) {
                if (mTvChannelBean.getId() == tvChannelBeans.get(i).getId()) {
                    channelIndex = i;
                    break;
                }
            }
        }
        TvChannelBean tvChannelBean = findAvailableChannel(true);
        play(5, tvChannelBean, 0);
    }

    // From epg-program selector, on click EpgPrograms in Epg Dialog.
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(final ChannelEpgClickEvent event) {
        List<TvTypeBean> tvTypeBeans = ChannelDataManager.getInstance().getTypeList(locked);
        if (tvTypeBeans == null || tvTypeBeans.size() == 0)
            return;
        // Both indices default to 0, so unknown type or channel ids fall through to the first
        // channel that findAvailableChannel reaches from the first type.
        typeIndex = 0;
        resetChannelIndex();
        final int action = 7;
        TvTypeBean tvTypeBean = null;

        //取得分类列表位置
        for (int i = 0, len = tvTypeBeans.size(); i < len; i++) {
            TvTypeBean temp = tvTypeBeans.get(i);
            if (temp.getId() == event.typeId) {
                typeIndex = i;
                tvTypeBean = temp;
                break;
            }
        }

        if (tvTypeBean != null) {
            List<TvChannelBean> tvChannelBeans = tvTypeBean.getReleaseLists();
            for (int i = 0; i < tvChannelBeans.size(); i++) {
                if (tvChannelBeans.get(i).getId() == event.channelId) {
                    setChannelIndex(i, "4");
                    break;
                }
            }
        }

        // The program's begin time becomes the timeShift, so clicking a program on the channel
        // already playing still differs from the last timeShift and is not skipped.
        play(action, findAvailableChannel(true), event.mEpgPrograms.getBeginTime());
    }

    private void play(final int action, final TvChannelBean channel, long timeShift) {
        // A repeat is skipped only when the timeShift is unchanged and the channel is null or the
        // very same object; for example, an up key in a single-channel type resolves the same
        // object with timeShift 0 and posts nothing.
        if (this.timeShift == timeShift && (channel == null || channel == currentChannel))
            return;

        currentChannel = channel;
        PlayChannelEvent event = new PlayChannelEvent("select");
        event.setAction(action);
        event.setChannel(channel);
        event.setTimeShift(timeShift);

        this.timeShift = timeShift;

        EventBus.getDefault().post(event);

        // The type is read at typeIndex as the resolver left it, so the remembered type id is the
        // type the channel was actually found in.
        List<TvTypeBean> tvTypeBeans = ChannelDataManager.getInstance().getTypeList(locked);
        TvTypeBean tvTypeBean = tvTypeBeans.get(typeIndex);
        // Add to history-list.
        HistoryPresenter presenter = new HistoryPresenter();
        presenter.addToHistory(currentChannel.getId());
        // Remember the last played type and channel.
        if (locked) {
            // These lock-page keys are the ones locateLastPlayed reads back when locked is true.
            PreferenceStore.getInstance().putInt(
                    "live_tv_lock_page_last_type_id", tvTypeBean.getId());
            PreferenceStore.getInstance().putInt(
                    "live_tv_lock_page_last_channel_id", channel.getId());
        } else {
            PreferenceStore.getInstance()
                    .saveLastPlayed(tvTypeBean.getId(), channel.getId());
        }
        if (!SystemConfig.getInstance().isOpenLock()) {
            // Store this playing channel id.
            SystemConfig.getInstance().setPlayChannelId(currentChannel.getId());
        } else {
            // Clear the stored channel id while the lock is open.
            SystemConfig.getInstance().resetChannelId();
        }
    }

    /**
     * Locate the last live tv info.
     *
     * @param clear locate again even if already located
     */
    public void locateLastPlayed(boolean clear) {
        if (loaded && !clear)
            return;
        loaded = true;

        // The ids stay -1 when nothing is stored, and then the searches below fall through to the
        // selected-type fallback.
        int typeId = -1, channelId = -1;
        if (locked) {
            typeId = ((PreferencesHelper) PreferenceStore.getInstance())
                    .getIntOr(
                            "live_tv_lock_page_last_type_id",
                            -1);
            channelId = ((PreferencesHelper) PreferenceStore.getInstance())
                    .getIntOr(
                            "live_tv_lock_page_last_channel_id",
                            -1);
        } else {
            typeId = ((PreferencesHelper) PreferenceStore.getInstance())
                    .getIntOr("live_tv_last_type_id", -1);
            channelId = ((PreferencesHelper) PreferenceStore.getInstance())
                    .getIntOr("live_tv_last_channel_id", -1);
        }

        List<TvTypeBean> tvTypeBeans = ChannelDataManager.getInstance().getTypeList(locked);

        int len;
        if (tvTypeBeans != null && (len = tvTypeBeans.size()) > 0) {
            // Both the type id and the channel id must match; a type that matches without the
            // channel lets the loop continue, and then the fallback runs.
            for (int i = 0; i < len; i++) {
                if (tvTypeBeans.get(i).getId() == typeId) {
                    List<TvChannelBean> tvChannelBeans = tvTypeBeans.get(i)
                            .getReleaseLists();
                    if (null != tvChannelBeans) {
                        for (int j = 0, length = tvChannelBeans.size(); j < length; j++) {
                            if (tvChannelBeans.get(j).getId() == channelId) {
                                typeIndex = i;
                                if (tvTypeBeans.size() > typeIndex) {
                                    currentType = tvTypeBeans.get(typeIndex);
                                }
                                setChannelIndex(j, "5");
                                return;
                            }
                        }
                    }
                }
            }
            // Fall back to the selected type.
            typeIndex = ChannelDataManager.getInstance()
                    .getSelectedTypePosition();
            if (tvTypeBeans.size() > typeIndex) {
                currentType = tvTypeBeans.get(typeIndex);
                List<TvChannelBean> tvChannelBeans = currentType.getReleaseLists();
                if (null != tvChannelBeans) {
                    for (int j = 0, length = tvChannelBeans.size(); j < length; j++) {
                        if (tvChannelBeans.get(j).getId() == channelId) {
                            setChannelIndex(j, "6");
                            return;
                        }
                    }
                }
            }
        }
    }

    // Finds the stored playing channel in the selected type.
    private TvChannelBean findPlayingChannel() {
        List<TvTypeBean> tvTypeBeans = ChannelDataManager.getInstance()
                .getTypeList(locked);
        if (tvTypeBeans != null && tvTypeBeans.size() > 0) {
            int playingChannelId = SystemConfig.getInstance()
                    .getPlayChannelId();
            List<TvChannelBean> tvChannelBeans;
            // typeIndex moves to the selected type even when no match is found, so the caller's
            // findAvailableChannel fallback starts from that type.
            typeIndex = ChannelDataManager.getInstance().getSelectedTypePosition();

            tvChannelBeans =
                    tvTypeBeans.get(typeIndex).getReleaseLists();
            if (null != tvChannelBeans) {
                for (int j = 0, length = tvChannelBeans.size(); j < length; j++) {
                    TvChannelBean temp = tvChannelBeans.get(j);
                    if (temp.getId() == playingChannelId) {
                        setChannelIndex(j, "7");
                        return temp;
                    }
                }
            }
        }

        return null;
    }

    private TvChannelBean moveChannel(Boolean isUp) {
        List<TvTypeBean> tvTypeBeans = ChannelDataManager.getInstance()
                .getTypeList(locked);
        if (typeIndex < 0) {
            typeIndex = 0;
        } else if (typeIndex >= tvTypeBeans.size()) {
            typeIndex = tvTypeBeans.size() - 1;
        }
        // Reads the channel at the current indices, then finds that same object by equals in the
        // selected type; if it is not there, null is returned and channelIndex is unchanged.
        TvChannelBean selectedChannel = tvTypeBeans.get(
                typeIndex).getReleaseLists().get(channelIndex);
        TvChannelBean tempResult = null;
        ChannelDataManager channelDataManager = ChannelDataManager.getInstance();
        typeIndex = channelDataManager.getSelectedTypePosition();
        List<TvChannelBean> tvChannelBeans =
                channelDataManager.getTypeList(locked).get(typeIndex).getReleaseLists();
        for (int i = 0; i < tvChannelBeans.size(); i++) {
            if (tvChannelBeans.get(i).equals(selectedChannel)) {
                if (isUp) {
                    tempResult = selectByIndex((i + 1), tvChannelBeans);
                } else {
                    tempResult = selectByIndex((i - 1), tvChannelBeans);
                }
            }
        }

        return tempResult;
    }

    /**
     * Wraps the target around the list; for example, with 5 channels, 5 becomes 0 and -1 becomes
     * 4.
     */
    private TvChannelBean selectByIndex(int ind, List<TvChannelBean> tvChannelBeans) {
        setChannelIndex(ind, "8");
        if (channelIndex >= tvChannelBeans.size()) {
            resetChannelIndex();
        } else if (channelIndex < 0) {
            setChannelIndex(tvChannelBeans.size() - 1, "9");
        }

        return tvChannelBeans.get(channelIndex);
    }

    private TvChannelBean findAvailableChannel(Boolean isUp) {
        ChannelDataManager channelDataManager = ChannelDataManager.getInstance();
        List<TvTypeBean> tvTypeBeans = channelDataManager.getTypeList(locked);

        if (null != tvTypeBeans && tvTypeBeans.size() != 0) {
            List<TvChannelBean> tvChannelBeans = channelDataManager.getChannelList(-1);
            // If getChannelList(-1) is empty, there is nothing to play and null is returned before
            // any index is touched.
            if (tvChannelBeans.size() < 1) {
                return null;
            }

            if (typeIndex >= tvTypeBeans.size()) {
                typeIndex = 0;
            } else if (typeIndex < 0) {
                typeIndex = tvTypeBeans.size() - 1;
            }

            TvChannelBean currentTvChannelBean = null;
            int tmpTypePosition = typeIndex;
            int size = 0;
            // Forward search: use channelIndex in the current type if it is in range, else move to
            // index 0 of the next type, visiting at most one try per type; for example, with A(3),
            // B(0), C(2) and start A[3], it goes to B and then returns C[0].
            if (isUp) {
                do {
                    if (currentTvChannelBean != null) {
                        // A channel found on the previous pass is returned here, so the loop stops
                        // as soon as a slot is valid.
                        return currentTvChannelBean;
                    }
                    currentType = tvTypeBeans.get(
                            typeIndex);//直播分类
                    List<TvChannelBean> tvChannelBeans2 = currentType.getReleaseLists();//直播频道
                    if (null != tvChannelBeans2 && tvChannelBeans2.size() > 0
                            && tvChannelBeans2.size() > channelIndex) {
                        currentTvChannelBean = tvChannelBeans2.get(channelIndex);
                    } else {
                        typeIndex++;
                        if (typeIndex >= tvTypeBeans.size()) {
                            typeIndex = 0;
                        }
                        resetChannelIndex();
                    }
                    size++;
                } while (size != tvTypeBeans.size());
                GarteraLogger.info("SelectManager",
                        size + "\t" + tmpTypePosition + "\t" + typeIndex);
            } else {
                // Backward search: an invalid slot moves to the previous type's last index; for
                // example, with A(3), B(0), C(2) and start C[-1], it goes to B with index -1 and
                // then returns A[2].
                while (currentTvChannelBean == null) {
                    currentType = tvTypeBeans.get(
                            typeIndex);
                    List<TvChannelBean> tvChannelBeans2 = currentType.getReleaseLists();
                    if (null != tvChannelBeans2 && tvChannelBeans2.size() > 0
                            && tvChannelBeans2.size() > channelIndex && channelIndex > -1) {
                        currentTvChannelBean = tvChannelBeans2.get(channelIndex);
                    } else {
                        typeIndex--;
                        if (typeIndex < 0) {
                            typeIndex = tvTypeBeans.size() - 1;
                        }
                        currentType = tvTypeBeans.get(
                                typeIndex);
                        tvChannelBeans2 = currentType.getReleaseLists();
                        if (null != tvChannelBeans2) {
                            setChannelIndex(tvChannelBeans2.size() - 1, "10");
                        } else {
                            resetChannelIndex();
                        }
                    }
                    size++;
                    // Stops after one try per type, so if no type has a valid slot the result is
                    // null.
                    if (size == tvTypeBeans.size()) {
                        GarteraLogger.info("SelectManager",
                                size + "\t" + tmpTypePosition + "\t" + typeIndex);
                        break;
                    }
                }
            }
            return currentTvChannelBean;
        } else {
            return null;
        }
    }

    /**
     * The tag argument is not used; only the index is stored.
     */
    private void setChannelIndex(int idx, String tag) {
        channelIndex = idx;
    }

    private void resetChannelIndex() {
        channelIndex = 0;
    }

    /**
     * After this call, play no longer skips on the identity check, so replaying the same channel
     * object posts again.
     */
    public void clearCurrentChannel() {
        currentChannel = null;
    }
}
