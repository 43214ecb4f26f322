/*
 * Sends a scanned QR text to CardBindPresenter for binding and forwards the returned token to
 * ForceBindPhoneActivity. The text arrives as the "qrcodeInfo" extra from the scan screen; without
 * it, the activity closes at once. The presenter reports busy state through onFlagChanged and
 * failures through onBindError, which maps the code to a message on the error layout. Success
 * arrives through onBindSuccess.
 */
package com.gartera.mould.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartera.bean.response.QRBindResponse;
import com.gartera.callback.QrBindCallback;
import com.gartera.presenter.CardBindPresenter;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;

import java.util.List;

public class QRcodeBindActivity extends PhoneBaseActivity implements View.OnClickListener, QrBindCallback
{
    private ViewGroup errorLayout;
    private TextView errorText;
    private TextView rescanButton;
    private TitleView titleView;

    private String qrCodeInfo;

    /**
     * Held in a static field, so each new instance's onCreate replaces the presenter stored by an
     * earlier one.
     */
    private static CardBindPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        qrCodeInfo = getIntent().getStringExtra("qrcodeInfo");
        if (TextUtils.isEmpty(qrCodeInfo))
        {
            finish();
            // Returning here skips setContentView and every view lookup, so nothing below runs for
            // a finishing activity.
            return;
        }
        setContentView(R.layout.activity_qrcode_bind);
        errorLayout = findViewById(R.id.error_layout);
        errorText = findViewById(R.id.error_text);
        rescanButton = findViewById(R.id.rescan_code);
        titleView = findViewById(R.id.capture_title_view);
        titleView.setTitle(getString(R.string.phone_login_scan_registered), ContextCompat.getColor(this, R.color.phone_c_00));
        titleView.setBackgroundResource(R.color.bg_black);
        rescanButton.setOnClickListener(this);
        presenter = new CardBindPresenter(this);
        // The bind request starts as soon as the screen opens, with no user action needed.
        presenter.bindCard(qrCodeInfo);
    }

    @Override
    public void onClick(View v)
    {
        if (v == rescanButton)
        {
            // Rescan only closes this screen. If the scan screen is beneath it, its onResume
            // restarts scanning.
            finish();
        }
    }

    private void showErrorCode(int code)
    {
        // ErrorMessages maps the numeric code from the presenter to display text for this context.
        String errorMessage = ErrorMessages.getMessage(this, code);
        showErrorMessage(errorMessage);
    }

    private void showErrorMessage(String error)
    {
        StatusBarUtil.setStatusBarColor(this, R.color.phone_qr_title_bg2);
        errorLayout.setVisibility(View.VISIBLE);
        titleView.setBackgroundResource(R.color.phone_qr_title_bg2);
        titleView.setTitle(getString(R.string.phone_login_scan_registered), ContextCompat.getColor(this, R.color.phone_qr_title_text2));
        errorText.setText(error);
    }


    @NonNull
    @Override
    protected String getPageName()
    {
        return getString(R.string.activity_capture_qrcode);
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
    public void onBindError(int code)
    {
        showErrorCode(code);
    }

    @Override
    public void onBindSuccess(QRBindResponse response)
    {
        Intent forceBindIntent = new Intent(this, ForceBindPhoneActivity.class);
        forceBindIntent.putExtra("token", response.getToken());
        startActivity(forceBindIntent);
        // Finishing after the start means back from the force-bind screen does not return to this
        // result page.
        finish();
    }

    @Override
    public void onIdsLoaded(List<Integer> ids)
    {

    }
}
