/*
 * Takes QR code content from the launching intent, sends it with the device id to
 * QrRegisterPresenter to register an account, and shows either the issued account and password or
 * an error message. The presenter reports back through the callback methods. A loading flag
 * toggles the progress indicator. A success response fills the success panel, and an error code is
 * turned into text for the error panel. Both result paths recolor the status bar and title bar the
 * same way and hide the other panel, so only one panel shows at a time. The buttons bind a phone,
 * go to login, close this screen to scan again, or copy the credentials.
 */
package com.gartera.mould.phone.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartera.bean.response.QrCodeRegisterResponse;
import com.gartera.callback.QrRegisterCallback;
import com.gartera.presenter.QrRegisterPresenter;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.DeviceInfo;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;

import java.util.List;

public class CaptureQRCodeActivity extends PhoneBaseActivity implements View.OnClickListener, QrRegisterCallback {
    private TitleView titleView;

    private ViewGroup successLayout;
    private ViewGroup errorLayout;

    private TextView accountView;
    private TextView passwordView;

    private TextView bindPhoneView;
    private TextView errorText;
    private TextView skipHomeView;
    private TextView rescanView;
    private TextView copyView;

    private QrRegisterPresenter presenter;

    private String qrCodeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra key "qrcodeInfo" must match the key the launching screen uses. When it is
        // missing or empty, the activity closes before inflating the layout, so no view field is
        // set and no register request is sent.
        qrCodeInfo = getIntent().getStringExtra("qrcodeInfo");
        if (TextUtils.isEmpty(qrCodeInfo)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_capture_qrcode);
        errorLayout = (ViewGroup) findViewById(R.id.error_layout);
        successLayout = (ViewGroup) findViewById(R.id.success_layout);
        accountView = (TextView) findViewById(R.id.account);
        passwordView = (TextView) findViewById(R.id.password);
        bindPhoneView = (TextView) findViewById(R.id.bind_phone);
        errorText = (TextView) findViewById(R.id.error_text);
        skipHomeView = (TextView) findViewById(R.id.skip_home);
        rescanView = (TextView) findViewById(R.id.rescan_code);
        copyView = (TextView) findViewById(R.id.copy);

        titleView = (TitleView) findViewById(R.id.capture_title_view);
        titleView.setBackIcon(R.drawable.back_gray);
        titleView.setTitle(getString(R.string.phone_login_scan_registered), ContextCompat.getColor(this, R.color
                .phone_c_00));
        titleView.setBackgroundResource(R.color.bg_black);

        bindPhoneView.setOnClickListener(this);
        skipHomeView.setOnClickListener(this);
        rescanView.setOnClickListener(this);
        copyView.setOnClickListener(this);

        presenter = new QrRegisterPresenter(this);
        // Registration starts directly in onCreate, so each creation of this activity, including
        // re-creation, sends its own request.
        presenter.register(qrCodeInfo, DeviceInfo.getInstance().getDeviceId(this));
    }

    @Override
    public void onClick(View v) {
        if (v == bindPhoneView) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            startActivity(intent);
        } else if (v == skipHomeView) {
            IntentUtil.gotoLogin(this, true);
        } else if (v == rescanView) {
            // Closing returns to whichever screen started this one; that is how the rescan button
            // works here.
            finish();
        } else if (v == copyView) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The copied text joins each label string with the value shown in its view, putting
            // account and password on two lines. Because it reads from the views, copying before a
            // successful response copies empty values.
            ClipData clipData = ClipData.newPlainText("Label", getString(R.string.qrcode_register_your_account) +
                    accountView.getText() + "\n" + getString(R.string.qrcode_register_your_password) + passwordView
                    .getText());
            clipboardManager.setPrimaryClip(clipData);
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

    @Override
    public void onIdsLoaded(List<Integer> codes) {

    }

    @Override
    public void onRegisterError(int code) {
        showErrorCode(code);
    }

    @Override
    public void onRegisterSuccess(QrCodeRegisterResponse body) {
        showRegisterResult(body);
    }

    private void showErrorCode(int code) {
        showError(ErrorMessages.getMessage(this, code));
    }

    private void showError(String message) {
        StatusBarUtil.setStatusBarColor(this, R.color.phone_qr_title_bg2);
        errorLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        titleView.setBackgroundResource(R.color.phone_qr_title_bg2);
        titleView.setTitle(getString(R.string.phone_login_scan_registered), ContextCompat.getColor(this, R.color
                .phone_qr_title_text2));

        errorText.setText(message);
    }

    /**
     * Mirrors showError but makes the success panel visible instead. The user id and password from
     * the response are displayed as they are.
     */
    private void showRegisterResult(QrCodeRegisterResponse body) {
        StatusBarUtil.setStatusBarColor(this, R.color.phone_qr_title_bg2);
        errorLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        titleView.setBackgroundResource(R.color.phone_qr_title_bg2);
        titleView.setTitle(getString(R.string.phone_login_scan_registered), ContextCompat.getColor(this, R.color
                .phone_qr_title_text2));

        accountView.setText(body.getUserId());
        passwordView.setText(body.getPassword());
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_phone_qrcode_register);
    }
}
