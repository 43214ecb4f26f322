/*
 * Lets the user bind a phone number. The screen combines the area code field from
 * BaseAccountActivity, a phone field and an SMS code field in a bind form that is swapped for a
 * result panel after success. A CountdownPresenter sends the verification SMS and drives the
 * resend countdown, and a BindPhonePresenter performs the bind; both get this activity and report
 * through the interface methods below. The result panel leads either home or to login.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartera.callback.PlaybackCallback;
import com.gartera.callback.PlayerPageContract;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.presenter.BindPhonePresenter;
import com.gartera.presenter.CountdownPresenter;
import com.gartera.util.intent.IntentUtil;

import java.util.List;

/**
 * @Description 绑定手机
 */
public class BindPhoneActivity extends BaseAccountActivity
        implements View.OnClickListener, PlaybackCallback, PlayerPageContract.PlayerPageCallback {

    private TitleView titleView;
    private EditText phoneInput;
    private TextView areaCodeText;
    private EditText codeInput;
    private TextView bindButton;
    private TextView getCodeButton;
    private TextView homeButton;
    private TextView resultOkButton;
    private View resultLayout;
    private View bindLayout;
    private CountdownPresenter smsPresenter;
    private BindPhonePresenter bindPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        StatusBarUtil.setStatusBarColor(this, R.color.happy_home);
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.global_back));
        titleView.setTitleColor(ContextCompat.getColor(this, R.color.bind_phone_title_text_color));
        titleView.setBackgroundResource(R.color.transparent);
        bindButton = findViewById(R.id.bind_phone);
        getCodeButton = findViewById(R.id.get_verification);
        codeInput = findViewById(R.id.verification_code);
        phoneInput = findViewById(R.id.phone_number);
        areaCodeText = findViewById(R.id.area_code);
        homeButton = findViewById(R.id.go_home);
        resultLayout = findViewById(R.id.result_layout);
        resultOkButton = findViewById(R.id.result_ok);
        bindLayout = findViewById(R.id.bind_layout);
        titleView.setBackIcon(R.drawable.back_black_2);

        areaCodeText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        resultOkButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // Fills the area code field now, or shows progress and requests codes if none is known
        // yet.
        onCancel();

        smsPresenter = new CountdownPresenter(this, 3);

        bindPresenter = new BindPhonePresenter(this);
        // The form starts visible and the result panel hidden, whatever the layout declares.
        showBindForm();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, which also hides the keyboard and detaches the layout
        // listener; the countdown is then stopped.
        super.onDestroy();
        if (smsPresenter != null) {
            smsPresenter.stopCountdown();
        }
    }

    @Override
    protected TextView getAreaCodeView() {
        return areaCodeText;
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_bind_phone);
    }

    @Override
    public void onClick(View v) {
        if (v == bindButton) {
            hideKeyboard();
            // Without a selection an empty string is sent instead of null, and checking it is left
            // to the presenter.
            String areaCode = selectedAreaCode == null ? "" : selectedAreaCode.getCode();
            bindPresenter.bindPhone(areaCode,
                    phoneInput.getText().toString().trim(),
                    codeInput.getText().toString().trim());
        } else if (v == areaCodeText) {
            hideKeyboard();
            openAreaCodePicker();
        } else if (v == getCodeButton) {
            hideKeyboard();
            requestSmsCode();
        } else if (v == homeButton) {
            IntentUtil.gotoHome(this);
        } else if (v == resultOkButton) {
            // Leaves the success panel for the login screen, passing true as the flag of
            // IntentUtil.gotoLogin.
            IntentUtil.gotoLogin(this, true);
        }
    }

    private void requestSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        // With no selection an empty string is sent; otherwise the appended "" leaves the code
        // unchanged, e.g. "86" stays "86".
        String code = selectedAreaCode == null ? "" : selectedAreaCode.getCode() + "";
        smsPresenter.requestCode(code, phone);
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
        // The list must hold at least one string resource id; only the first is shown as a toast.
        showToast(getString(ids.get(0)));
    }

    /**
     * 倒计时
     */
    @Override
    public void onPageChanged(int second) {
        // E.g. 42 disables the button and shows "42s"; 0 or any negative value enables it again
        // with the resend text.
        if (second > 0) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(second + "s");
        } else {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(getString(R.string.get_sms_code_again));
        }
    }

    /**
     * 验证码请求出错
     */
    @Override
    public void onFocusChanged(int error) {
        // The error code is turned into text by the inherited showErrorToast.
        showErrorToast(error);
    }

    /**
     * 验证码请求成功
     */
    @Override
    public void onBack() {
        showToast(getString(R.string.settings_verification_code_send_success));
    }

    /**
     * 绑定失败
     */
    @Override
    public void onIndexChanged(int error) {
        showErrorToast(error);
    }

    /**
     * 绑定成功
     */
    @Override
    public void onRetry() {
        // The form is hidden and the result panel shown; showBindForm does the reverse.
        bindLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    public void showBindForm() {
        bindLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }
}
