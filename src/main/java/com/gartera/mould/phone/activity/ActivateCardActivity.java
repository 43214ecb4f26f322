/*
 * Shows a card activation screen: a tap on the button trims the typed code and hands it to an
 * ActivateCardPresenter, which reports back through the ActivateCardCallback methods implemented
 * here. onFlagChanged shows or hides the progress indicator. Both outcomes end in a MessageDialog
 * whose single OK button only dismisses it. On success the shared user info is refreshed before
 * that dialog appears.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartera.bean.response.ActivateCardResponse;
import com.gartera.callback.ActivateCardCallback;
import com.gartera.manager.UserInfoManager;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.MessageDialog;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.presenter.ActivateCardPresenter;
import com.gartera.util2.ErrorMessages;

import java.util.List;

public class ActivateCardActivity extends PhoneBaseActivity
        implements View.OnClickListener, ActivateCardCallback {

    private TextView rechargeButton;
    private EditText cardInput;
    private TitleView titleView;
    private ActivateCardPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.happy_home);
        setContentView(R.layout.activity_activate_card);
        cardInput = findViewById(R.id.recharge_edit);
        rechargeButton = findViewById(R.id.recharge);
        titleView = findViewById(R.id.title_view);

        rechargeButton.setOnClickListener(this);

        titleView.setTitle(getString(R.string.activate_card), ContextCompat.getColor(this, R.color.global_c_02));
        titleView.setBackIcon(R.drawable.back_black);
        // The presenter receives this activity as its callback and is used only from onClick.
        presenter = new ActivateCardPresenter(this);
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_activate_card);
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeButton) {
            // Trimming turns " AB12 " into "AB12"; an empty field is passed on as an empty string,
            // and any check on it is left to the presenter.
            presenter.activateCard(cardInput.getText().toString().trim());
        }
    }

    @Override
    public void onFlagChanged(boolean visible) {
        if (visible) {
            // onShowProgress and onHideProgress are inherited from PhoneBaseActivity.
            onShowProgress();
        } else {
            onHideProgress();
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> ids) {
        MessageDialog dialog = new MessageDialog(this);
        // The list must hold at least one string resource id; only the first one is turned into
        // text and shown.
        dialog.showMessage(getString(ids.get(0)), getString(R.string.global_ok), R.drawable.message_fail);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener reads the local dialog variable, which is allowed because
                // it is never reassigned.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivateSuccess(ActivateCardResponse response) {
        // The refresh is started as soon as activation succeeds, whether or not the user later
        // taps OK.
        UserInfoManager.getInstance().refresh();
        MessageDialog dialog = new MessageDialog(this);
        dialog.showMessage(getString(R.string.recharge_success), getString(R.string.global_ok), R.drawable.force_bind_success);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivateError(int errorCode) {
        MessageDialog dialog = new MessageDialog(this);
        // ErrorMessages turns the numeric code into display text, using this activity as the
        // context.
        dialog.showMessage(ErrorMessages.getMessage(this, errorCode), getString(R.string.global_ok), R.drawable.message_fail);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
