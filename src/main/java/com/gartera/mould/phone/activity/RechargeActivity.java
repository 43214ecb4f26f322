/*
 * Lets the user enter a recharge or activation code and submits it through RechargePresenter. The
 * "is_recharge" extra picks the title and the success text. On success, the returned bean is saved
 * in Session and a ResultDialog is shown whose OK sets result 1002 and closes. On error, a mapped
 * message appears in errorText, and the next edit of the field hides it again. A buy-card button
 * opens a web page only when the web_buy_card string resource is non-empty.
 */
package com.gartera.mould.phone.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.Session;
import com.gartera.bean.response.bean.RechargeBean;
import com.gartera.callback.RechargeContract;
import com.gartera.presenter.RechargePresenter;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.dialog.ResultDialog;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.sdk.phone.BaseSdkPhoneActivity;
import com.gartera.sdk.phone.R;

public class RechargeActivity extends BaseSdkPhoneActivity implements TextWatcher, View.OnClickListener, RechargeContract.RechargeCallback
{

    private EditText rechargeEdit;
    private TextView rechargeButton;
    private TextView errorText;
    private TextView buyCardButton;
    private LinearLayout contentLayout;

    private RechargePresenter presenter;

    private boolean isRecharge;

    private TitleView titleView;

    private String buyCardUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        // A missing extra counts as true, so the screen defaults to recharge mode rather than
        // package activation.
        isRecharge = getIntent().getBooleanExtra("is_recharge", true);
        rechargeEdit = findViewById(R.id.recharge_edit);
        errorText = findViewById(R.id.error_text);
        rechargeButton = findViewById(R.id.recharge);
        contentLayout = findViewById(R.id.recharge_content);
        buyCardButton = findViewById(R.id.recharge_buy_card_button);
        titleView = findViewById(R.id.title_view);
        rechargeButton.setOnClickListener(this);
        buyCardUrl = getResources().getString(R.string.web_buy_card);
        // An empty URL resource hides the button and never attaches its click listener. The info
        // view is made visible only in the other branch.
        if (TextUtils.isEmpty(buyCardUrl))
        {
            buyCardButton.setVisibility(View.GONE);
        }
        else
        {
            buyCardButton.setVisibility(View.VISIBLE);
            buyCardButton.setOnClickListener(this);
            findViewById(R.id.recharge_buy_card_info).setVisibility(View.VISIBLE);
        }

        if (isRecharge)
        {
            titleView.setTitle(getString(R.string.recharge));
        }
        else
        {
            titleView.setTitle(getString(R.string.tv_menu_activation_package));
        }
        titleView.setBackIcon(R.drawable.back_black);

        presenter = new RechargePresenter(this);
        rechargeEdit.addTextChangedListener(this);
    }

    @Override
    public void onRechargeSuccess(RechargeBean bean)
    {
        // The recharge is saved before the resume check, so it is kept even when the screen is not
        // in front.
        Session.getInstance().saveRecharge(bean);
        // The dialog is shown only while the activity is resumed; otherwise the method returns
        // after saving.
        if (!isResumed)
        {
            return;
        }
        ResultDialog dialog = new ResultDialog(this);
        dialog.setIcon(R.drawable.smile_red);
        if (isRecharge)
        {
            // Example: a bean named "Gold" with expiry "X" produces "Gold", a newline, then the
            // success_until text followed by "X".
            String message = bean.getName() + "\n" +
                    getString(R.string.settings_package_recharge_success_until) + bean.getExpires();
            dialog.setTitles(getString(R.string.recharge_success), message);
        }
        else
        {
            dialog.setTitles(getString(R.string.settings_package_activate_success), "");
        }

        dialog.setListener(new ResultDialog.ResultOkListener()
        {
            @Override
            public void onOk()
            {
                // The caller receives result code 1002 only when the user confirms the success
                // dialog.
                RechargeActivity.this.setResult(1002);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onError(int code)
    {
        releaseResources();
        showError(code);
    }

    private void showError(int code)
    {
        errorText.setVisibility(View.VISIBLE);
        // ErrorMessages turns the presenter's numeric code into text for this screen.
        String message = ErrorMessages.getMessage(this, code);
        errorText.setText(message);
    }

    @Override
    public void onClick(View v)
    {
        if (v == rechargeButton)
        {
            String rechargeId = rechargeEdit.getText().toString();
            // An empty field never reaches the presenter; the hint string is written into
            // errorText instead.
            if (!TextUtils.isEmpty(rechargeId))
            {
                // The keyboard is hidden before the request so the result dialog or error text is
                // not covered.
                toggleSoftInput(false);
                presenter.recharge(rechargeId);
            }
            else
            {
                errorText.setText(getString(R.string.hint_recharge_text));
            }
        }
        else if (v == buyCardButton)
        {
            IntentUtil.openWeb(this, buyCardUrl);
        }
    }

    private void toggleSoftInput(boolean show)
    {
        InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no input method service is available, the call does nothing.
        if (ime == null)
        {
            return;
        }
        if (show)
        {
            ime.showSoftInput(rechargeEdit, InputMethodManager.SHOW_FORCED);
        }
        else
        {
            ime.hideSoftInputFromWindow(rechargeEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Any edit hides the previous error. INVISIBLE keeps the view's space so the layout does
        // not shift.
        errorText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
