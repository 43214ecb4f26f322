/*
 * Requests the package list, telling the view it is loading first, and hands the parsed result or
 * the error code back to it.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.PackageListResponse;
import com.gartera.callback.PackageListContract.PackageListCallback;
import com.gartera.request.CommonRequest;
import com.gartera.util2.GarteraLogger;

public class PackageListPresenter extends BasePresenter {

    private PackageListCallback view;

    public PackageListPresenter(PackageListCallback view) {
        this.view = view;
    }

    public void loadPackages() {
        // The view is used without a null check here and in both handlers, so it must be non-null.
        view.onLoading();
        addTaskId(CommonRequest.getInstance().getPackageList(this));
    }

    @Override
    public void onTaskSuccess(String task, LicListenerResponse response) {
        PackageListResponse data = response.getDataObject(PackageListResponse.class);
        GarteraLogger.debug("PackageListResponse", "onHttpSuccess   response:" + data);
        // A null parse result produces no callback.
        if (null != data)
            view.onPackagesLoaded(data);
    }

    @Override
    public void onTaskError(String task, int code, LicListenerResponse data) {
        view.onError(code);
    }

}
