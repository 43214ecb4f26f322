/*
 * Holds the live channel catalogue as a process-wide singleton and rebuilds it from a
 * ChannelListResponse into an ordered list of channel types. Each rebuild puts three built-in
 * types first (all, favourites and lock, with ids -1, -2 and -3) and appends clones of the server
 * types. It then files every channel that passes the area, subscription and lock checks into those
 * types, prunes empty ones, and moves or drops the built-ins according to configuration. Rebuilds
 * and most reads synchronize on one static monitor, and each rebuild ends by posting a
 * ChannelDataUpdateEvent.
 */
package com.gartera.data.epg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.lordara.base.utils.FileObjectStore;
import com.gartera.Session;
import com.gartera.bean.event.ChannelDataUpdateEvent;
import com.gartera.bean.response.ChannelListResponse;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.config.AppConfig;
import com.gartera.config.DebugConfig;
import com.gartera.config.PlayConfig;
import com.gartera.config.SystemConfig;
import com.gartera.manager.LiveTvCollectionManager;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;
import com.gartera.cache.task.ChannelLoadTask;
import com.gartera.cache.task.ChannelSaveTask;
import com.gartera.util2.GarteraLogger;
import com.gartera.util.prefs.TvPlayPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道数据管理类
 */
public class ChannelDataManager {
    private static final String TAG = "DataManager";
    private static ChannelDataManager instance;
    /**
     * Shared monitor for rebuilds and for the type and channel lookups; because it is static, any
     * instance created after clearInstance uses the same one.
     */
    private static final byte[] lock = new byte[1];
    /**
     * The three built-in types are recreated on every rebuild, so references to older ones stop
     * receiving channels.
     */
    private TvTypeBean allType;     // 存放所有节目的类型

    private TvTypeBean favType;
    private TvTypeBean lockType;

    /**
     * Last response passed to rebuildChannels; updateOnPlanChange and forceUpdate rebuild from it,
     * and updateOnPlanChange does nothing while it is null.
     */
    private ChannelListResponse response;
    private List<TvTypeBean> types;        // 主要的频道分类
    private List<TvTypeBean> filteredTypes;// 专门供noCHN版使用的列表源
    /**
     * Cache filled lazily by buildVisibleTypes and dropped by rebuildChannels, so it is reused
     * until the next rebuild.
     */
    private List<TvTypeBean> visibleTypes; // 专门供CHN版使用的经过过滤的数据
    /**
     * Full release list of the last response, not filtered by area, subscription or lock.
     */
    private List<TvChannelBean> channels;
    /**
     * Maps server type ids to the cloned types held in types, so rebuildChannels can file each
     * channel under its typeIdList entries; the built-in types are not in it.
     */
    private SparseArray<TvTypeBean> typeIdMap;
    private Context context;
    /**
     * Positions in types: rebuildTypes sets 0, 1 and 2, and adjustSpecialTypes may move favourites
     * and lock to the end or set their index to -1 when it removes them.
     */
    private int currentTypeIndex = 0;
    private int favTypeIndex = 0;
    private int hiddenTypeIndex = 0;

    /**
     * Becomes true when no saved file exists or when loadFromLocal runs, letting callers tell
     * whether the local cache has been applied.
     */
    private boolean hasInitLocalData = false;
    private long version = 0;
    private String allName = "";
    private String favName = "";
    private String lockName = "";

    /**
     * Comma-joined subscribed channel ids read from Session at the last rebuild, compared by
     * updateOnPlanChange.
     */
    private String lastPlanIds;

    private ChannelDataManager(Context context) {
        this.context = context;
        allName = context.getString(R.string.global_all);
        favName = context.getString(R.string.global_collection);
        lockName = context.getString(R.string.global_lock);
        this.typeIdMap = new SparseArray<>();
        this.types = new ArrayList<>();
        this.filteredTypes = new ArrayList<>();
        // 如果保存文件存在则加载
        if (FileObjectStore.objectExists(this.context, "tv_channel_data")) {
            new ChannelLoadTask().execute();
        } else {
            hasInitLocalData = true;
        }
        this.channels = new ArrayList<>();
    }

    /**
     * Created lazily from the SDK application context; clearInstance drops it, so the next call
     * builds a fresh manager and checks the saved file again.
     */
    public static synchronized ChannelDataManager getInstance() {
        if (instance == null) {
            instance = new ChannelDataManager(SdkManager.getInstance().getAppContext());
        }
        return instance;
    }


    public static void clearInstance() {
        instance = null;
    }

    /**
     * 获取所有的分类
     */
    public List<TvTypeBean> getTypes(boolean isChn) {
        // There are three sources. The CHN build gets the cached visible subset, and the Gartera
        // SDK gets a copy of types without the entry at hiddenTypeIndex. Any other build receives
        // the internal types list itself, which later rebuilds clear and refill.
        synchronized (lock) {
            if (isChn) {
                return buildVisibleTypes();
            } else if (AppConfig.getInstance().isGarteraSdk()) {
                filteredTypes.clear();
                // When types is not longer than hiddenTypeIndex, the returned list stays empty.
                if (types.size() > hiddenTypeIndex) {
                    filteredTypes.addAll(types);
                    filteredTypes.remove(hiddenTypeIndex); // 如果是noCHN版本则永久删除隐藏类型
                }
                return filteredTypes;
            }
            return types;
        }
    }

    /**
     * Builds once per rebuild. For each type except the lock type, it clones the type and adds the
     * original's locked channels to the clone. The clone is kept if it then has channels or if its
     * id is -1, -2 or -4. A type whose clone fails is skipped after its stack trace is printed.
     */
    private List<TvTypeBean> buildVisibleTypes() {
        synchronized (lock) {
            if (visibleTypes != null) {
                return visibleTypes;
            }
            visibleTypes = new ArrayList<>();
            if (this.types != null) {
                int size = this.types.size();
                for (int i = 0; i < size; i++) {
                    TvTypeBean type = this.types
                            .get(i);
                    //如果是锁定分类直接跳过
                    if (type.getId() == -3) {
                        continue;
                    }
                    //这边去执行clone避免影响已经存在的列表
                    List<TvChannelBean> list = type.getReleaseLists();

                    try {
                        //存放重新生成的类型
                        TvTypeBean type2 = type.clone();
                        /*
                        如果原始数据还有频道，则需要过滤出其中
                        加锁的频道，然后才加入到最终待展示列表
                         */
                        if (list != null) {
                            int size2 = list.size();
                            for (int j = 0; j < size2; j++) {
                                TvChannelBean channel = list
                                        .get(j);
                                if (channel.isHaveLock()) {
                                    type2.addChannel(channel);
                                }
                            }
                            //如果过滤之后还有频道则需要加入
                            if (type2.getReleaseLists() != null
                                    && type2.getReleaseLists()
                                    .size() > 0) {
                                visibleTypes.add(type2);
                            } else if (type2.getId() == -1
                                    || type2.getId() == -2
                                    || type2.getId() == -4) {
                                //如果过滤之后没有频道，但属于特殊分类，也可以加进去
                                visibleTypes.add(type2);
                            }
                        } else {
                            //如果原始数据已经没有频道，但属于特殊分类，也可以加进去
                            if (type2.getId() == -1 || type2.getId() == -2
                                    || type2.getId() == -4) {
                                visibleTypes.add(type2);
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return visibleTypes;
        }
    }

    /**
     * Checks the type at currentTypeIndex; returns false while no rebuild has filled types.
     */
    public boolean hasCurrentTypeChannels() {
        boolean has = false;
        if (types == null || types.size() == 0)
            return false;
        List<TvChannelBean> list = types
                .get(currentTypeIndex).getReleaseLists();
        if (list != null && list.size() > 0) {
            has = true;
        }
        return has;
    }

    public boolean hasInitLocalData() {
        return hasInitLocalData;
    }

    /**
     * Only persists the response through ChannelSaveTask; the in-memory types are not rebuilt
     * here.
     */
    public void saveChannelList(ChannelListResponse response) {
        new ChannelSaveTask().execute(response);
    }

    /**
     * Skips the rebuild only when the joined new ids are non-empty and equal lastPlanIds; an empty
     * or changed list rebuilds. For example, [3, 7] joins to "3,7" and is skipped if the last
     * rebuild saw "3,7". The rebuild rereads the ids from Session, not from newPlanIds.
     */
    public void updateOnPlanChange(List<Integer> newPlanIds) {
        if (this.response == null) {
            return;
        }
        String newIds = joinIds(newPlanIds);
        String oldIds = lastPlanIds;
        if (!TextUtils.isEmpty(newIds) && newIds.equals(oldIds)) {
            return;
        }
        rebuildTypes(response, "updatePlan");
    }

    /**
     * With no response yet, this only posts the update event.
     */
    public void forceUpdate() {
        rebuildTypes(response, "updateForce");
    }

    /**
     * The order matters. Built-ins go first at indices 0 to 2, then the server types, so that
     * typeIdMap is ready before rebuildChannels files channels into them. Pruning and reordering
     * come next, and the event is posted last.
     */
    private void rebuildTypes(ChannelListResponse response, String source) {
        synchronized (lock) {
            if (response == null) {
                // Listeners are notified even though nothing is rebuilt.
                EventBus.getDefault().post(new ChannelDataUpdateEvent());
                return;
            }
            typeIdMap.clear();
            types.clear();
            allType = new TvTypeBean();
            allType.setId(-1);
            allType.setName(allName);
            types.add(allType);
            currentTypeIndex = 0;

            favType = new TvTypeBean();
            favType.setId(-2);
            favType.setName(favName);
            types.add(favType);
            favTypeIndex = 1;

            lockType = new TvTypeBean();
            lockType.setId(-3);
            lockType.setName(lockName);
            types.add(lockType);
            hiddenTypeIndex = 2;

            version = response.getVersion();
            List<TvTypeBean> typeList = response.getTypeList();
            if (typeList != null) {
                int size = typeList.size();
                for (int i = 0; i < size; i++) {
                    TvTypeBean type = typeList
                            .get(i);
                    try {
                        // Channels are added to these clones rather than to the response's own
                        // type objects. Locked server types are kept only while SystemConfig
                        // reports the lock as open. Otherwise they are left out of both types and
                        // typeIdMap, and their channels reach only the built-in types.
                        TvTypeBean bean = type.clone();
                        if (bean.isLock()) {
                            if (SystemConfig.getInstance().isOpenLock()) {
                                types.add(bean);
                                typeIdMap.put(bean.getId(), bean);
                            }
                        } else {
                            types.add(bean);
                            typeIdMap.put(bean.getId(), bean);
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }

            rebuildChannels(response);
            removeEmptyTypes();
            adjustSpecialTypes();
            EventBus.getDefault().post(new ChannelDataUpdateEvent());
        }
    }

    /**
     * When live start is off, favourites and lock move behind the server types. For example, with
     * four remaining server types, favourites goes to index 5 and lock to 6, while all stays at 0.
     * Lock is then removed when AppConfig reports no lock, and favourites when live favourites are
     * off, and the matching index is set to -1.
     */
    private void adjustSpecialTypes() {
        AppConfig acg = AppConfig.getInstance();
        PlayConfig pcg = PlayConfig.getInstance();
        if (!pcg.isLiveStart()) {
            types.remove(favType);
            types.remove(lockType);
            favTypeIndex = types.size();
            hiddenTypeIndex = favTypeIndex + 1;
            types.add(favType);
            types.add(lockType);
        }
        if (!acg.isHaveLock()) {
            types.remove(lockType);
            hiddenTypeIndex = -1;
        }
        if (!pcg.isLiveHaveFav()) {
            types.remove(favType);
            favTypeIndex = -1;
        }
    }

    /**
     * Also records the response and the subscribed ids, and clears the visible-type cache so that
     * buildVisibleTypes regenerates it from the new data.
     */
    private void rebuildChannels(ChannelListResponse response) {
        if (visibleTypes != null) {
            visibleTypes.clear();
            visibleTypes = null;
        }
        Map<Integer, Boolean> selectedMap = new HashMap<>();
        List<Integer> orderIds = Session.getInstance().getChannelIds();
        lastPlanIds = joinIds(orderIds);
        this.response = response;
        // Set of subscribed channel ids from Session, checked below for each channel that is not
        // free.
        if (orderIds != null && orderIds.size() > 0) {
            for (Integer channelId : orderIds) {
                selectedMap.put(channelId, true);
            }
        }
        List<TvChannelBean> list = response.getReleaseList();
        SparseArray<?> collectionIdMap = LiveTvCollectionManager
                .getInstance().getIdMap();
        if (list != null) {
            // The local lock flag depends on whether the stored local-lock string contains the
            // channel's built key. It is set on every channel in the list, including those
            // filtered out below.
            String localLock = TvPlayPrefs.getInstance().getLocalLock();
            for (TvChannelBean bean : list) {
                bean.setLocalLock(localLock.contains(TvPlayPrefs.buildKey(bean.getId())));
            }
            if (channels.size() != 0) {
                channels.clear();
            }
            // channels keeps the whole list; only the type lists are filtered.
            channels.addAll(list);
            int size = list.size();
            String currentAreaCodeStr = Session.getInstance().getAreaCodeStr();
            for (int j = 0; j < size; j++) {
                TvChannelBean channel = list
                        .get(j);
                if (isAreaLimited(channel, currentAreaCodeStr)) {
                    continue;
                }
                //对于免费的，不论订购与否都会展示；而非免费的则需要比对看是否包括在订购列表
                if (!channel.isFree() && !selectedMap.containsKey(channel.getId())) {
                    continue;
                }
                // A locked channel is dropped entirely while the lock is closed. When the lock is
                // open, it goes to the lock type and, if collected, to favourites. An unlocked
                // channel goes to favourites only when collected.
                if (channel.isHaveLock()) {
                    if (SystemConfig.getInstance().isOpenLock()) {
                        if (collectionIdMap.get(channel.getId()) != null) {
                            channel.setFav(true);
                            favType.addChannel(channel);
                        } else {
                            channel.setFav(false);
                        }
                        lockType.addChannel(channel);  //向锁定列表里添加存在锁的频道
                    } else {
                        continue;
                    }
                } else {
                    if (collectionIdMap.get(channel.getId()) != null) {
                        channel.setFav(true);
                        favType.addChannel(channel);
                    } else {
                        channel.setFav(false);
                    }
                }
                // Every channel that reaches this point is added to all. It is removed again if it
                // is locked and locked channels may not appear in all; other types still receive
                // it.
                allType.addChannel(channel);
                //如果不允许在所有类别中添加锁定频道则去除,这里只去除所有类别中存在的锁频道，其他类别中保留
                if (!PlayConfig.getInstance().isLiveLockInAll()) {
                    if (channel.isHaveLock()) {
                        allType.removeChannel(channel);
                    }
                }
                // A channel is filed under each of its type ids that maps to a kept server type.
                // Ids with no entry, such as locked types left out earlier, are ignored.
                List<Integer> typeIdList = channel.getTypeIdList();
                if (typeIdList != null && !typeIdList.isEmpty()) {
                    int size2 = typeIdList.size();
                    for (int i = 0; i < size2; i++) {
                        int typeId = typeIdList.get(i);
                        TvTypeBean type = typeIdMap.get(typeId);
                        if (type != null) {
                            type.addChannel(channel);
                        }
                    }
                }
            }
        }
    }

    /**
     * areaList is matched as a comma-wrapped list, so the code needs a comma on both sides. Take
     * areaList ",11,12," and area "12". With limitType true, only listed areas are allowed, so the
     * channel is not limited. With limitType false, listed areas are blocked, so it is limited. A
     * null or empty areaList never limits.
     */
    private boolean isAreaLimited(TvChannelBean channel, String currentAreaCodeStr) {
        String areaList = channel.getAreaList();
        GarteraLogger.info("AreaCheck", "--------\n");
        GarteraLogger.info("AreaCheck", "name:" + channel.getName());
        GarteraLogger.info("AreaCheck", "areaList:" + areaList);
        if (areaList != null && !areaList.equals("")) {
            boolean limitType = channel.isLimitType();
            GarteraLogger.info("AreaCheck", "limitType:" + limitType);
            GarteraLogger.info("AreaCheck", "areaCodeStr:" + currentAreaCodeStr);
            boolean result;
            if (limitType) {
                result = !areaList.contains("," + currentAreaCodeStr + ",");
            } else {
                result = areaList.contains("," + currentAreaCodeStr + ",");
            }
            GarteraLogger.info("AreaCheck", "result:" + (result ? "限制" : "不限制"));
            GarteraLogger.info("AreaCheck", "--------\n ");
            return result;
        }
        GarteraLogger.info("AreaCheck", "--------\n ");
        return false;
    }

    /**
     * Walks backwards so that removals do not shift indices still to be visited, and stops before
     * index 0, which rebuildTypes fills with the all type. Built-in ids and -4 are kept even when
     * empty.
     */
    public void removeEmptyTypes() {
        int count = types.size();
        for (int j = count - 1; j > 0; j--) {
            TvTypeBean type = types.get(j);
            if (type.getId() == -1 || type.getId() == -3 || type.getId() == -2 || type.getId() == -4) {
                continue;
            }
            if (type.getReleaseLists() == null
                    || type.getReleaseLists().size() < 1) {
                types.remove(type);
            }
        }
    }

    /**
     * Marks the local cache as applied even when data is null; in that case nothing is rebuilt and
     * no event is posted.
     */
    public void loadFromLocal(ChannelListResponse data) {
        logDebug("updateLocal " +
                "mHasInitLocalData:" + hasInitLocalData);
        hasInitLocalData = true;
        if (data != null) {
            rebuildTypes(data, "updateLocal");
        }
    }

    /**
     * Version of the last rebuilt response; 0 until the first rebuild.
     */
    public long getVersion() {
        return version;
    }

    /**
     * Searches the lock type or the all type. A channel matches when its number contains the
     * keyword as a substring or its name contains it ignoring case; for example, keyword "1"
     * matches numbers 1, 10 and 21.
     */
    public List<TvChannelBean> searchChannels(String keyword, boolean search4Lock) {
        List<TvChannelBean> list = new ArrayList<>();
        List<TvChannelBean> baseList;
        if (search4Lock) {
            baseList = getChannelsByTypeId(-3);
        } else {
            baseList = getChannelsByTypeId(-1);
        }
        if (baseList == null || baseList.size() <= 0) {
            Log.e(TAG, "list is error");
            return list;
        }
        for (TvChannelBean channel : baseList) {
            if (("" + channel.getNum()).contains(keyword)) {
                list.add(channel);
            } else if (channel.getName().toUpperCase().contains(keyword.toUpperCase())) {
                list.add(channel);
            }
        }
        return list;
    }

    /**
     * Searches only the type at currentTypeIndex, using numberMatchesPrefix.
     */
    public List<TvChannelBean> getChannelsByNumber(int number) {
        Log.e(TAG, "number:" + number);
        synchronized (lock) {
            List<TvChannelBean> ls = new ArrayList<>();
            if (types == null || types.size() == 0)
                return ls;
            TvTypeBean type = types.get(currentTypeIndex); // 拿到类别
            if (!type.hasData()) {
                return ls;
            }
            List<TvChannelBean> channelBeans = type.getReleaseLists(); //该类别下的频道列表
            int len = channelBeans.size();
            for (int i = 0; i < len; i++) {
                TvChannelBean channel = channelBeans.get(i);
                if (numberMatchesPrefix(number, channel.getNum())) {
                    ls.add(channel);
                }
            }
            return ls;
        }
    }

    /**
     * Returns a copy of the channel list of the first type with that id. The list is empty when no
     * type matches or the type has no channel list. Callers can change the result without touching
     * the type.
     */
    public List<TvChannelBean> getChannelsByTypeId(int typeId) {
        synchronized (lock) {
            List<TvChannelBean> ls = new ArrayList<>();
            if (types == null || types.size() == 0)
                return ls;
            TvTypeBean type = null;
            int size = types.size();
            for (int i = 0; i < size; i++) {
                if (typeId == types.get(i).getId()) {
                    type = types.get(i);
                    break;
                }
            }
            if (type != null && type.getReleaseLists() != null) {
                ls.addAll(type.getReleaseLists());
            }
            return ls;
        }
    }


    /**
     * 按名称查找频道
     */
    public TvChannelBean findChannelByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Log.e("VoiceReceiver", "name:" + name);
        // Searches only the all type, so channels excluded from it by the area, subscription or
        // lock rules are not found. Names must match exactly after trimming, case included.
        List<TvChannelBean> list = getChannelsByTypeId(-1);
        if (list != null && list.size() > 0) {
            int len = list.size();
            String tmp;
            for (int j = 0; j < len; j++) {
                TvChannelBean bean = list.get(j);
                tmp = bean.getName().trim();
                boolean compareEqual = name.trim().equals(tmp);
                if (DebugConfig.getInstance().isShowVoiceLog()) {
                    Log.e("VoiceReceiver", "|" + name + "|\t" + "|" + tmp + "|\t" + compareEqual);
                }
                if (compareEqual) {
                    return bean;
                }
            }
        }
        return null;
    }

    public TvChannelBean findChannelById(int id) {
        // Same all-type scope as findChannelByName; returns the first channel with that id, or
        // null.
        List<TvChannelBean> list = getChannelsByTypeId(-1);
        if (list != null && list.size() > 0) {
            int len = list.size();
            TvChannelBean bean;
            for (int j = 0; j < len; j++) {
                bean = list.get(j);
                if (bean.getId() == id) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 查找数字的话，以第一个按下的数字作为根
     */
    private boolean numberMatchesPrefix(int number, int numberTarget) {
        // Compares decimal strings: 12 matches 12, 120 and 1234 but not 312.
        String ns = String.valueOf(number);
        String tns = String.valueOf(numberTarget);
        return tns.startsWith(ns);
    }

    /**
     * Joins in list order with commas and no spaces, so [3, 7, 9] gives "3,7,9". Null or empty
     * gives an empty string, which updateOnPlanChange never treats as unchanged.
     */
    public String joinIds(List<Integer> ids) {
        if (ids == null || ids.size() == 0)
            return "";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(ids.get(i));
        }
        return buffer.toString();
    }

    public int getCurrentTypeIndex() {
        return currentTypeIndex;
    }

    /**
     * This is -1 once adjustSpecialTypes has removed the lock type.
     */
    public int getHiddenTypeIndex() {
        return hiddenTypeIndex;
    }

    public String getLockName() {
        return lockName;
    }


    private void logDebug(String msg) {
        Log.e(TAG, msg);
    }
}
