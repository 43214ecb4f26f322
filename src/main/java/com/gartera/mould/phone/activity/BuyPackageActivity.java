/*
 * Lists purchasable packages and handles the confirmation step. onCreate binds the views and calls
 * onCancel, which attaches an empty list to a new adapter and asks PackageListPresenter to load
 * packages. Loaded packages replace the list contents in place, so the adapter keeps seeing the
 * same list. A row tap opens a reused AskDialog that compares the Session scale with the package
 * price and offers either a confirmation or a trip to RechargeActivity. A created order sets
 * purchased, so pressing back then returns RESULT_OK instead of RESULT_CANCELED.
 */
package com.gartera.mould.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartera.Session;
import com.gartera.bean.response.PackageListResponse;
import com.gartera.bean.response.bean.PackagesListBean;
import com.gartera.bean.response.v2.PackageOrderResponse;
import com.gartera.callback.PackageListContract;
import com.gartera.callback.PackageOrderCallback;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.adapter.BuyPackageAdapter;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.dialog.ResultDialog;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.presenter.PackageListPresenter;
import com.gartera.presenter.PackageOrderPresenter;
import com.gartera.util2.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 套餐列表
 */
public class BuyPackageActivity extends PhoneBaseActivity
        implements AdapterView.OnItemClickListener, PackageListContract.PackageListCallback,
        PackageOrderCallback {

    private ListView packageList;
    private TextView noPackageText;
    private TitleView titleView;

    /**
     * The same list object is held by the adapter; it is replaced only together with the adapter
     * in onCancel and is otherwise changed in place.
     */
    private List<PackagesListBean> packages;
    private BuyPackageAdapter packageAdapter;

    private PackageListPresenter listPresenter;
    private PackageOrderPresenter orderPresenter;
    private AskDialog confirmDialog;

    private PackagesListBean selectedPackage;
    /**
     * Set only in onOrderCreated and never reset, so one order is enough for RESULT_OK.
     */
    private boolean purchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_package);
        packageList = findViewById(R.id.package_list_view);
        noPackageText = findViewById(R.id.no_package);
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.buy_package));
        titleView.setBackIcon(R.drawable.back_black);
        onCancel();
    }

    @Override
    protected void onDestroy() {
        if (confirmDialog != null) {
            // The reused dialog is dismissed and dropped before the activity goes away.
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (purchased) {
            // The result is set before super.onBackPressed so it is in place when the activity
            // finishes.
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    private void onCancel() {
        // Each call starts with a fresh empty list and adapter; the rows appear once
        // onPackagesLoaded fills the list.
        packages = new ArrayList<>();
        packageAdapter = new BuyPackageAdapter(this, packages);
        packageList.setAdapter(packageAdapter);
        packageList.setOnItemClickListener(this);
        listPresenter = new PackageListPresenter(this);
        listPresenter.loadPackages();
        titleView.setTitle(getString(R.string.buy_package));
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_package_purchase);
    }

    @Override
    public void onError(int errorCode) {
        // A failure to load the list is shown with the same "buy fail" dialog as an order failure.
        showResultDialog(getString(R.string.buy_fail), ErrorMessages.getMessage(this, errorCode));
    }

    @Override
    public void onPackagesLoaded(PackageListResponse packageListResponse) {
        onHideProgress();
        // This local list shadows the ListView field of the same name; the field is used again
        // only inside setListVisible.
        List<PackagesListBean> packageList = packageListResponse.getPackagesList();
        // A null or empty answer shows the "no package" text and hides the list; earlier items
        // stay in packages but are not visible.
        if (packageList != null && packageList.size() > 0) {
            setListVisible(true);
            packages.clear();
            packages.addAll(packageList);
            // clear plus addAll keeps the adapter's list object, so notifyDataSetChanged is enough
            // to redraw the rows.
            packageAdapter.notifyDataSetChanged();
        } else {
            setListVisible(false);
        }
    }

    private void setListVisible(boolean visible) {
        if (visible) {
            noPackageText.setVisibility(View.GONE);
            packageList.setVisibility(View.VISIBLE);
        } else {
            noPackageText.setVisibility(View.VISIBLE);
            packageList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOrderCreated(PackageOrderResponse packageOrderResponse) {
        purchased = true;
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
        // Positions match packages directly because the adapter was built on that same list.
        showPurchaseDialog(packages.get(position));
    }

    private void showResultDialog(String title, String content) {
        // isActive comes from PhoneBaseActivity; a result arriving while the screen is not active
        // is dropped without any message.
        if (!isActive) {
            return;
        }
        ResultDialog resultDialog = new ResultDialog(this);
        resultDialog.setTitles(title, content);
        resultDialog.show();
    }

    private void showPurchaseDialog(final PackagesListBean packagesListBean) {
        // Final so the anonymous button listener can read the decision made below.
        final boolean canAfford;
        if (packagesListBean == null || !isActive) {
            return;
        }

        // The dialog is built and styled once, then reused; texts and listener are replaced on
        // every tap.
        if (confirmDialog == null) {
            confirmDialog = new AskDialog(this);
            confirmDialog.setTitleVisibility(View.GONE);
            confirmDialog.setMessageLineSpacing(3);
            confirmDialog.setMessagePadding(100, 118);
        }

        // E.g. scale 50 and price 30 count as affordable, and an equal price does too; with price
        // 60 the fail message shows the 50 available.
        canAfford = Session.getInstance().getScale() >= packagesListBean.getPrice();
        if (canAfford) {
            confirmDialog.setAllTexts(getString(R.string.buy_confirm),
                    getString(R.string.buy_confirm_message, packagesListBean.getPrice() + ""),
                    getString(R.string.global_cancel),
                    getString(R.string.global_ok));
        } else {
            confirmDialog.setAllTexts(getString(R.string.buy_fail),
                    getString(R.string.buy_fail_message, Session.getInstance().getScale() + ""),
                    getString(R.string.understand),
                    getString(R.string.go_recharge));
        }
        confirmDialog.setButtonListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                // Both buttons remember the tapped package in selectedPackage before closing the
                // dialog.
                selectedPackage = packagesListBean;
                confirmDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                selectedPackage = packagesListBean;
                confirmDialog.dismiss();
                if (!canAfford) {
                    confirmDialog.dismiss();
                    // With too little scale, the right button opens RechargeActivity, and this
                    // screen stays below it on the back stack.
                    startActivity(new Intent(BuyPackageActivity.this, RechargeActivity.class));
                } else {
                    if (orderPresenter == null) {
                        // The order presenter is created on the first affordable confirmation and
                        // kept for later ones.
                        orderPresenter = new PackageOrderPresenter(BuyPackageActivity.this);
                    }
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }
}
