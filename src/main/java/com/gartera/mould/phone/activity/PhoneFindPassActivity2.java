/*
 * Resets a password in two steps kept in step: 0 shows the phone number, SMS code field and verify
 * button together, and 1 shows the new password block. Clicks pass input to three presenters built
 * with this activity as their callback. onPlay moves to step 1, onBack only confirms the code was
 * sent without changing step, and onRetry shows the success dialog that leads to login.
 * onPageChanged updates the resend countdown label, onFlagChanged the progress dialog, and back
 * from step 1 returns to step 0.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartera.Session;
import com.gartera.callback.PlayerControlContract;
import com.gartera.callback.PlayerPageContract;
import com.gartera.callback.SourceContract;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.ResultDialog;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.presenter.CountdownPresenter;
import com.gartera.presenter.RegisterPresenter2;
import com.gartera.presenter.VerificationCodePresenter;
import com.gartera.request.CommonRequest;
import com.gartera.util.intent.IntentUtil;
import com.zalnotix.tvlayout.TvLinearLayout;

import java.util.List;

public class PhoneFindPassActivity2 extends BaseAccountActivity implements View.OnClickListener,
        View.OnTouchListener, SourceContract.SourceCallback,
        PlayerControlContract.PlayerControlCallback, PlayerPageContract.PlayerPageCallback {

    private TitleView titleView;
    private TextView mainTips, subTips, areaCodeView, getCodeView, verifyButton, completeView;
    private TvLinearLayout phoneLayout, passwordLayout;
    private EditText phoneNumberEdit, verificationCodeEdit, passwordEdit, passwordRepeatEdit;

    private VerificationCodePresenter resetPresenter;
    private RegisterPresenter2 verifyPresenter;
    private CountdownPresenter countDownPresenter;
    private String phoneNumber;
    /**
     * 0 for the phone-and-code screen and 1 for the password screen, read by onBackPressed.
     */
    private int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_find_pass_2);
        StatusBarUtil.setStatusBarColor(this, R.color.happy_home);

        titleView = (TitleView) findViewById(R.id.phone_find_title_view);
        mainTips = (TextView) findViewById(R.id.phone_find_main_tips);
        subTips = (TextView) findViewById(R.id.phone_find_sub_tips);
        phoneLayout = (TvLinearLayout) findViewById(R.id.phone_find_root_phone);
        areaCodeView = (TextView) findViewById(R.id.phone_find_phone_area_code);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_find_phone_number);
        getCodeView = (TextView) findViewById(R.id.phone_find_phone_get_verification);
        verificationCodeEdit = (EditText) findViewById(R.id.phone_find_phone_verification_code);
        verifyButton = (TextView) findViewById(R.id.phone_find_verification);
        passwordLayout = (TvLinearLayout) findViewById(R.id.phone_find_root_password);
        passwordEdit = (EditText) findViewById(R.id.phone_find_password);
        passwordRepeatEdit = (EditText) findViewById(R.id.phone_find_password_again);
        completeView = (TextView) findViewById(R.id.phone_find_complete);

        titleView.setBackIcon(R.drawable.back_black_2);
        titleView.setTitleColor(getResources().getColor(R.color.find_pass_title_text));
        areaCodeView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        completeView.setOnClickListener(this);
        phoneNumberEdit.setOnTouchListener(this);
        verificationCodeEdit.setOnTouchListener(this);
        passwordEdit.setOnTouchListener(this);
        // Visibility is checked only once, at creation, as the layout sets it. If the repeat field
        // is shown later, it gets no touch listener.
        if (passwordRepeatEdit.getVisibility() == View.VISIBLE) {
            passwordRepeatEdit.setOnTouchListener(this);
        }

        resetPresenter = new VerificationCodePresenter(this);
        verifyPresenter = new RegisterPresenter2(this);
        countDownPresenter = new CountdownPresenter(this, 2);

        onCancel();
        showPhoneStep();
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_retrieve);
    }

    @Override
    public void onClick(View v) {
        if (v == completeView) {
            hideKeyboard();
            String cloudId = Session.getInstance().getAccount();
            final String areaCodeNum = Session.getInstance().getAreaCodeNum();
            final String userId = CommonRequest.getInstance().getUserId();
            final String psd1 = passwordEdit.getText().toString().trim();
            // When the repeat field is visible, its text is sent untrimmed while psd1 is trimmed,
            // so "abc " and "abc" go out as two different strings. When it is hidden, psd1 is
            // reused and both values match.
            String psd2 = passwordRepeatEdit.getVisibility() == View.VISIBLE ? passwordRepeatEdit.getText().toString() : psd1;
            // The account and area code come from Session, not from the fields on screen.
            verifyPresenter.register(areaCodeNum, cloudId, psd1, psd2, userId);

        } else if (v == verifyButton) {
            hideKeyboard();
            phoneNumber = phoneNumberEdit.getText().toString().trim();
            String code = verificationCodeEdit.getText().toString().trim();
            // The number and code both come from the step 0 block. The area code is sent as a
            // string, or as an empty string when none is chosen.
            resetPresenter.sendCode(selectedAreaCode == null ? "" : selectedAreaCode.getCode() + "", phoneNumber, code);

        } else if (v == getCodeView) {
            hideKeyboard();
            phoneNumber = phoneNumberEdit.getText().toString().trim();
            // The number is re-read at request time, so edits made since an earlier click are
            // used.
            countDownPresenter.requestCode(selectedAreaCode == null ? "" : selectedAreaCode.getCode() + "", phoneNumber);

        } else if (v == areaCodeView) {
            hideKeyboard();
            openAreaCodePicker();

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == phoneNumberEdit || v == verificationCodeEdit || v == passwordEdit || v == passwordRepeatEdit) {
                focusAndShowKeyboard(v);
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the base class tears the activity down.
        if (countDownPresenter != null) {
            countDownPresenter.stopCountdown();
        }
        super.onDestroy();
    }

    /**
     * Step 0. subTips is shown again here because the password step hides it and hideAllViews
     * leaves it alone.
     */
    private void showPhoneStep() {
        hideAllViews();
        mainTips.setText(R.string.input_your_phone);
        subTips.setText(R.string.sms_verification);
        subTips.setVisibility(View.VISIBLE);
        titleView.setTitle(getString(R.string.forget_password));
        step = 0;
        getCodeView.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
        verifyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Step 1: hides the phone block and sub tip and shows the password block and finish button.
     * Neither step opens the keyboard itself.
     */
    private void showPasswordStep() {
        hideAllViews();
        step = 1;
        mainTips.setText(R.string.reset_new_password);
        subTips.setVisibility(View.GONE);
        titleView.setTitle(getString(R.string.phone_number_verification));
        passwordLayout.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both step blocks and the three buttons. The tips and title are left for the caller.
     */
    private void hideAllViews() {
        getCodeView.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Step 1 returns to step 0, and step 0 leaves normally.
        switch (step) {
            case 1:
                showPhoneStep();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onPlay() {
        showPasswordStep();
    }

    @Override
    public void onSeekTo(int message) {
        // onSeekTo, onVolumeChanged, onIndexChanged and onFocusChanged all pass their int straight
        // to showErrorToast.
        showErrorToast(message);
    }

    @Override
    public void onVolumeChanged(int message) {
        showErrorToast(message);
    }

    @Override
    public void onRetry() {
        // A new dialog is built on each call. Tapping OK sends the user to login, with false
        // passed to gotoLogin.
        ResultDialog dialog = new ResultDialog(this);
        dialog.setIcon(R.drawable.smile_blue);
        dialog.setTitles(getString(R.string.pass_word_reset_success), getString(R.string.please_remember_pass_word));
        dialog.setListener(new ResultDialog.ResultOkListener() {
            @Override
            public void onOk() {
                IntentUtil.gotoLogin(PhoneFindPassActivity2.this, false);
            }
        });
        dialog.show();
    }

    @Override
    public void onIndexChanged(int currentIndex) {
        showErrorToast(currentIndex);
    }

    @Override
    protected TextView getAreaCodeView() {
        return areaCodeView;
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
    public void onIdsLoaded(List<Integer> messages) {
        // Only the first id in the list is shown, resolved through getString. An empty list makes
        // get(0) throw.
        showToast(getString(messages.get(0)));
    }

    @Override
    public void onFocusChanged(int message) {
        showErrorToast(message);
    }

    /**
     * Intentionally empty; this callback needs no action on this screen.
     */
    @Override
    public void onPause2() {}

    @Override
    public void onBack() {
        // Unlike PhoneFindPassActivity, the step does not change here, because the code field
        // already sits on step 0.
        showToast(getString(R.string.settings_verification_code_send_success));
    }

    @Override
    public void onPageChanged(int time) {
        // While time is positive, the button is disabled and shows the seconds left, so 42 gives
        // "42s". At zero or below, it is enabled again with the send label.
        if (time > 0) {
            getCodeView.setEnabled(false);
            getCodeView.setText(time + "s");
        } else {
            getCodeView.setEnabled(true);
            getCodeView.setText(getString(R.string.settings_button_send_code));
        }
    }
}
