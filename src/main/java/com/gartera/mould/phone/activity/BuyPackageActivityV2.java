/*
 * Package purchase screen that only reacts to presenter callbacks. onLoading shows progress, a
 * loaded package list hides it, and onFlagChanged shows or hides it on request. List errors, order
 * errors and a created order are each reported in a ResultDialog, but only while the activity is
 * active. Row clicks, id lists and activity results have no effect on this screen.
 */
package com.gartera.mould.phone.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.gartera.bean.response.PackageListResponse;
import com.gartera.bean.response.v2.PackageOrderResponse;
import com.gartera.callback.PackageListContract;
import com.gartera.callback.PackageOrderCallback;
import com.gartera.callback.SimpleCallback;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.ResultDialog;
import com.gartera.util2.ErrorMessages;

import java.util.List;

/**
 * @Description 套餐列表(新版)
 */
public class BuyPackageActivityV2 extends PhoneBaseActivity
        implements AdapterView.OnItemClickListener, PackageListContract.PackageListCallback,
        PackageOrderCallback, SimpleCallback {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_package_purchase);
    }

    @Override
    public void onError(int errorCode) {
        showResultDialog(getString(R.string.buy_fail), ErrorMessages.getMessage(this, errorCode));
    }

    @Override
    public void onPackagesLoaded(PackageListResponse packageListResponse) {
        // Hides the progress that onLoading showed.
        onHideProgress();
        packageListResponse.getPackagesList();
    }

    @Override
    public void onOrderCreated(PackageOrderResponse packageOrderResponse) {
        showResultDialog(getString(R.string.buy_package_success),
                getString(R.string.settings_package_recharge_success_until) + packageOrderResponse.getExpires());
    }

    @Override
    public void onOrderError(int errorCode) {
        showResultDialog(getString(R.string.buy_fail), ErrorMessages.getMessage(this, errorCode));
    }

    @Override
    public void onLoading() {
        onShowProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onFlagChanged(boolean visible) {
        if (visible) {
            onShowProgress();
        } else {
            onHideProgress();
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> ids) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void showResultDialog(String title, String content) {
        // isActive comes from PhoneBaseActivity; when the screen is not active the dialog is
        // skipped and the message is lost.
        if (!isActive) {
            return;
        }
        ResultDialog resultDialog = new ResultDialog(this);
        resultDialog.setTitles(title, content);
        resultDialog.show();
    }
}
