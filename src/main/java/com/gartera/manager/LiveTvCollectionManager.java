/*
 * Holds the user's favorite live-TV channel ids in memory, both as an ordered list and as a
 * SparseArray keyed by id. fetchCollection starts one load through LiveTvCollectionPresenter,
 * guarded by the loaded flag. updateFromResponse replaces both structures from a server response
 * and then forces ChannelDataManager to update. addId and removeId edit both structures in place,
 * with the newest favorite placed first. replaceIds and getIdMap hold the shared lock while they
 * work.
 */
package com.gartera.manager;

import android.util.SparseArray;

import com.gartera.bean.IdBean;
import com.gartera.bean.response.LiveTvCollectionResponse;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.presenter.LiveTvCollectionPresenter;

import java.util.ArrayList;
import java.util.List;

public class LiveTvCollectionManager {

    /**
     * Public lock object guarding list replacement and map rebuilding.
     */
    public static final byte[] lock = new byte[1];

    private static final LiveTvCollectionManager instance = new LiveTvCollectionManager();
    private List<IdBean> idList;
    /**
     * Keyed by channel id and built from idList by rebuildIdMap.
     */
    private SparseArray idMap;
    /**
     * Set true when a load starts, not when it finishes, so the presenter runs at most once until
     * setLoaded(false) is called.
     */
    private boolean isLoaded = false;
    /**
     * True once a server response has replaced the ids. Together with isLoaded it stops
     * rebuildIdMap from starting a fetch.
     */
    private boolean isIdsUpdated = false;

    private LiveTvCollectionManager() {
    }

    public static LiveTvCollectionManager getInstance() {
        return instance;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public void fetchCollection() {
        if (!isLoaded()) {
            isIdsUpdated = false;
            // The flag is set before the load starts, so a nested call cannot start a second load.
            setLoaded(true);
            new LiveTvCollectionPresenter(null).loadCollection();
        }
    }

    public void updateFromResponse(LiveTvCollectionResponse response) {
        isIdsUpdated = true;
        replaceIds(response);
        ChannelDataManager.getInstance().forceUpdate();
    }

    public List<IdBean> getIdList() {
        return idList;
    }

    public void addId(int id) {
        if (idList == null) {
            idList = new ArrayList<>();
        }
        // Moves an existing id to the front instead of adding a duplicate. Example: [5, 9] with
        // addId(9) gives [9, 5].
        int size = idList.size();
        for (int i = 0; i < size; i++) {
            if (idList.get(i).getId() == id) {
                idList.remove(i);
                break;
            }
        }
        //添加到第一个位置
        idList.add(0, new IdBean(id));
        idMap.put(id, id);
    }

    public void removeId(int id) {
        // Removes the map entry, then only the first matching list entry. An id that is not
        // present changes nothing.
        idMap.remove(id);
        if (idList != null) {
            int size = idList.size();
            for (int i = 0; i < size; i++) {
                if (idList.get(i).getId() == id) {
                    idList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 全部更新列表之用
     */
    private void replaceIds(LiveTvCollectionResponse response) {
        // Clear, then fill: a null response or an empty list leaves no favorites.
        synchronized (lock) {
            if (idList == null) {
                idList = new ArrayList<>();
            }
            idList.clear();
            if (response != null) {
                List<Integer> list = response.getList();
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        idList.add(new IdBean(list.get(i)));
                    }
                }
            }
            rebuildIdMap();
        }
    }

    private void rebuildIdMap() {
        if (idMap != null) {
            idMap.clear();
        } else {
            idMap = new SparseArray();
        }
        if (idList != null) {
            int size = idList.size();
            for (int i = 0; i < size; i++) {
                idMap.put(idList.get(i).getId(), idList.get(i));
            }
        }
        // If neither a response nor a load has happened yet, building the map starts a load, and
        // the flags then stop repeats.
        if (!isIdsUpdated && !isLoaded()) {
            fetchCollection();
        }
    }

    public SparseArray getIdMap() {
        synchronized (lock) {
            // The first call builds the map and may start a load. Later calls return the same live
            // instance.
            if (idMap != null) {
                return idMap;
            } else {
                rebuildIdMap();
                return idMap;
            }
        }
    }
}
