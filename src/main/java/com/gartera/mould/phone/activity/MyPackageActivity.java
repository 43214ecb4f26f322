/*
 * Shows the user's packages after asking the UserInfoManager singleton to refresh. The manager
 * reports through UserInfoCallback: onSuccess builds the list from Session, and onError offers a
 * retry-or-cancel dialog. The list is flat. A header row marked as a title comes before the
 * purchased packages, and a second header comes before the free packages, so PackageAdapter
 * receives headers and packages mixed.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.gartera.Session;
import com.gartera.bean.response.bean.PackagesBean;
import com.gartera.manager.UserInfoManager;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.adapter.PackageAdapter;
import com.gartera.mould.phone.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

public class MyPackageActivity extends PhoneBaseActivity implements UserInfoManager.UserInfoCallback {
    private TitleView titleView;
    private RecyclerView recyclerView;

    private PackageAdapter adapter;

    private AskDialog dialog;

    private List<PackagesBean> packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package);
        titleView = (TitleView) findViewById(R.id.title_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleView.setTitle(getString(R.string.settings_account_details_my_package));
        titleView.setBackIcon(R.drawable.back_black);

        loadPackages();
    }

    private void loadPackages() {
        onShowProgress();
        // The callback is set on the shared manager before refresh so that this activity receives
        // the result of the refresh.
        UserInfoManager.getInstance().setCallback(this);
        UserInfoManager.getInstance().refresh();
    }

    @Override
    public void onSuccess() {
        onHideProgress();
        showPackageList();
    }

    @Override
    public void onError(int code) {
        onHideProgress();
        // For example, code 500 gives the request-fail text, a newline, then code_error formatted
        // with "500".
        String error = getString(R.string.code_request_fail) + "\n" + getString(R.string.code_error, code + "");
        // A dialog still showing from an earlier failure is closed first, so repeated failures do
        // not stack dialogs.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        dialog = new AskDialog(this);
        dialog.centerMessage();
        // The dialog has an empty title. The left button retries and the right button cancels.
        dialog.setAllTexts("", error, getString(R.string.global_retry), getString(R.string.global_cancel));
        dialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                // Retry calls loadPackages again, which shows progress and refreshes once more;
                // cancel closes the whole screen.
                loadPackages();
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void showPackageList() {
        Session session = Session.getInstance();
        // The list is rebuilt on every success. For example, 2 purchased and 1 free package give
        // header, 2 rows, header, 1 row, or 5 rows in all. Both headers appear even when a session
        // list is null or empty.
        packages = new ArrayList<>();
        PackagesBean packagesBean = new PackagesBean();
        packagesBean.setName(getString(R.string.settings_my_packages));
        packagesBean.setTitle(true);
        packages.add(packagesBean);
        if (session.getPurchasedPackages() != null && session.getPurchasedPackages().size() > 0) {
            packages.addAll(session.getPurchasedPackages());
        }
        PackagesBean packagesBean1 = new PackagesBean();
        packagesBean1.setName(getString(R.string.settings_my_timeout_packages));
        packagesBean1.setTitle(true);
        packages.add(packagesBean1);
        if (session.getFreePackages() != null && session.getFreePackages().size() > 0) {
            packages.addAll(session.getFreePackages());
        }
        // A new adapter and layout manager are attached on each success, replacing any earlier
        // ones.
        adapter = new PackageAdapter(this, packages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_phone_my_package_list);
    }
}
