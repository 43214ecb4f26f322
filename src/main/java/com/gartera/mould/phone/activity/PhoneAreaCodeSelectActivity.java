/*
 * Shows a list of phone area codes and returns the one the user taps to the caller as an activity
 * result. The list comes from the AreaCodeManager cache. When the cache is empty, a request is
 * sent instead, and a later AreaCodeOkEvent triggers a reload. The chosen code's id is also saved
 * in the preference store under "vod_area_old_select_code_key".
 */
package com.gartera.mould.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartera.bean.event.AreaCodeOkEvent;
import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.manager.AreaCodeManager;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.adapter.AreaCodeAdapter;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

// 选择区号
public class PhoneAreaCodeSelectActivity extends PhoneBaseActivity implements AdapterView.OnItemClickListener {

    private TitleView titleView;
    private ListView areaCodeListView;
    private AreaCodeAdapter adapter;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, so the adapter
     * always sees the same list object.
     */
    private List<AreaCodeListBean> areaCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code_selected);
        StatusBarUtil.setStatusBarColor(this, R.color.status_bar_color_area_code);

        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.phone_area_code_selected));
        titleView.setBackgroundResource(R.color.status_bar_color_area_code);
        areaCodeListView = (ListView) findViewById(R.id.area_code_listview);
        areaCodes = new ArrayList<>();
        adapter = new AreaCodeAdapter(this, areaCodes);
        areaCodeListView.setAdapter(adapter);
        areaCodeListView.setOnItemClickListener(this);
        loadAreaCodes();
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.phone_area_code_selected);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position can index areaCodes directly because the adapter was built on this same list.
        AreaCodeListBean areaCode = areaCodes.get(position);
        PreferenceStore.getInstance().put("vod_area_old_select_code_key", areaCode.getId());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AREA_CODE_RESULE", areaCode);
        setResult(Activity.RESULT_OK, intent);
        // The bundle goes into the same Intent object already passed to setResult, before finish
        // runs. Callers read it under "BUNDLE_KEY" and then "AREA_CODE_RESULE".
        intent.putExtra("BUNDLE_KEY", bundle);
        finish();
    }

    /**
     * Runs on the main thread, so the progress dialog and adapter are touched directly. The reload
     * reads the cache again, and if it is still empty another request is sent.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(AreaCodeOkEvent areaCodeOkEvent) {
        onHideProgress();
        loadAreaCodes();
    }

    // Shows the cached area codes, or requests them when none are cached yet
    private void loadAreaCodes() {
        areaCodes.clear();
        List<AreaCodeListBean> areaCodeList = AreaCodeManager.getInstance().getAreaCodes();
        if (areaCodeList != null && areaCodeList.size() > 0) {
            areaCodes.addAll(areaCodeList);
        } else {
            AreaCodeManager.getInstance().requestAreaCodes("phone");
        }
        // Called on both branches, so a cleared list is also redrawn as empty while a request is
        // pending.
        adapter.notifyDataSetChanged();
    }

}
