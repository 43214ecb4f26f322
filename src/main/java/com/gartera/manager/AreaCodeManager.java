/*
 * Keeps the region-code list for the app and answers lookups from memory, through one shared
 * instance. requestAreaCodes starts a network request unless one is already pending. onTaskSuccess
 * or onTaskError clears that pending flag, then notifies the registered AreaCodeCallback listeners
 * and posts an AreaCodeOkEvent. On success the list is replaced and the response is stored as JSON
 * in preferences. The session also gets the check-MAC value and area code, and AppConfig gets the
 * email-registration flag. getAreaCodes refills an empty list from that stored JSON, so lookups
 * can work before any request has finished.
 */
package com.gartera.manager;

import android.text.TextUtils;
import android.util.Log;

import com.gartera.Session;
import com.gartera.bean.event.AreaCodeOkEvent;
import com.gartera.bean.response.AreaCodeResponse;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.config.AppConfig;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.areacode.AreaCodeCallback;
import com.gartera.util.prefs.AreaCodeUtils;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.util.prefs.PreferencesHelper;
import com.gartera.util2.JsonUtil;
import com.gartera.util2.GarteraLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求区域代码的manager
 */
public class AreaCodeManager extends BasePresenter {
    /**
     * Created on the first getInstance call, which does no locking.
     */
    private static AreaCodeManager areaCodeManager;
    /**
     * True while a request is pending. It is cleared by either task callback or by
     * resetRequesting, and until then new requests are dropped.
     */
    private boolean isRequest = false;
    /**
     * In-memory list, filled from a network response or, when it is empty, from the stored JSON.
     */
    private List<AreaCodeListBean> areaCodes = new ArrayList<>();
    private List<AreaCodeCallback> callbacks = new ArrayList<>();

    private AreaCodeManager() {
    }

    /**
     * Duplicates are not filtered, so a callback added twice is notified twice.
     */
    public void addListener(AreaCodeCallback callback) {
        callbacks.add(callback);
    }

    public void removeListener(AreaCodeCallback callback) {
        if (callback != null && callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public static AreaCodeManager getInstance() {
        if (null == areaCodeManager) {
            areaCodeManager = new AreaCodeManager();
        }
        return areaCodeManager;
    }

    /**
     * 重置锁
     */
    public void resetRequesting() {
        // Clears the pending flag by hand. Until this or a task callback clears it,
        // requestAreaCodes does nothing.
        isRequest = false;
    }

    /**
     * 发起查询区域码
     */
    public void requestAreaCodes(String caller) {
        Log.i("AreaCodeManager", caller + "isRequest:" + isRequest);
        // Only one request at a time. A second call while one is pending only logs, and its caller
        // learns the result through listeners or the event.
        if (!isRequest) {
            isRequest = true;
            // This manager is passed as the request callback, so results arrive in onTaskSuccess
            // or onTaskError.
            addTaskId(CommonRequest.getInstance().getAreaCode(this));
        }
    }

    public List<AreaCodeListBean> getAreaCodes() {

        // Lazy fallback: an empty list is refilled from the stored JSON. A missing entry or a null
        // parse result leaves it empty, and the check repeats on the next call.
        if (areaCodes.size() == 0) {
            String areaCodeStr = PreferenceStore.getInstance().getString("vod_area_code_key");
            if (!TextUtils.isEmpty(areaCodeStr)) {
                AreaCodeResponse base = JsonUtil.fromJson(areaCodeStr, AreaCodeResponse.class);
                if (base != null && base.getList() != null) {
                    areaCodes.addAll(base.getList());
                }
            }
        }
        // Returns the live internal list, so changes made by a caller change the manager's state.
        return areaCodes;
    }

    /**
     * 获取选择的区域代码
     */
    public AreaCodeListBean getSelectedAreaCode() {
        List<AreaCodeListBean> areaCodeList = getAreaCodes();
        AreaCodeListBean areaCodeListBean = null;
        // Saved selection id. 0 means none is saved, and then the entry flagged as checked is used
        // instead.
        int id = ((PreferencesHelper)PreferenceStore.getInstance()).getIntOr("vod_area_old_select_code_key", 0);
        if (areaCodeList != null && areaCodeList.size() > 0) {
            if (id != 0) {
                int size = areaCodeList.size();
                for (int i = 0; i < size; i++) {
                    if (id == areaCodeList.get(i).getId()) {
                        areaCodeListBean = areaCodeList.get(i);
                        break;
                    }
                }
            } else {
                int size = areaCodeList.size();
                for (int i = 0; i < size; i++) {
                    if (areaCodeList.get(i).isCheck()) {
                        areaCodeListBean = areaCodeList.get(i);
                        break;
                    }
                }
            }
            // Example: a saved id 7 that is not in the list, or no checked entry, falls back to
            // the first entry. An empty list returns null.
            if (areaCodeListBean == null) {
                areaCodeListBean = areaCodeList.get(0);
            }
        }
        return areaCodeListBean;
    }

    /**
     * 根据地区码获取地区
     */
    public AreaCodeListBean findAreaCodeByCode(String code) {

        List<AreaCodeListBean> areaCodeList = getAreaCodes();
        // Linear scan by code string. An empty code or empty list gives null, and if codes repeat
        // the first match wins.
        if (!TextUtils.isEmpty(code) && areaCodeList != null && areaCodeList.size() > 0) {
            int size = areaCodeList.size();
            for (int i = 0; i < size; i++) {
                if (code.equals(areaCodeList.get(i).getCode())) {
                    return areaCodeList.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void onTaskSuccess(String s, LicListenerResponse licListenerResponse) {
        // Cleared before parsing, so an exception further down does not leave later requests
        // blocked.
        isRequest = false;
        AreaCodeResponse areaCodeResponse = licListenerResponse.getAesObject(AreaCodeResponse.class);
        GarteraLogger.debug("AreaCodeManager", "areaCodeManager onSuccess:\n" + areaCodeResponse);
        Session.getInstance().setCheckMac(areaCodeResponse.getCheckMac());
        // Stores the response under the key that getAreaCodes reads when the memory list is empty.
        PreferenceStore.getInstance().putString2("vod_area_code_key", JsonUtil.toJson(licListenerResponse));
        // Replace, not merge: old entries are dropped first, and a null list from the response
        // leaves the list empty.
        if (areaCodes.size() != 0) {
            areaCodes.clear();
        }
        if (areaCodeResponse.getList() != null) {
            areaCodes.addAll(areaCodeResponse.getList());
        }
        // Session and config are updated before the event and listeners fire, so handlers already
        // see the new area code.
        applyAreaCode(areaCodeResponse.getAreaCode());
        EventBus.getDefault().post(new AreaCodeOkEvent(true));
        for (AreaCodeCallback callback : callbacks) {
            callback.onAreaCodeListLoaded(areaCodes);
        }
    }

    @Override
    public void onTaskError(String s, int i, LicListenerResponse licListenerResponse) {
        // Failure leaves the cached list as it was. Listeners get the response code, and the event
        // carries false.
        isRequest = false;
        for (AreaCodeCallback callback : callbacks) {
            callback.onLoadFailed(licListenerResponse.getCode());
        }
        EventBus.getDefault().post(new AreaCodeOkEvent(false));
    }

    private void applyAreaCode(String areaCode) {
        Session.getInstance().setAreaCodeStr(areaCode);
        AppConfig appConfig = AppConfig.getInstance();
        // The converted code is looked up in the configured exclude list. Email registration is
        // enabled only when it is not listed.
        String oracode = AreaCodeUtils.convertAreaCode(areaCode);
        boolean isContains = !appConfig.getRegisterEmailExcludeAreas().contains(oracode);
        GarteraLogger.debug("AreaCodeManager", areaCode + "\n" + oracode);
        GarteraLogger.debug("AreaCodeManager", "isContains:" + isContains);
        appConfig.setRegisterHaveEmail(isContains);
    }

    /**
     * 判断是否有地区码
     */
    public boolean hasAreaCodes() {
        // Checks only the in-memory list, so it returns false until a response arrives or
        // getAreaCodes has loaded the stored copy.
        if (areaCodes == null || areaCodes.size() == 0) {
            return false;
        } else {
            return true;
        }
    }
}
