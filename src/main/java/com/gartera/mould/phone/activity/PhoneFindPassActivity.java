/*
 * Walks the user through resetting a password in three steps kept in step: 0 enters the phone
 * number and requests an SMS code, 1 enters the code, and 2 enters the new password. Clicks pass
 * input to three presenters built with this activity as their callback, and callbacks move the
 * screen along. onBack after the code is sent opens step 1, onPlay opens step 2, and onRetry shows
 * the success dialog that leads to login. onPageChanged drives the resend countdown label and
 * onFlagChanged the progress dialog, while back goes one step back before leaving.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.Session;
import com.gartera.callback.PlayerControlContract;
import com.gartera.callback.PlayerPageContract;
import com.gartera.callback.SourceContract;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.ResultDialog;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.presenter.CountdownPresenter;
import com.gartera.presenter.RegisterPresenter2;
import com.gartera.presenter.VerificationCodePresenter;
import com.gartera.request.CommonRequest;
import com.gartera.util.debug.KeyboardUtil;
import com.gartera.util.intent.IntentUtil;

import java.util.List;

// 找回密码
public class PhoneFindPassActivity extends BaseAccountActivity implements View.OnClickListener,
        View.OnTouchListener, SourceContract.SourceCallback,
        PlayerControlContract.PlayerControlCallback, PlayerPageContract.PlayerPageCallback {

    /**
     * Current step, 0 to 2, set by each show method and read by onBackPressed to decide where back
     * goes.
     */
    private int step = 0;
    private TitleView titleView;
    private LinearLayout contentLayout2;
    private TextView mainTips, subTips, areaCodeView, getCodeView, resetPasswordView, completeView;
    private EditText phoneNumberEdit, verificationCodeEdit, passwordEdit, passwordRepeatEdit;
    private VerificationCodePresenter resetPresenter;
    private RegisterPresenter2 verifyPresenter;
    private CountdownPresenter countDownPresenter;
    /**
     * Last number read from the field, refreshed on each get-code or verify click.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_find_pass);

        titleView = (TitleView) findViewById(R.id.title_view);
        contentLayout2 = (LinearLayout) findViewById(R.id.phone_content);
        mainTips = (TextView) findViewById(R.id.main_tips);
        subTips = (TextView) findViewById(R.id.sub_tips);
        areaCodeView = (TextView) findViewById(R.id.area_code);
        getCodeView = (TextView) findViewById(R.id.get_verification);
        resetPasswordView = (TextView) findViewById(R.id.reset_pass_word);
        completeView = (TextView) findViewById(R.id.complete);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
        verificationCodeEdit = (EditText) findViewById(R.id.verification_code);
        passwordEdit = (EditText) findViewById(R.id.pass_word);
        passwordRepeatEdit = (EditText) findViewById(R.id.pass_word_repeat);

        titleView.setBackIcon(R.drawable.back_black);
        areaCodeView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        resetPasswordView.setOnClickListener(this);
        completeView.setOnClickListener(this);
        phoneNumberEdit.setOnTouchListener(this);
        verificationCodeEdit.setOnTouchListener(this);
        passwordEdit.setOnTouchListener(this);
        passwordRepeatEdit.setOnTouchListener(this);

        resetPresenter = new VerificationCodePresenter(this);
        verifyPresenter = new RegisterPresenter2(this);
        countDownPresenter = new CountdownPresenter(this, 2);

        onCancel();

        // Each show method resets visibility first, so starting here leaves only the phone views
        // visible.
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
            // The account and area code for the reset come from Session, not from the fields on
            // screen. The same trimmed password is passed twice, so the repeat field, which no
            // step makes visible, is never read.
            verifyPresenter.register(areaCodeNum, cloudId, psd1, psd1, userId);

        } else if (v == resetPasswordView) {
            hideKeyboard();
            phoneNumber = phoneNumberEdit.getText().toString().trim();
            String code = verificationCodeEdit.getText().toString().trim();
            // With no area code chosen, an empty string is sent. Otherwise the code is turned into
            // a string, so 86 becomes "86".
            resetPresenter.sendCode(selectedAreaCode == null ? "" : selectedAreaCode.getCode() + "", phoneNumber, code);

        } else if (v == getCodeView) {
            hideKeyboard();
            phoneNumber = phoneNumberEdit.getText().toString().trim();
            // Uses the same area-code string rule as the verify click, with the number re-read at
            // tap time.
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
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // after focus is forced.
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
     * Step 0: shows the phone input block and the get-code button. It also resets the title, which
     * step 2 changes.
     */
    private void showPhoneStep() {
        hideAllViews();
        step = 0;
        titleView.setTitle(getString(R.string.forget_password));
        mainTips.setText(R.string.input_your_phone);
        subTips.setText(R.string.sms_verification);
        contentLayout2.setVisibility(View.VISIBLE);
        getCodeView.setVisibility(View.VISIBLE);
    }

    /**
     * Step 1: shows the code field and its confirm button and opens the keyboard on the code
     * field. The title is not set here, so it keeps whatever the previous step set: the
     * forget-password title from step 0, or the reset title after backing out of step 2.
     */
    private void showCodeStep() {
        hideAllViews();
        step = 1;
        mainTips.setText(R.string.phone_number_verification);
        subTips.setText(R.string.input_your_verification_code);
        verificationCodeEdit.setVisibility(View.VISIBLE);
        resetPasswordView.setVisibility(View.VISIBLE);
        KeyboardUtil.showKeyboard(verificationCodeEdit);
    }

    /**
     * Step 2: shows only the new password field and the finish button, sets the reset title, then
     * opens the keyboard on the field.
     */
    private void showPasswordStep() {
        hideAllViews();
        step = 2;
        mainTips.setText(R.string.reset_new_password);
        titleView.setTitle(getString(R.string.reset_the_password));
        subTips.setText(R.string.tips_pass_word);
        passwordEdit.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.VISIBLE);
        KeyboardUtil.showKeyboard(passwordEdit);
    }

    /**
     * Hides every step-specific view so each show method can turn on only its own. The tips and
     * title are left for the caller to set.
     */
    private void hideAllViews() {
        contentLayout2.setVisibility(View.GONE);
        verificationCodeEdit.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        passwordRepeatEdit.setVisibility(View.GONE);
        resetPasswordView.setVisibility(View.GONE);
        getCodeView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back from step 2 returns to step 1, and back from step 1 returns to step 0. Only at step
        // 0 does the activity handle back normally and close.
        switch (step) {
            case 1:
                showPhoneStep();
                break;
            case 2:
                showCodeStep();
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
                IntentUtil.gotoLogin(PhoneFindPassActivity.this, false);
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
        showToast(getString(R.string.settings_verification_code_send_success));
        // The screen moves to the code step only after this callback reports the code was sent,
        // not when the button is tapped.
        showCodeStep();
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
