/*
 * Walks a new user through phone registration in four steps, tracked in step: 0 phone entry, 1 SMS
 * verification, 2 password, 3 invitation code. Each show method hides every field through
 * hideAllViews, then reveals its own views and sets a content offset. onBackPressed moves one step
 * back until step 0, where the activity closes normally. CountdownPresenter sends SMS codes and
 * reports the remaining seconds; AccountPresenter checks the code, registers and then loads the
 * user's packages. Replies arrive through callbacks such as onBack after a code is sent, onMessage
 * carrying the verify token, and onLoading after registration.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.config.AppConfig;
import com.gartera.Session;
import com.gartera.bean.response.UserPackageResponse;
import com.gartera.bean.response.bean.UserPackageBean;
import com.gartera.callback.PlayerPageContract;
import com.gartera.callback.UserPackageContract;
import com.gartera.i.request.AccountPresenter;
import com.gartera.presenter.CountdownPresenter;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.AccountUtil;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.ResultDialog;
import com.gartera.mould.phone.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseAccountActivity implements View.OnClickListener, View.OnTouchListener,
        UserPackageContract.UserPackageCallback, PlayerPageContract.PlayerPageCallback
{
    private LinearLayout phoneContent;
    private TextView areaCode;
    private EditText phoneNumber;

    private View contentLayout4;

    /**
     * Current wizard step, 0 to 3. onBackPressed and onBack read it to decide which screen comes
     * next.
     */
    private int step = 0;

    private ImageView logo;

    private View tipsContent;
    private TextView tipsTitle;
    private TextView tipsMessage;
    private EditText verificationCode;
    private TextView resendCodeButton;
    private TextView getCodeButton;
    private TextView nextVerificationButton;
    private EditText passwordEdit;
    private TextView passwordNextButton;
    private EditText invitationCode;
    private TextView registerNextButton;

    private AccountPresenter registerPresenter;
    private CountdownPresenter codePresenter;
    /**
     * Phone number captured when a code is sent or the verification is submitted; the register
     * call reuses it later.
     */
    private String phone;
    /**
     * Token received in onMessage once the SMS code is accepted; it is sent with the register
     * request.
     */
    private String verifyToken;

    @Override
    @NonNull
    protected String getPageName()
    {
        return getString(R.string.activity_name_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        phoneContent = findViewById(R.id.phone_content);
        areaCode = findViewById(R.id.area_code);
        resendCodeButton = findViewById(R.id.verification_time);
        getCodeButton = findViewById(R.id.get_verification);

        nextVerificationButton = findViewById(R.id.verification_next);
        registerNextButton = findViewById(R.id.register_next);
        contentLayout4 = findViewById(R.id.content_layout);

        // edit views
        phoneNumber = findViewById(R.id.phone_number);
        verificationCode = findViewById(R.id.verification_code);
        passwordEdit = findViewById(R.id.pass_word);
        invitationCode = findViewById(R.id.invitation_code);

        passwordNextButton = findViewById(R.id.pass_word_next);

        tipsContent = findViewById(R.id.tips_content);
        tipsTitle = findViewById(R.id.tips_title);
        tipsMessage = findViewById(R.id.tips_message);
        logo = findViewById(R.id.logo);

        TitleView titleView = findViewById(R.id.title_view);
        titleView.setBackIcon(R.drawable.back_black);
        titleView.setTitle(getString(R.string.settings_register));

        phoneNumber.setSingleLine();
        verificationCode.setSingleLine();
        passwordEdit.setSingleLine();
        invitationCode.setSingleLine();

        passwordNextButton.setOnClickListener(this);
        resendCodeButton.setOnClickListener(this);
        areaCode.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextVerificationButton.setOnClickListener(this);
        registerNextButton.setOnClickListener(this);

        // edit views touch
        phoneNumber.setOnTouchListener(this);
        verificationCode.setOnTouchListener(this);
        passwordEdit.setOnTouchListener(this);
        invitationCode.setOnTouchListener(this);

        setContentLayout(contentLayout4);

        registerPresenter = new AccountPresenter(this);

        codePresenter = new CountdownPresenter(this, 1);
        onCancel();

        // Every fresh instance starts at the phone entry step.
        showPhoneStep();
    }

    @Override
    protected TextView getAreaCodeView()
    {
        return areaCode;
    }

    @Override
    public void onClick(View v)
    {
        if (v == areaCode)
        {
            hideKeyboard();
            openAreaCodePicker();
        }
        else if (v == getCodeButton)
        {
            hideKeyboard();
            sendVerificationCode();
        }
        else if (v == nextVerificationButton)
        {
            hideKeyboard();
            phone = phoneNumber.getText().toString().trim();
            String code = verificationCode.getText().toString().trim();
            // With no area code selected, an empty string is sent. Otherwise the numeric code is
            // turned into a string by concatenation.
            registerPresenter.requestVerificationCode(selectedAreaCode == null ? "" : selectedAreaCode.getCode() + "", phone, code);
        }
        else if (v == registerNextButton)
        {
            hideKeyboard();
            String password = passwordEdit.getText().toString().trim();
            // The password is trimmed first and needs at least 8 characters. For example,
            // "abc1234" has 7, so a toast of settings_password_new appears and no request is made.
            if (password.length() < 8)
            {
                List<Integer> errorText = new ArrayList<>();
                errorText.add(R.string.settings_password_new);
                // Reuses the presenter's message path, which toasts the first string id in the
                // list.
                onIdsLoaded(errorText);
                return;
            }
            String invitationCode = this.invitationCode.getText().toString().trim();
            registerPresenter.register(selectedAreaCode.getCode() + "", phone,
                    password, verifyToken, invitationCode);
        }
        else if (v == passwordNextButton)
        {
            hideKeyboard();
            String password = passwordEdit.getText().toString().trim();
            if (password.length() < 8)
            {
                List<Integer> errorText = new ArrayList<>();
                errorText.add(R.string.settings_password_new);
                onIdsLoaded(errorText);
                return;
            }
            // When the invitation view is enabled, the user moves to step 3. Otherwise,
            // registration starts right away with whatever the hidden invitation field holds.
            if (!AppConfig.getInstance().isHideInvitationCodeView())
            {
                showInvitationStep();
            }
            else
            {
                String invitationCode = this.invitationCode.getText().toString().trim();
                registerPresenter.register(selectedAreaCode.getCode() + "", phone,
                        password, verifyToken, invitationCode);
            }
        }
        else if (v == resendCodeButton)
        {
            hideKeyboard();
            sendVerificationCode();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // On finger lift over any of the four inputs, the field gets focus and the keyboard.
        // Returning false still lets the EditText handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (v == phoneNumber || v == verificationCode || v == passwordEdit
                    || v == invitationCode)
            {
                focusAndShowKeyboard(v);
            }
        }
        return false;
    }

    /**
     * Shared by the get-code and resend buttons, so both record the phone number and go through
     * the countdown presenter.
     */
    private void sendVerificationCode()
    {
        phone = phoneNumber.getText().toString().trim();
        codePresenter.requestCode(selectedAreaCode == null ? "" : selectedAreaCode.getCode() + "", phone);
    }

    @Override
    public void onPageChanged(int page)
    {
        // page holds the remaining seconds. For example, 45 disables both buttons and shows "45s"
        // on them. Zero or less re-enables them with their normal labels.
        if (page > 0)
        {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(page + "s");
            resendCodeButton.setEnabled(false);
            resendCodeButton.setText(page + "s");
        }
        else
        {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(getString(R.string.settings_button_send_code));
            resendCodeButton.setEnabled(true);
            resendCodeButton.setText(getString(R.string.get_sms_code_again));
        }
    }

    @Override
    public void onFocusChanged(int errorId)
    {
        showErrorToast(errorId);
    }

    @Override
    public void onBack()
    {
        showToast(getString(R.string.settings_verification_code_send_success));
        // A send from the phone step advances to verification; a resend while on verification
        // keeps the current step.
        if (step != 1)
        {
            showVerificationStep();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes one step earlier: 3 to password, 2 to verification, 1 to phone. At step 0 the
        // default behavior closes the activity.
        switch (step)
        {
            case 1:
                showPhoneStep();
                break;
            case 2:
                showVerificationStep();
                break;
            case 3:
                showPasswordStep();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    private void showPhoneStep()
    {
        step = 0;
        hideAllViews();
        logo.setVisibility(View.VISIBLE);
        phoneContent.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);
        setContentOffset(130);

    }

    private void showVerificationStep()
    {
        step = 1;
        hideAllViews();
        tipsContent.setVisibility(View.VISIBLE);
        tipsTitle.setText(getString(R.string.phone_number_verification));
        // The tips views are shared by steps 1 to 3, so the message left by another step is
        // cleared here.
        tipsMessage.setText("");
        resendCodeButton.setVisibility(View.VISIBLE);
        verificationCode.setVisibility(View.VISIBLE);
        nextVerificationButton.setVisibility(View.VISIBLE);
        setContentOffset(220);
    }

    private void showInvitationStep()
    {
        step = 3;
        hideAllViews();
        tipsContent.setVisibility(View.VISIBLE);

        tipsTitle.setText(getString(R.string.tips_agents_code));
        tipsMessage.setText(getString(R.string.tips_agents_skip));
        invitationCode.setVisibility(View.VISIBLE);
        registerNextButton.setVisibility(View.VISIBLE);
        setContentOffset(50);
    }

    private void showPasswordStep()
    {
        step = 2;
        hideAllViews();
        tipsContent.setVisibility(View.VISIBLE);
        tipsTitle.setText(getString(R.string.tips_set_pass_word));
        tipsMessage.setText(getString(R.string.tips_pass_word));
        passwordNextButton.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.VISIBLE);
        setContentOffset(50);
    }

    /**
     * Resets every step's views so each show method only needs to reveal its own. The logo appears
     * only on the phone step.
     */
    private void hideAllViews()
    {
        logo.setVisibility(View.GONE);
        tipsContent.setVisibility(View.GONE);
        phoneContent.setVisibility(View.GONE);
        verificationCode.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        passwordNextButton.setVisibility(View.GONE);
        invitationCode.setVisibility(View.GONE);
        getCodeButton.setVisibility(View.GONE);
        nextVerificationButton.setVisibility(View.GONE);
        registerNextButton.setVisibility(View.GONE);
        verificationCode.setVisibility(View.GONE);
        resendCodeButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        if (codePresenter != null)
        {
            // Stopping the countdown keeps second ticks from reaching views of a destroyed
            // activity.
            codePresenter.stopCountdown();
        }
        super.onDestroy();
    }

    @Override
    public void onFlagChanged(boolean show)
    {
        if (show)
        {
            onShowProgress();
        }
        else
        {
            onHideProgress();
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> list)
    {
        // Only the first id is shown; an empty list would throw IndexOutOfBoundsException.
        showToast(getString(list.get(0)));
    }

    @Override
    public void onMessage(String message)
    {
        // A message here means the code check passed. It carries the verify token, and the flow
        // moves to the password step.
        verifyToken = message;
        showPasswordStep();
    }

    @Override
    public void onIndexChanged(int codeCount)
    {
        showErrorToast(codeCount);
    }

    @Override
    public void onLoading()
    {
        // Registration succeeded: the account is saved, then packages are requested, and the
        // answer arrives in onPackageLoaded.
        AccountUtil.saveCurrentAccount();
        registerPresenter.requestUserPackage();
    }

    @Override
    public void onPackageChosen(int codeCount)
    {
        showErrorToast(codeCount);
    }

    @Override
    public void onPackageLoaded(UserPackageResponse response)
    {
        ResultDialog dialog = new ResultDialog(this);
        String account = Session.getInstance().getAccount();
        String message = getString(R.string.settings_register_you_account_number) + "\n"
                + account;
        // A null response or an empty package list keeps the default message that shows only the
        // account.
        if (response != null)
        {
            List<UserPackageBean> list = response.getList();
            if (list != null && list.size() != 0)
            {
                String packageName = "";
                for (UserPackageBean bean : list)
                {
                    // Each package name is followed by a tab; for example, packages "A" and "B"
                    // give "A\tB\t".
                    packageName += bean.getPackageName() + "\t";
                }
                message = getString(R.string.register_show_account_info,account,packageName);
            }
        }
        dialog.setTitles(getString(R.string.settings_phone_register_success),
                message);
        dialog.setListener(new ResultDialog.ResultOkListener()
        {
            @Override
            public void onOk()
            {
                // Confirming the success dialog sends the user to the login screen.
                IntentUtil.gotoLogin(RegisterActivity.this, true);
            }
        });
        dialog.show();
    }
}
