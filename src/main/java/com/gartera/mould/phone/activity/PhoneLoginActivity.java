/*
 * Runs the login screen. initViews builds up to three login tabs for types 1, 2 and 3 (phone,
 * email and other) from the config's login-type list. fillSavedAccount then prefills the tab of
 * the saved account and selects it. Each title view stores its tab's type in its tag, and the
 * login button reads the selected title's tag to choose the presenter call. The presenter is
 * created between those two steps and reports back through the callback methods, which show toasts
 * or dialogs, switch screens and reveal the root view that initViews hides.
 */
package com.gartera.mould.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.bean.sdk.AccountBean;
import com.gartera.callback.AreaCodeContract;
import com.gartera.config.AppConfig;
import com.gartera.manager.AreaCodeManager;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.activity.personal.PhoneAgentActivity;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.presenter.LoginPresenter;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.util.intent.IntentUtil;
import com.zalnotix.tvlayout.TvLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginActivity extends BaseAccountActivity
        implements View.OnClickListener,
        View.OnTouchListener,
        AreaCodeContract.AreaCodeCallback {

    /**
     * Created in onCreate and unregistered in onDestroy; the click handlers and dialog listeners
     * call it without a null check.
     */
    private LoginPresenter presenter;

    /**
     * INVISIBLE from initViews until onCodeSelected, onSelectionChanged or onAreaCodesLoaded makes
     * it visible again.
     */
    private TvLinearLayout loginRootView;
    private View contentLayout3;

    // login entries
    private TextView titleLeftView;
    /**
     * Each of the three title views holds its tab's type as an Integer tag, or -1 when no tab was
     * assigned to that slot.
     */
    private TextView titleCenterView;
    private TextView titleRightView;
    /**
     * Separators between titles, shown by addTab only when a second or third tab is added.
     */
    private View leftLineView;
    private View rightLineView;
    private TextView loginButton;

    private TextView forgetPassView;
    private TextView registerTextView;
    private TextView freeRegisterView;
    private ImageView qrCodeImage;
    private TextView qrTipsView;

    /**
     * Area-code retry dialog, kept so that showRequestError does not open a second one while this
     * one is showing.
     */
    private AskDialog dialog;

    /**
     * Number of tabs added so far, which is also the slot (0 left, 1 center, 2 right) that the
     * next addTab fills.
     */
    private int tabIndex = 0;

    // tab contents
    private View leftContentView;
    private View centerContentView;
    private View rightContentView;

    // input
    private TextView areaCodeView;
    private EditText phoneAccountEdit; // phone
    private EditText phonePasswordEdit;

    private EditText centerAccountEdit; // center
    private EditText centerPasswordEdit;

    private EditText rightAccountEdit; // right
    private EditText rightPasswordEdit;

    /**
     * Content views in slot order, so a title's slot index is also its index here for
     * showTabContent.
     */
    private List<View> tabViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_2);

        StatusBarUtil.setStatusBarColor(this, R.color.status_bar_color_login);
        initViews();

        presenter = new LoginPresenter(this);
        
        // False when the launching intent carries no such extra.
        boolean isAutomation = getIntent().getBooleanExtra("isAutomation", false);
        presenter.autoLogin(isAutomation);
        fillSavedAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregister();
    }

    private void initViews() {
        loginRootView = findViewById(R.id.phone_login_root_view);
        contentLayout3 = findViewById(R.id.phone_login_content_layout);

        // title
        titleLeftView = findViewById(R.id.phone_login_title_left);
        titleCenterView = findViewById(R.id.phone_login_title_center);
        titleRightView = findViewById(R.id.phone_login_title_right);
        leftLineView = findViewById(R.id.phone_login_line_left);
        rightLineView = findViewById(R.id.phone_login_line_right);

        leftContentView = findViewById(R.id.phone_login_content_left);
        centerContentView = findViewById(R.id.phone_login_content_center);
        rightContentView = findViewById(R.id.phone_login_content_right);

        //inputs
        areaCodeView = findViewById(R.id.layout_login_area_code);
        // left
        phoneAccountEdit = findViewById(R.id.layout_login_phone_account);
        phonePasswordEdit = findViewById(R.id.layout_login_phone_password);

        // center
        centerAccountEdit = centerContentView.findViewById(R.id.layout_login_other_account);
        centerPasswordEdit = centerContentView.findViewById(R.id.layout_login_other_password);

        // right
        rightAccountEdit = rightContentView.findViewById(R.id.layout_login_other_account);
        rightPasswordEdit = rightContentView.findViewById(R.id.layout_login_other_password);

        forgetPassView = findViewById(R.id.phone_login_forget_pass);
        loginButton = findViewById(R.id.login);
        registerTextView = findViewById(R.id.phone_login_registered_text);
        freeRegisterView = findViewById(R.id.phone_login_free_registered);
        qrCodeImage = findViewById(R.id.phone_login_registered_qr);
        qrTipsView = findViewById(R.id.phone_login_qr_tips);


        setRootVisibility(View.INVISIBLE);

        // set tags
        titleLeftView.setTag(-1);
        // The -1 defaults keep the (int) casts in selectTabByType and onClick from meeting a null
        // tag, and -1 matches no real type.
        titleCenterView.setTag(-1);
        titleRightView.setTag(-1);

        AppConfig config = AppConfig.getInstance();
        int[] loginType = config.getTypeLogin();
        // Tabs take slots in the config's order, not by type: a list of {2, 1} puts email in the
        // left slot and phone in the center one. Unknown types are skipped. A fourth known type
        // still increments tabIndex but gets no slot.
        for (int i = 0, len = loginType.length; i < len; i++) {
            int type = loginType[i];
            switch (type) {
                case 1:
                    addTab(leftContentView, 1, R.string.settings_login_phone);
                    break;
                case 2:
                    addTab(centerContentView, 2, R.string.settings_login_email);
                    break;
                case 3:
                    addTab(rightContentView, 3, R.string.settings_login_other);
                    break;
                default:
                    break;
            }
        }

        // Listeners are attached only to the register entries that are made visible.
        if (config.isAutoRegister()) {
            freeRegisterView.setVisibility(View.VISIBLE);
            freeRegisterView.setOnClickListener(this);
        } else {
            freeRegisterView.setVisibility(View.INVISIBLE);
        }

        // QR registration replaces the text register link and shows its tip alongside.
        if (config.isQrCodeRegister()) {
            qrCodeImage.setVisibility(View.VISIBLE);
            qrTipsView.setVisibility(View.VISIBLE);
            registerTextView.setVisibility(View.GONE);
            qrCodeImage.setOnClickListener(this);
        } else {
            registerTextView.setVisibility(View.VISIBLE);
            registerTextView.setOnClickListener(this);
            qrCodeImage.setVisibility(View.GONE);
            qrTipsView.setVisibility(View.GONE);
        }

        // With a single tab there is nothing to switch, so all titles are hidden. The assigned
        // title still keeps its tag and selected state, which the login button relies on.
        if (tabViews.size() == 1) {
            titleLeftView.setVisibility(View.INVISIBLE);
            titleCenterView.setVisibility(View.INVISIBLE);
            titleRightView.setVisibility(View.INVISIBLE);
        }

        // set listener
        areaCodeView.setOnClickListener(this);
        forgetPassView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneAccountEdit.setSingleLine();
        // Only the phone tab's fields get touch handling; see onTouch.
        phoneAccountEdit.setOnTouchListener(this);
        phonePasswordEdit.setOnTouchListener(this);
    }

    /**
     * Prefills the fields of the saved account's tab. An empty saved password moves focus to that
     * tab's password field instead of filling it. For type 1 the saved area code is looked up
     * again through AreaCodeManager. A type outside 1 to 3, or one that no title carries, ends on
     * the first tab through selectTabByType.
     */
    private void fillSavedAccount() {
        // 默认显示第一个
        AccountBean bean = AccountUtil.readAccount();
        if (bean != null) {
            switch (bean.getType()) {
                case 1: // 国家代码
                    phoneAccountEdit.setText(bean.getAccount());
                    if (!"".equals(bean.getPassword())) {
                        phonePasswordEdit.setText(bean.getPassword());
                    } else {
                        phonePasswordEdit.requestFocus();
                    }
                    selectedAreaCode = AreaCodeManager.getInstance().findAreaCodeByCode(bean.getAreaCode());
                    break;

                case 2:
                    centerAccountEdit.setText(bean.getAccount());
                    if (!"".equals(bean.getPassword())) {
                        centerPasswordEdit.setText(bean.getPassword());
                    } else {
                        centerPasswordEdit.requestFocus();
                    }
                    break;

                case 3:
                    rightAccountEdit.setText(bean.getAccount());
                    if (!"".equals(bean.getPassword())) {
                        rightPasswordEdit.setText(bean.getPassword());
                    } else {
                        rightPasswordEdit.requestFocus();
                    }
                    break;

                default:
                    titleLeftView.setSelected(true);
                    break;
            }
            selectTabByType(bean.getType());
        } else {
            // Without a saved account, the left title is marked selected and the first tab is
            // shown, with onCancel running in between.
            titleLeftView.setSelected(true);
            onCancel();
            selectFirstTab();
        }
    }

    /**
     * Maps a login type to the title slot whose tag holds it, checking left, center, then right,
     * and falls back to the first slot when none matches. Example: with config {3, 1}, type 1 sits
     * in the center title and selects the second tab.
     */
    private void selectTabByType(int type) {
        if ((int) titleLeftView.getTag() == type) {
            selectFirstTab();
        } else if ((int) titleCenterView.getTag() == type) {
            selectSecondTab();
        } else if ((int) titleRightView.getTag() == type) {
            selectThirdTab();
        } else {
            selectFirstTab();
        }
    }

    private void selectFirstTab() {
        updateTabStyles(titleLeftView, titleRightView, titleCenterView);
        showTabContent(0);
    }


    private void selectSecondTab() {
        updateTabStyles(titleCenterView, titleLeftView, titleRightView);
        showTabContent(1);
    }

    private void selectThirdTab() {
        updateTabStyles(titleRightView, titleLeftView, titleCenterView);
        showTabContent(2);
    }

    /**
     * Shows only the content view at index and sets every other one to GONE. An index past the end
     * of the list hides all of them.
     */
    private void showTabContent(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == index) {
                tabViews.get(i).setVisibility(View.VISIBLE);
            } else {
                tabViews.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives selectTab the selected state and fake-bold text and clears both on the other two
     * titles. The forgot-password link shows only for tabs of type 1 or 2. Otherwise it is
     * INVISIBLE and keeps its space, which includes an unassigned -1 tag.
     */
    private void updateTabStyles(View selectTab, View unselectedTab1, View unselectedTab2) {
        int type = (int) selectTab.getTag();
        if (type == 1 || type == 2) {
            forgetPassView.setVisibility(View.VISIBLE);
        } else {
            forgetPassView.setVisibility(View.INVISIBLE);
        }
        selectTab.setSelected(true);
        if (selectTab instanceof TextView) {
            ((TextView) selectTab).getPaint().setFakeBoldText(true);
        }
        unselectedTab1.setSelected(false);
        if (unselectedTab1 instanceof TextView) {
            ((TextView) unselectedTab1).getPaint().setFakeBoldText(false);
        }
        unselectedTab2.setSelected(false);
        if (unselectedTab2 instanceof TextView) {
            ((TextView) unselectedTab2).getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Binds the next free title slot to type and its label and adds view to tabViews. For slots 0
     * to 2, tabIndex equals the list size here, so the indexed add is an append.
     */
    private void addTab(View view, int type, @StringRes int tabName) {
        switch (tabIndex) {
            case 0:
                setupTabView(titleLeftView, type, tabName);
                tabViews.add(0, view);
                break;
            case 1:
                setupTabView(titleCenterView, type, tabName);
                tabViews.add(1, view);
                break;
            case 2:
                setupTabView(titleRightView, type, tabName);
                tabViews.add(2, view);
                break;
            default:
                break;
        }

        // lines
        if (tabIndex == 1) {
            leftLineView.setVisibility(View.VISIBLE);
        } else if (tabIndex == 2) {
            rightLineView.setVisibility(View.VISIBLE);
        }
        tabIndex++;
    }

    /**
     * The tag written here replaces the -1 default and is what loginByType later receives.
     */
    private void setupTabView(TextView tabView, int type, @StringRes int tabName) {
        tabView.setVisibility(View.VISIBLE);
        tabView.setOnClickListener(this);
        tabView.setText(tabName);
        tabView.setTag(type);
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_login);
    }

    @Override
    protected TextView getAreaCodeView() {
        return areaCodeView;
    }

    /**
     * Clicks are matched by identity against the fields, and a view without a branch is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == areaCodeView) {
            hideKeyboard();
            openAreaCodePicker();

        } else if (v == loginButton) {
            hideKeyboard();
            // The selected title decides the login type. With no title selected, or with a -1 tag,
            // nothing is sent.
            if (titleLeftView.isSelected()) {
                int type = (int) titleLeftView.getTag();
                loginByType(type);
            } else if (titleCenterView.isSelected()) {
                int type = (int) titleCenterView.getTag();
                loginByType(type);
            } else if (titleRightView.isSelected()) {
                int type = (int) titleRightView.getTag();
                loginByType(type);
            }
        } else if (v == forgetPassView) {
            hideKeyboard();
            startActivity(new Intent(this, PhoneFindPassActivity2.class));

        } else if (v == registerTextView) {
            hideKeyboard();
            startActivity(new Intent(this, RegisterActivity.class));

        } else if (v == qrCodeImage) {
            hideKeyboard();
            startActivity(new Intent(this, QRCodeScanActivity.class));

        } else if (v == titleLeftView) {
            selectFirstTab();
        } else if (v == titleCenterView) {
            selectSecondTab();
        } else if (v == titleRightView) {
            selectThirdTab();
        } else if (v == freeRegisterView) {
            startActivity(new Intent(this, FreeRegisterActivity.class));
        }
    }

    /**
     * Reads the credential pair of the chosen tab and hands it to the matching presenter call.
     * Only the phone tab trims whitespace; email and other pass the text unchanged. The area code
     * is sent as text, so a selected code of 44 becomes "44", and it is an empty string when no
     * code is chosen.
     */
    private void loginByType(int type) {
        if (type == 1) {
            String account = phoneAccountEdit.getText().toString().trim();
            String password = phonePasswordEdit.getText().toString().trim();
            String areaCode = selectedAreaCode == null ? "" : (selectedAreaCode.getCode() + "");
            presenter.loginByPhone(areaCode, account, password);
        } else if (type == 2) {
            String account = centerAccountEdit.getText().toString();
            String password = centerPasswordEdit.getText().toString();
            presenter.loginByEmail(account, password);
        } else if (type == 3) {
            String account = rightAccountEdit.getText().toString();
            String password = rightPasswordEdit.getText().toString();
            presenter.loginByOther(account, password);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == phonePasswordEdit || v == phoneAccountEdit) {
                focusAndShowKeyboard(v);
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // after focusAndShowKeyboard.
        return false;
    }

    /**
     * Hides progress, then shows a prompt with the ErrorMessages text for err. Yes goes to the
     * login screen through IntentUtil.gotoLoginAndClear, and no finishes this activity.
     */
    @Override
    public void onDelete(int err) {
        onHideProgress();

        final AskDialog askDialog = new AskDialog(this);
        askDialog.setAllTexts(getString(R.string.global_prompt),
                ErrorMessages.getMessage(this, err),
                getString(R.string.authorization_error_change),
                getString(R.string.global_exit)
        );
        askDialog.setResultCallback(new AskDialog.ResultCallback() {
            @Override
            public void onResult(boolean yes, AskDialog dlg) {
                dlg.dismiss();
                if (yes) {
                    IntentUtil.gotoLoginAndClear(PhoneLoginActivity.this, false, true);
                } else {
                    finish();
                }
            }
        });
        askDialog.show();
    }

    /**
     * Reveals the screen and toasts the error for the code.
     */
    @Override
    public void onCodeSelected(int selectedCode) {
        setRootVisibility(View.VISIBLE);

        showErrorToast(selectedCode);
    }

    /**
     * When isFree, a toast is shown, with its own text for 422 and a generic text carrying the
     * code otherwise, and PhoneAgentActivity is started in a new task with isAes set. Otherwise
     * only the error toast appears. Either way the root view becomes visible.
     */
    @Override
    public void onSelectionChanged(boolean isFree, int selectedCode) {
        setRootVisibility(View.VISIBLE);
        if (isFree) {
            String tip = 422 == selectedCode ? getString(R.string.code_422)
                    : getString(R.string.ppcore_error_code, selectedCode + "");
            showToast(tip);

            Intent intent = new Intent(PhoneLoginActivity.this, PhoneAgentActivity.class);
            intent.putExtra("isAes", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            showErrorToast(selectedCode);
        }
    }

    @Override
    public void onIndexChanged(int err) {
        showErrorToast(err);
    }

    /**
     * Replaces this screen with PhonePackagePromptActivity through IntentUtil.startAndFinish.
     */
    @Override
    public void onLoading() {
        IntentUtil.startAndFinish(this, PhonePackagePromptActivity.class);
    }

    @Override
    public void onEmpty() {

    }

    /**
     * Reveals the screen, then calls onCancel.
     */
    @Override
    public void onAreaCodesLoaded(List<AreaCodeListBean> areaCodes) {
        setRootVisibility(View.VISIBLE);

        onCancel();
    }

    @Override
    public void onAreaCodeClick(int err) {
        showRequestError(err);
    }

    /**
     * Does nothing once isActive is false. It builds a new dialog only when none is showing, so
     * repeated failures give a single dialog. Retry dismisses it and asks the presenter for the
     * area codes again; exit closes the activity.
     */
    protected void showRequestError(int code) {
        if (!isActive)
            return;

        if (dialog == null || !dialog.isShowing()) {
            dialog = new AskDialog(this);
            dialog.setTitleVisibility(View.GONE);
            dialog.setMessageLineSpacing(3);
            dialog.setMessagePadding(100, 118);
            // The listener reads the dialog field at click time, and that field is only replaced
            // after this dialog has stopped showing.
            dialog.setSimpleListener(new AskDialog.SimpleClickListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                    presenter.requestAreaCodes("showRequestError");
                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    finish();
                }
            });
            // The error text is put on its own line inside the formatted message.
            dialog.setAllTexts(getString(R.string.global_prompt),
                    getString(R.string.are_code_get_fail, "\n" + ErrorMessages.getMessage(this, code)),
                    getString(R.string.global_retry),
                    getString(R.string.global_exit)
            );
            dialog.show();
        }
    }

    @Override
    public void onFlagChanged(boolean isLoading) {
        if (isLoading) {
            onShowProgress();
        } else {
            onHideProgress();
        }
    }

    /**
     * Shows only the first entry, read as a string resource id, so the list must hold at least
     * one.
     */
    @Override
    public void onValidationFailed(List<Integer> errors) {
        showToast(getString(errors.get(0)));
    }

    private void setRootVisibility(int visibility) {
        loginRootView.setVisibility(visibility);
    }

}
