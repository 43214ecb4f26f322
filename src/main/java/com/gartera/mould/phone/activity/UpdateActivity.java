/*
 * Shows the update dialog for an AppVInfo passed in the "KEY_UPDATE_BUNDLE" extra under
 * "KEY_UPDATE_APP_INFO", and closes once an UpdateResultEvent arrives. Without the bundle or the
 * app info it finishes immediately.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lordara.base.version.bean.AppVInfo;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.event.UpdateResultEvent;
import com.gartera.mould.phone.control.AppUpdateManager;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class UpdateActivity extends PhoneBaseActivity
{
    private AppVInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Bundle bundle = getIntent().getBundleExtra("KEY_UPDATE_BUNDLE");
        if (bundle != null)
        {
            appInfo = bundle.getParcelable("KEY_UPDATE_APP_INFO");
        }
        // A missing bundle leaves appInfo null, so both missing cases finish the activity without
        // a dialog.
        if (appInfo == null)
        {
            finish();
        }
        else
        {
            AppUpdateManager.getInstance().showUpdateDialog(this, appInfo);
        }
    }

    /**
     * MainThread delivery makes finish run on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(UpdateResultEvent event)
    {
        finish();
    }

    @NonNull
    @Override
    protected String getPageName()
    {
        return "Demotv自动升级检查";
    }
}
