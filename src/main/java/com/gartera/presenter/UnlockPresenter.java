/*
 * Validates a lock password locally and checks it through CommonRequest. On success it opens the
 * lock in SystemConfig, forces a channel data update, posts an UnlockSuccessEvent and asks the
 * view to reload.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.bean.event.UnlockSuccessEvent;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.ItemContract.ItemCallback;
import com.gartera.config.SystemConfig;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UnlockPresenter extends BasePresenter {

    private ItemCallback viewRef;

    public UnlockPresenter(ItemCallback callback) {
        viewRef = callback;
    }


    public void unlock(String psw) {
        List<Integer> ids = new ArrayList<>();
        if (TextUtils.isEmpty(psw)) {
            ids.add(R.string.code_password_empty);
        } else {
            // A password passes only if it is numeric and at least six characters long: 12345
            // fails and 123456 passes.
            if (!com.gartera.util2.StringUtil.isNumeric(psw) || psw.length() < 6) {
                ids.add(R.string.lock_password_not_six);
            }
        }
        // With no view set, invalid input is not reported and the check request is still sent.
        if (ids.size() != 0 && viewRef != null) {
            viewRef.onIdsLoaded(ids);
            return;
        }
        // The returned task id is not kept, so every reply is handled whichever request it
        // answers.
        CommonRequest.getInstance().checkLockPassword(psw, this);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse bean) {
        SystemConfig.getInstance().setOpenLock(true);
        ChannelDataManager.getInstance().forceUpdate();
        EventBus.getDefault().post(new UnlockSuccessEvent());
        if (viewRef != null) {
            viewRef.onReload();
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        if (viewRef != null) {
            viewRef.onItemSelected(code);
        }
    }



}
