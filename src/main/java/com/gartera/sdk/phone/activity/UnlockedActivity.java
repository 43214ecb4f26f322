/*
 * Unlocks with a numeric password: the unlock button sends the entered text to UnlockPresenter,
 * and the change button opens ModifyLockPassActivity. Each request is preceded by initData and
 * every callback starts with releaseResources; onReload shows a success toast and closes the
 * screen, while onItemSelected and onIdsLoaded only show a message and keep it open for another
 * try.
 */
package com.gartera.sdk.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.callback.ItemContract;
import com.gartera.presenter.UnlockPresenter;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.sdk.phone.BaseSdkPhoneActivity;
import com.gartera.sdk.phone.R;
import com.gartera.ui.view.century.CenturyEditText;

import java.util.List;

public class UnlockedActivity extends BaseSdkPhoneActivity implements View.OnClickListener, ItemContract.ItemCallback {

    private UnlockPresenter presenter;

    private CenturyEditText lockEdit;
    private TextView unlockButton;
    private TextView changePassButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlocked);

        TitleView titleView = findViewById(R.id.title_view);
        titleView.setBackIcon(R.drawable.back_black);
        titleView.setTitle(getString(R.string.global_lock));

        lockEdit = findViewById(R.id.lock_edit);
        lockEdit.setNumPasswordInput();
        lockEdit.setFilters(6);
        unlockButton = findViewById(R.id.unlock);
        changePassButton = findViewById(R.id.change_lock_pass);

        unlockButton.setOnClickListener(this);
        changePassButton.setOnClickListener(this);

        presenter = new UnlockPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v == unlockButton) {
            // 提交解锁申请
            initData();
            String password = lockEdit.getText().toString();
            // The entry is sent as typed, empty included.
            presenter.unlock(password);
        } else if (v == changePassButton) {
            // Starts the change screen on top of this one, which stays open beneath it.
            startActivity(new Intent(this, ModifyLockPassActivity.class));
        }
    }

    @Override
    public void onFlagChanged(boolean flag) {

    }

    @Override
    public void onReload() {
        releaseResources();
        Toast.makeText(this, R.string.child_unlock_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onItemSelected(int code) {
        releaseResources();
        // Here the int is an error code that ErrorMessages turns into text.
        Toast.makeText(this, ErrorMessages.getMessage(this, code), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onIdsLoaded(List<Integer> ids) {
        releaseResources();
        // The first id is a string resource id for the int Toast overload; an empty list would
        // make get(0) throw.
        Toast.makeText(this, ids.get(0), Toast.LENGTH_SHORT).show();
    }
}
