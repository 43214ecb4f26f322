/*
 * Binds a phone number to the account identified by a token from the launching intent. The user
 * picks an area code through the base-class picker, requests an SMS code through
 * CountdownPresenter, and submits phone, code, password and email with the token to
 * RegisterPresenter. The callbacks drive the screen as follows. onPageChanged counts down on the
 * code button. onBack toasts that the code was sent, and onFocusChanged toasts an error code.
 * onIndexChanged shows an error dialog, and onRetry shows a success dialog whose OK leads to
 * login. onFlagChanged toggles the progress indicator, and onIdsLoaded shows a message from a list
 * of string resource ids.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartera.callback.FavoriteCallback;
import com.gartera.callback.PlayerPageContract;
import com.gartera.presenter.CountdownPresenter;
import com.gartera.presenter.RegisterPresenter;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.MessageDialog;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;

import java.util.List;

/**
 * 强制绑定手机号码
 */
public class ForceBindPhoneActivity extends BaseAccountActivity implements View.OnClickListener, FavoriteCallback,
        PlayerPageContract.PlayerPageCallback {
    private String bindToken;

    private TitleView titleView;
    private TextView bindPhoneView;
    private TextView getCodeView;

    private EditText codeEdit;
    private EditText phoneEdit;

    private TextView areaCodeView;

    private CountdownPresenter phoneCodePresenter;
    private RegisterPresenter bindPresenter;

    private TextView passwordView;
    private TextView emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token comes from the "token" extra and is sent with every bind request.
        bindToken = getIntent().getStringExtra("token");
        if (TextUtils.isEmpty(bindToken)) {
            finish();
        }
        setContentView(R.layout.activity_force_bind_phone);
        StatusBarUtil.setStatusBarColor(this, R.color.happy_home);
        passwordView = (TextView) findViewById(R.id.password_edit_text);
        emailView = (TextView) findViewById(R.id.email_edit_text);
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.global_back));
        titleView.setBackgroundResource(R.color.transparent);
        bindPhoneView = (TextView) findViewById(R.id.bind_phone);
        getCodeView = (TextView) findViewById(R.id.get_verification);
        codeEdit = (EditText) findViewById(R.id.verification_code);
        phoneEdit = (EditText) findViewById(R.id.phone_number);
        areaCodeView = (TextView) findViewById(R.id.area_code);

        areaCodeView.setOnClickListener(this);
        bindPhoneView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        onCancel();

        phoneCodePresenter = new CountdownPresenter(this, 1);
        bindPresenter = new RegisterPresenter(this);
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_force_bind_phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phoneCodePresenter != null) {
            // Stops the running countdown when the screen is destroyed.
            phoneCodePresenter.stopCountdown();
        }
    }

    @Override
    protected TextView getAreaCodeView() {
        return areaCodeView;
    }

    @Override
    public void onClick(View v) {
        if (v == bindPhoneView) {
            hideKeyboard();
            // selectedAreaCode belongs to the base class. With no selection, an empty string is
            // sent rather than null. All inputs are trimmed, and checking their content is left to
            // the presenter.
            String code = selectedAreaCode == null ? "" : selectedAreaCode.getCode();
            String phoneNumber = phoneEdit.getText().toString().trim();
            String code1 = codeEdit.getText().toString().trim();
            String password = passwordView.getText().toString().trim();
            String email = emailView.getText().toString().trim();
            bindPresenter.register(code, phoneNumber, code1, bindToken, password, email);
        } else if (v == areaCodeView) {
            hideKeyboard();
            openAreaCodePicker();
        } else if (v == getCodeView) {
            hideKeyboard();
            sendVerificationCode();
        }
    }

    private void sendVerificationCode() {
        String phoneNumber = phoneEdit.getText().toString().trim();
        // Uses the same empty-string fallback when no area code is chosen; the "" + turns the code
        // into a String.
        phoneCodePresenter.requestCode(selectedAreaCode == null ? "" : ("" + selectedAreaCode.getCode()), phoneNumber);
    }

    @Override
    public void onFlagChanged(boolean isLoading) {
        if (isLoading) {
            onShowProgress();
        } else {
            onHideProgress();
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> codes) {
        final MessageDialog dialog = new MessageDialog(this);
        // Only the first id in the list is shown. Each entry is a string resource id resolved with
        // getString.
        dialog.showMessage(getString(codes.get(0)), getString(R.string.global_ok), 0);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onPageChanged(int page) {
        // page is the number of seconds left. For example, 59 disables the button and shows "59s".
        // At 0 the button is enabled again with the resend text.
        if (page > 0) {
            getCodeView.setEnabled(false);
            getCodeView.setText(page + "s");
        } else {
            getCodeView.setEnabled(true);
            getCodeView.setText(getString(R.string.get_sms_code_again));
        }
    }

    @Override
    public void onFocusChanged(int code) {
        showErrorToast(code);
    }

    @Override
    public void onBack() {
        showToast(getString(R.string.settings_verification_code_send_success));
    }

    @Override
    public void onIndexChanged(int errorCode) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.showMessage(ErrorMessages.getMessage(this, errorCode), getString(R.string.global_ok), 0);
        // A non-cancelable dialog can only be closed with its OK button.
        dialog.setCancelable(false);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRetry() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(false);
        // This success dialog is also non-cancelable, so its OK button is the only way out, and it
        // leads to login with true.
        dialog.showMessage(getString(R.string.settings_phone_register_success), getString(R.string.global_ok), R
                .drawable.force_bind_success);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IntentUtil.gotoLogin(ForceBindPhoneActivity.this, true);
            }
        });
        dialog.show();
    }
}
