/*
 * Handles a package order response. On success it parses the order, refreshes the cached user info
 * and passes the order to the view; on failure it passes the error code.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.v2.PackageOrderResponse;
import com.gartera.callback.PackageOrderCallback;
import com.gartera.manager.UserInfoManager;

public class PackageOrderPresenter extends BasePresenter {

    private PackageOrderCallback view;

    public PackageOrderPresenter(PackageOrderCallback view) {
        this.view = view;
    }

    @Override
    public void onTaskSuccess(String task, LicListenerResponse response) {
        PackageOrderResponse data = response.getDataObject(PackageOrderResponse.class);
        // The refresh runs before the view is notified, even when the view is null.
        UserInfoManager.getInstance().refresh();
        if (null != this.view)
            this.view.onOrderCreated(data);
    }

    @Override
    public void onTaskError(String task, int code, LicListenerResponse data) {
        if (null != this.view)
            this.view.onOrderError(code);
    }

}
