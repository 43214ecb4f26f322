/*
 * Changes the password in two steps on one screen. First the user enters the old password and taps
 * next. The screen then hides that field and shows a new-password field with a reset button. Each
 * input must be exactly 8 characters before moving on. The old password is kept in a field between
 * steps and passed to PhoneLoginPresenter.login together with the new one. The presenter answers
 * through ListCallback: onRefresh is the success path, which opens the confirmation screen, and
 * onSelect carries an error code that is shown as a toast.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.callback.ListContract;
import com.gartera.presenter.PhoneLoginPresenter;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.widget.TitleView;

public class ChangePasswordActivity extends PhoneBaseActivity implements View.OnClickListener, ListContract.ListCallback {
    private ImageView oldPasswordToggle;
    private ImageView passwordToggle;
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private TextView resetButton;
    private TextView nextButton;
    private TextView mainTipsView;
    private TextView subTipsView;
    private TitleView titleView;
    /**
     * One flag drives both eye icons and both fields, so tapping either toggle shows or hides both
     * passwords together.
     */
    private boolean passwordVisible;
    private View oldPasswordLayout;
    private View passwordLayout;

    private PhoneLoginPresenter presenter;

    /**
     * Set when step one passes and read when the reset button submits in step two.
     */
    private String oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        titleView = (TitleView) findViewById(R.id.title_view);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        passwordEdit = (EditText) findViewById(R.id.pass_word);
        mainTipsView = (TextView) findViewById(R.id.main_tips);
        subTipsView = (TextView) findViewById(R.id.sub_tips);
        resetButton = (TextView) findViewById(R.id.reset_pass_word);
        nextButton = (TextView) findViewById(R.id.next);
        oldPasswordToggle = (ImageView) findViewById(R.id.control_old_password);
        passwordToggle = (ImageView) findViewById(R.id.control_password);
        oldPasswordLayout = findViewById(R.id.old_password_layout);
        passwordLayout = findViewById(R.id.password_layout);

        nextButton.setOnClickListener(this);
        oldPasswordToggle.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        titleView.setTitle(getString(R.string.menu_modify_password));
        titleView.setBackIcon(R.drawable.back_black);

        // Runs before the first step so both fields start masked, since passwordVisible starts
        // false, and the icons match that state.
        updatePasswordVisibility();
        showVerifyOldPasswordStep();
        presenter = new PhoneLoginPresenter(this);
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_phone_change_pass_word);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // The length check counts characters. For example, "abc12345" has 8 and moves on,
            // while "abc1234" has 7 and shows the settings_password_old toast. An empty field gets
            // its own message first.
            oldPassword = oldPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(oldPassword)) {
                Toast.makeText(this, R.string.code_old_password_empty, Toast.LENGTH_SHORT).show();
            } else if (oldPassword.length() != 8) {
                Toast.makeText(this, R.string.settings_password_old, Toast.LENGTH_SHORT).show();
            } else {
                showNewPasswordStep();
            }
        } else if (v == resetButton) {
            // The new password goes through the same empty and length checks as the old one, with
            // the same toast messages.
            String newPassword = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(newPassword)) {
                Toast.makeText(this, R.string.code_old_password_empty, Toast.LENGTH_SHORT).show();
            } else if (newPassword.length() != 8) {
                Toast.makeText(this, R.string.settings_password_old, Toast.LENGTH_SHORT).show();
            } else {
                // The progress indicator stays up until the presenter calls onRefresh or onSelect;
                // each of them hides it.
                onShowProgress();
                // The new password is passed for both the second and third arguments, so this
                // screen has no separate confirmation field.
                presenter.login(oldPassword, newPassword, newPassword);
            }
        } else if (v == oldPasswordToggle) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        } else if (v == passwordToggle) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        }
    }

    private void updatePasswordVisibility() {
        if (passwordVisible) {
            oldPasswordToggle.setImageResource(R.drawable.icon_show_password);
            passwordToggle.setImageResource(R.drawable.icon_show_password);
            // A null transformation shows plain text, and a PasswordTransformationMethod masks it.
            oldPasswordEdit.setTransformationMethod(null);
            passwordEdit.setTransformationMethod(null);
        } else {
            oldPasswordToggle.setImageResource(R.drawable.icon_hide_password);
            passwordToggle.setImageResource(R.drawable.icon_hide_password);
            oldPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Moves each cursor back to the end of its existing text after the transformation switch,
        // so the user can keep typing where they left off.
        oldPasswordEdit.setSelection(oldPasswordEdit.getText().length());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    private void showVerifyOldPasswordStep() {
        mainTipsView.setText(getString(R.string.verify_old_password));
        subTipsView.setText(getString(R.string.verify_old_password_tips));
        nextButton.setVisibility(View.VISIBLE);
        oldPasswordEdit.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
    }

    private void showNewPasswordStep() {
        mainTipsView.setText(getString(R.string.reset_new_password));
        subTipsView.setText(getString(R.string.password_composition));
        nextButton.setVisibility(View.GONE);
        oldPasswordLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        onHideProgress();
        // Success hides progress and opens ChangePasswordOkActivity through
        // IntentUtil.startAndFinish.
        IntentUtil.startAndFinish(this, ChangePasswordOkActivity.class);
    }

    @Override
    public void onSelect(int code) {
        onHideProgress();
        toastError(code);
    }

    private void toastError(int code) {
        String message = ErrorMessages.getMessage(this, code);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
