/*
 * Entry screen that offers login, registration and a free-register shortcut. The shortcut appears
 * only when AppConfig reports auto register; when set to GONE it takes no layout space and cannot
 * be tapped. Login goes through IntentUtil. Register and free register start their activities on
 * top of this one, so back returns here.
 */
package com.gartera.mould.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.gartera.config.AppConfig;
import com.gartera.util.intent.IntentUtil;
import com.gartera.mould.phone.R;

public class LoginRegisterActivity extends PhoneBaseActivity implements View.OnClickListener {
    private TextView loginView;
    private TextView registerView;

    private TextView phoneLoginFreeView;

    private View rootView;

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_phone_login_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_register);
        rootView = findViewById(R.id.root);
        registerView = (TextView) findViewById(R.id.register);
        loginView = (TextView) findViewById(R.id.login);
        phoneLoginFreeView = (TextView) findViewById(R.id.phone_login_register_free);

        registerView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        phoneLoginFreeView.setOnClickListener(this);
        // Visibility is decided once in onCreate, so a change to the AppConfig value shows up only
        // when this screen is created again.
        if (AppConfig.getInstance().isAutoRegister()) {
            phoneLoginFreeView.setVisibility(View.VISIBLE);
        } else {
            phoneLoginFreeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginView) {
            IntentUtil.gotoLogin(this, true);
        } else if (v == registerView) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v == phoneLoginFreeView) {
            startActivity(new Intent(this, FreeRegisterActivity.class));
        }
    }
}
