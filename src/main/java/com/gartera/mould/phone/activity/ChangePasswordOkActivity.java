/*
 * Confirms that the password was changed. Both the OK button and the back key call
 * IntentUtil.gotoLogin with false, so neither returns to the password screens.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.gartera.util.intent.IntentUtil;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.widget.TitleView;

public class ChangePasswordOkActivity extends PhoneBaseActivity {
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_ok);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.menu_modify_password));
        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoLogin(ChangePasswordOkActivity.this, false);
            }
        });
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_phone_change_pass_word_ok);
    }

    /**
     * Does not call super, so the default back behaviour of finishing this screen never runs;
     * going to login replaces it.
     */
    @Override
    public void onBackPressed() {
        IntentUtil.gotoLogin(this, false);
    }
}
