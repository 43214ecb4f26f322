/*
 * Sends a recharge card number to the server, hands the parsed result to the view and then
 * refreshes user info; a failure passes only the error code. The view is a plain reference called
 * without null checks, so it must be non-null whenever a reply arrives.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.bean.RechargeBean;
import com.gartera.callback.RechargeContract.RechargeCallback;
import com.gartera.manager.UserInfoManager;
import com.gartera.request.CommonRequest;

public class RechargePresenter extends BasePresenter {

    private RechargeCallback view;

    public RechargePresenter(RechargeCallback view){
        this.view = view;
    }

    public void recharge(String cardNum){
        String requestId = CommonRequest.getInstance().balanceRecharge(cardNum, this);
        addTaskId(requestId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        RechargeBean bean = response.getDataObject(RechargeBean.class);
        view.onRechargeSuccess(bean);
        // User info is refreshed after the view has been told of the success.
        UserInfoManager.getInstance().refresh();
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        view.onError(errorCode);
    }
}
