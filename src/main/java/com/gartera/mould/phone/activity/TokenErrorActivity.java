/*
 * Shows the token-error screen and reacts to the base class's not-authorized callbacks by showing
 * a reason and clearing the session. An expired token and a 401 each get their own toast. Both
 * then go through clearSession, which runs the base cleanup and then opens the login screen.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.gartera.activity.BaseNotAuthorizedActivity;
import com.gartera.util.intent.IntentUtil;
import com.gartera.mould.phone.R;

public class TokenErrorActivity extends BaseNotAuthorizedActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_error);
    }

    @Override
    protected void clearSession()
    {
        // Base cleanup runs first, so the login screen opens only after the session is cleared.
        super.clearSession();
        IntentUtil.gotoLogin(this, false);
    }

    @Override
    protected void onNotAuthorized()
    {
        Toast.makeText(this, R.string.code_token_expired, Toast.LENGTH_LONG).show();
        clearSession();
    }

    @Override
    protected void onNotAuthorized401()
    {
        Toast.makeText(this, R.string.global_login_other, Toast.LENGTH_LONG).show();
        clearSession();
    }
}
