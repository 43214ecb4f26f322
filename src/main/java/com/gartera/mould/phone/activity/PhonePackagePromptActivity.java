/*
 * Presents package prompts after login, one at a time. onCreate starts loading an Admob
 * interstitial and asks PackagePromptPresenter to check, and the presenter answers through the
 * PackagesCallback methods. Each prompt dialog leads back to presenter.showNextPackage in one of
 * three ways: directly, after the interstitial is dismissed, or through onActivityResult when the
 * recharge or agent screen returns. onLoading and onSubmit leave for a home screen, and Back is
 * disabled so the prompts cannot be skipped.
 */
package com.gartera.mould.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.Session;
import com.gartera.bean.response.bean.PackagesBean;
import com.gartera.callback.PackagesContract;
import com.gartera.config.AppConfig;
import com.gartera.ad.admob.AdmobInterstitialAd;
import com.gartera.ad.admob.AdmobListener;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.dialog.ListDialog;
import com.gartera.presenter.PackagePromptPresenter;
import com.gartera.util.intent.IntentUtil;

public class PhonePackagePromptActivity extends PhoneBaseActivity implements PackagesContract.PackagesCallback {

    private ViewGroup rootView;
    private PackagePromptPresenter presenter;
    /**
     * Interstitial ad whose dismissal advances to the next prompt.
     */
    private AdmobInterstitialAd purchaseChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_prompt);

        rootView = findViewById(R.id.root_view);
        purchaseChecker = new AdmobInterstitialAd();
        // onAdDismissed reads presenter, which is set just below. show is called only from dialog
        // buttons, so presenter exists by then.
        purchaseChecker.load(this, new AdmobListener.AdCallback() {
            @Override
            public void onAdReady() {

            }

            @Override
            public void onAdDismissed() {
                presenter.showNextPackage();
            }
        });

        presenter = new PackagePromptPresenter(this);
        presenter.checkPackagePrompt();
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_package_prompt);
    }

    /**
     * Calls IntentUtil.gotoTvHome when isLoginToHome is false and gotoHome otherwise.
     */
    @Override
    public void onLoading() {
        if (!AppConfig.getInstance().isLoginToHome()) {
            IntentUtil.gotoTvHome(this);
        } else {
            IntentUtil.gotoHome(this);
        }
    }

    /**
     * The dialog cannot be cancelled, so one of its three buttons has to be used.
     */
    @Override
    public void onBack() {
        ListDialog dialog = new ListDialog(PhonePackagePromptActivity.this);
        dialog.setThirdItem(getString(R.string.global_prompt),
                getString(R.string.home_all_package_expire),
                getString(R.string.global_know),
                getString(R.string.agent_info_contact),
                getString(R.string.package_prompt_buy)
        );
        dialog.setMessageLineSpacing(4);
        dialog.setMessagePadding(100, 74);
        dialog.setListener(new ListDialog.ThreeButtonListener() {
            @Override
            public void onFirstClick() { // 知道了
                // If show returns false, the next prompt is requested directly; otherwise it waits
                // for onAdDismissed.
                if (!purchaseChecker.show()) {
                    presenter.showNextPackage();
                }
            }

            @Override
            public void onSecondClick() { // 联系代理
                openPurchase();
            }

            @Override
            public void onThirdClick() { // 购买套餐
                // Request codes only tag the result, and onActivityResult advances the same way
                // for each of them.
                startRecharge(4112);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    public void onSubmit() {
        onLoading();
    }

    /**
     * Shows the remaining time built from unit and time. Acknowledging moves to the next prompt,
     * and buying opens the recharge screen.
     */
    @Override
    public void onPayResult(String unit, final String time) {
        final AskDialog askDialog = new AskDialog(this);
        askDialog.setTitleVisibility(View.GONE);
        askDialog.setMessageLineSpacing(4);
        askDialog.setMessagePadding(100, 118);
        askDialog.setAllTexts(getString(R.string.global_prompt),
                getString(R.string.expire_left, unit, time),
                getString(R.string.know),
                getString(R.string.goto_buy)
        );
        askDialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                askDialog.dismiss();
                presenter.showNextPackage();
            }

            @Override
            public void onRightClick() {
                askDialog.dismiss();
                startRecharge(4112);
            }
        });
        askDialog.setCancelable(false);
        askDialog.show();
    }

    /**
     * The message names the session account and the package taken from bean.
     */
    @Override
    public void onPackageSelected(PackagesBean bean) {
        final AskDialog askDialog = new AskDialog(this);
        askDialog.setTitleVisibility(View.GONE);
        askDialog.setMessageLineSpacing(4);
        askDialog.setMessagePadding(100, 118);
        String content = getString(R.string.authorization_error_package_expire,
                Session.getInstance().getAccount(), bean.getName()
        );
        askDialog.setAllTexts(getString(R.string.global_prompt),
                content,
                getString(R.string.know),
                getString(R.string.goto_buy)
        );
        askDialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                askDialog.dismiss();
                presenter.showNextPackage();
            }

            @Override
            public void onRightClick() {
                askDialog.dismiss();
                startRecharge(12304);
            }
        });
        askDialog.setCancelable(false);
        askDialog.show();
    }

    /**
     * The message defaults to the no-package text and is replaced for session status 1, 2 or 3;
     * any other status keeps the default. The single button only requests the next prompt.
     */
    @Override
    public void onCancel() {
        // no package
        AskDialog dialog = new AskDialog(this);

        String message = getString(R.string.has_not_buy_package);
        int type = Session.getInstance().getStatus();
        switch (type) {
            case 1:
                message = getString(R.string.package_prompt_live);
                break;

            case 2:
                message = getString(R.string.package_prompt_vod);
                break;

            case 3:
                message = getString(R.string.package_prompt_lock);
                break;
        }

        dialog.setTexts("", message, getString(R.string.global_ok));
        dialog.setButtonListener(new AskDialog.ButtonClickListener() {
            @Override
            public void onLeftClick(AskDialog dialog) {
                presenter.showNextPackage();
            }

            @Override
            public void onRightClick(AskDialog dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Opens RechargeActivity with is_recharge set to false, and whatever it returns lands in
     * onActivityResult.
     */
    public void startRecharge(int requestCode) {
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("is_recharge", false);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code or outcome, leads to the next prompt.
        super.onActivityResult(requestCode, resultCode, data);
        presenter.showNextPackage();
    }


    /**
     * Offers the same three choices as onBack in reverse order, with the buy button coloured. Each
     * button dismisses the dialog before acting.
     */
    @Override
    public void onRefresh() {
        final ListDialog listDialog = new ListDialog(PhonePackagePromptActivity.this);
        listDialog.setThirdItem(getString(R.string.global_prompt),
                getString(R.string.authorization_error_activate),
                getString(R.string.package_prompt_buy),
                getString(R.string.agent_info_contact),
                getString(R.string.global_know)
        );
        listDialog.setMessageLineSpacing(4);
        listDialog.setMessagePadding(100, 74);
        listDialog.setButtonColors(ContextCompat.getColor(this, R.color.phone_c_01), 0, 0);
        listDialog.setListener(new ListDialog.ThreeButtonListener() {
            @Override
            public void onFirstClick() { // 购买套餐
                listDialog.dismiss();
                startRecharge(12304);
            }

            @Override
            public void onSecondClick() { // 联系代理
                listDialog.dismiss();
                openPurchase();
            }

            @Override
            public void onThirdClick() {
                listDialog.dismiss();
                if (!purchaseChecker.show()) {
                    presenter.showNextPackage();
                }
            }
        });
        listDialog.setCancelable(false);
        listDialog.show();
    }

    /**
     * Opens the agent screen for a result, so returning from it also advances the prompts.
     */
    private void openPurchase() {
        IntentUtil.gotoAgentForResult(this, 12304);
    }

    /**
     * super is not called, so the Back key does nothing here.
     */
    @Override
    public void onBackPressed() {
        // 不允许关闭
    }
}
