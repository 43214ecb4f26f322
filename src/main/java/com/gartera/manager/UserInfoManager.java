/*
 * Fetches the user's account data and copies it into the shared Session. fetchUserInfo sends one
 * request at a time unless forced, and the result handlers clear the loading flag. On success, the
 * data fills Session, the channel list is saved through ChannelDataManager, and then the single
 * registered UserInfoCallback is notified.
 */
package com.gartera.manager;

import com.gartera.Session;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.UserInfoResponse;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.CommonRequest;

public class UserInfoManager extends BasePresenter {
    private static UserInfoManager instance;

    /**
     * Blocks new non-forced requests while one is pending; success, error and session expiry clear
     * it.
     */
    private boolean loading = false;
    private UserInfoCallback callback;

    private UserInfoManager() {
    }

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void refresh() {
        fetchUserInfo(false);
    }

    public void fetchUserInfo(boolean force) {
        // A forced call sends another request even while one is pending and passes force on to
        // getUserInfo.
        if (!loading || force) {
            loading = true;
            //获取用户信息
            String taskTag = CommonRequest.getInstance().getUserInfo(force, this);
            addTaskId(taskTag);
        }
    }

    @Override
    public void onTaskSuccess(String taskTag, LicListenerResponse response) {
        loading = false;
        UserInfoResponse res = response.getDataObject(UserInfoResponse.class);
        Session session = Session.getInstance();
        // Response fields map onto differently named session setters: balance to scale, packagesed
        // to free packages, iv to secret, and contact to agent key.
        session.setScale(res.getBalance());
        session.setPurchasedPackages(res.getPackages());
        session.setFreePackages(res.getPackagesed());

        //保存频道
        session.setChannelIds(res.getChannelList());

        //key,iv
        session.setKey(res.getKey());
        session.setSecret(res.getIv());

        session.setServerTime(res.getCurrentTime());
        session.setAgent(res.getAgent());
        session.setAgentName(res.getAgentName());
        session.setAgentKey(res.getContact());

        ChannelDataManager.getInstance().saveChannelList(res.getChannelList());
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onTaskError(String taskTag, int errorCode, LicListenerResponse response) {
        loading = false;
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    @Override
    public void onSessionExpired() {
        super.onSessionExpired();
        loading = false;
    }

    public void setCallback(UserInfoCallback callback) {
        // Only one callback is held, and a new one replaces the old; results that arrive with none
        // set still update Session but notify no one.
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public interface UserInfoCallback {
        void onSuccess();

        void onError(int code);
    }
}
