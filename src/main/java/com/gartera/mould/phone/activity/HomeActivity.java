/*
 * Hosts the main tab bar. The vod and personal tabs swap a fragment into the vod_layout container.
 * The live tab opens a separate TV home screen instead and leaves the tab selection unchanged.
 * Leaving the app needs two back presses within 2000 ms; a single press only shows a toast.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.gartera.ad.manager.AdReportManager;
import com.gartera.util.intent.IntentUtil;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.fragment.PersonalFragment;
import com.gartera.mould.phone.fragment.VodFragment;
import com.gartera.mould.phone.widget.HomeTabItem;

public class HomeActivity extends PhoneBaseActivity implements View.OnClickListener {
    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press always
     * shows the toast, because now minus 0 is far above 2000.
     */
    private long lastBackPressTime;

    private HomeTabItem vodTab;
    private HomeTabItem liveTab;
    private HomeTabItem personalTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        vodTab = (HomeTabItem) findViewById(R.id.vod_item);
        vodTab.setTab(R.drawable.homt_tab_vod_selector, getString(R.string.home_tab_vod));
        vodTab.setOnClickListener(this);
        vodTab.setSelected(true);

        liveTab = (HomeTabItem) findViewById(R.id.live_item);
        liveTab.setTab(R.drawable.homt_tab_live_selector, getString(R.string.home_tab_live));
        liveTab.setOnClickListener(this);

        personalTab = (HomeTabItem) findViewById(R.id.personal_item);
        personalTab.setTab(R.drawable.homt_tab_personal_selector, getString(R.string.home_tab_personal));
        personalTab.setOnClickListener(this);

        // The first fragment is added with tag "vod". Later tab taps call replace on the same
        // container, so it holds one fragment at a time. commitAllowingStateLoss lets the commit
        // run even after state has been saved, at the cost of losing that change if the activity
        // is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.vod_layout, new VodFragment(), "vod")
                .commitAllowingStateLoss();
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_phone_home);
    }

    @Override
    public void onClick(View v) {
        if (v == vodTab) {
            clearTabSelection();
            vodTab.setSelected(true);
            // A new VodFragment is created on each tap, even when the vod tab is already selected.
            getSupportFragmentManager().beginTransaction().replace(R.id.vod_layout, new VodFragment(),
                    "vod").commitAllowingStateLoss();
        } else if (v == liveTab) {
            // Selection is not cleared here, so the previously highlighted tab stays highlighted.
            IntentUtil.gotoTvHomeDirect(this);
        } else if (v == personalTab) {
            clearTabSelection();
            personalTab.setSelected(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.vod_layout, PersonalFragment.newInstance(true),
                    "personal").commitAllowingStateLoss();
        }
    }

    private void clearTabSelection() {
        vodTab.setSelected(false);
        liveTab.setSelected(false);
        personalTab.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // For example, presses at 10000 ms and 11500 ms differ by 1500, which is within 2000, so
        // the app exits. Presses at 10000 ms and 12500 ms show the toast again and start a new
        // window from 12500.
        if (now - lastBackPressTime <= 2000) {
            super.onBackPressed();
            System.exit(0);
            AdReportManager.getInstance().stop();
        } else {
            lastBackPressTime = now;
            Toast.makeText(this, R.string.toast_repeat_back_exit_app, Toast.LENGTH_SHORT).show();
        }
    }
}
