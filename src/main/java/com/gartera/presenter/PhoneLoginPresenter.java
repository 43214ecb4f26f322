/*
 * Sends the three arguments through CommonRequest.modifyPassword. On success it clears the stored
 * account, saves the current one and tells the list callback to refresh; on error it passes the
 * code to onSelect.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.ListContract.ListCallback;
import com.gartera.request.CommonRequest;
import com.gartera.util2.AccountUtil;
import com.gartera.util.prefs.CoreInfoPrefs;

/**
 * 登录
 */
public class PhoneLoginPresenter extends BasePresenter {
    /**
     * Held strongly and used without null checks, so the callback must be non-null.
     */
    private ListCallback viewRef;

    public PhoneLoginPresenter(ListCallback listener) {
        viewRef = listener;
    }

    public void login(String pck, String acc, String psw) {
        String taskId = CommonRequest.getInstance().modifyPassword(pck, acc, psw, this);
        addTaskId(taskId);
    }

    @Override
    public void onTaskSuccess(String key, LicListenerResponse bean) {
        CoreInfoPrefs prefs = new CoreInfoPrefs();
        prefs.clearAccount();
        AccountUtil.saveCurrentAccount();
        viewRef.onRefresh();
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        viewRef.onSelect(code);
    }

}
