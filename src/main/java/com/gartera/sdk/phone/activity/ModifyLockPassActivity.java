/*
 * Changes a numeric lock password: the change button reads the old, new and repeated entries and
 * passes them to LockPasswordPresenter, whose callbacks report back to this screen. Each request
 * is preceded by initData, and every callback starts with releaseResources. onLoading swaps the
 * form for a status view, while onCodeReceived and onIdsLoaded only show a toast and leave the
 * form in place. The ok button closes the screen.
 */
package com.gartera.sdk.phone.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.callback.SubscribeContract;
import com.gartera.presenter.LockPasswordPresenter;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.sdk.phone.BaseSdkPhoneActivity;
import com.gartera.sdk.phone.R;
import com.gartera.ui.view.century.CenturyEditText;

import java.util.List;

public class ModifyLockPassActivity extends BaseSdkPhoneActivity implements View.OnClickListener, SubscribeContract.SubscribeCallback {
    private LockPasswordPresenter presenter;

    private CenturyEditText oldPassEdit;
    private CenturyEditText newPassEdit;
    private CenturyEditText repeatPassEdit;
    private TextView changeButton;

    private View contentView;
    private View statusView;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_lock_pass);

        TitleView titleView = findViewById(R.id.title_view);
        titleView.setBackIcon(R.drawable.back_black);
        titleView.setTitle(getString(R.string.change_child_lock_pass));

        oldPassEdit = findViewById(R.id.old_pass_edit);
        // All three fields get the same numeric password input and a filter of 6.
        oldPassEdit.setNumPasswordInput();
        oldPassEdit.setFilters(6);
        newPassEdit = findViewById(R.id.new_pass_edit);
        newPassEdit.setNumPasswordInput();
        newPassEdit.setFilters(6);
        repeatPassEdit = findViewById(R.id.new_pass_repeat_edit);
        repeatPassEdit.setNumPasswordInput();
        repeatPassEdit.setFilters(6);

        changeButton = findViewById(R.id.change_lock_pass);

        contentView = findViewById(R.id.modify_content);
        statusView = findViewById(R.id.modify_status);
        okButton = findViewById(R.id.ok);

        changeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        presenter = new LockPasswordPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v == changeButton) {
            // 修改锁定密码
            initData();
            // The texts go to the presenter as typed; this screen does not itself compare the new
            // and repeated values or reject empty ones.
            String oldPass = oldPassEdit.getText().toString();
            String newPass = newPassEdit.getText().toString();
            String newPassRepeat = repeatPassEdit.getText().toString();
            presenter.changePassword(oldPass, newPass, newPassRepeat);
        } else if (okButton == v) {
            finish();
        }
    }

    @Override
    public void onFlagChanged(boolean flag) {

    }

    @Override
    public void onLoading() {
        releaseResources();
        // Hides the soft keyboard using repeatPassEdit's window token before the form is replaced
        // by the status view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(repeatPassEdit.getWindowToken(), 0);
        contentView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCodeReceived(int code) {
        releaseResources();
        // The numeric code is turned into message text through ErrorMessages before display.
        Toast.makeText(this, ErrorMessages.getMessage(this, code), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onIdsLoaded(List<Integer> ids) {
        releaseResources();
        // The first element goes to the int overload of Toast.makeText, so it is used as a string
        // resource id; the list must hold at least one element or get(0) throws.
        Toast.makeText(this, ids.get(0), Toast.LENGTH_SHORT).show();
    }
}
