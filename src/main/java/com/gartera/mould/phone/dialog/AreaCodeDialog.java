/*
 * Full-screen list picker for area codes. The constructor copies the list held by AreaCodeManager
 * into a local list that backs the adapter, and refresh can reload it later. Tapping a row saves
 * that entry's id in PreferenceStore, posts an AreaCodeSelectedEvent on the default EventBus and
 * closes the dialog. The back image only closes it.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartera.bean.event.AreaCodeSelectedEvent;
import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.manager.AreaCodeManager;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.adapter.AreaCodeAdapter;
import com.gartera.util.prefs.PreferenceStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ImageView backImage;
    private List<AreaCodeListBean> areaCodes;
    private AreaCodeAdapter adapter;

    public AreaCodeDialog(Context context) {
        this(context, R.style.area_code_dialog);
    }

    public AreaCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_area_code);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        backImage = findViewById(R.id.area_code_back_image);
        listView = findViewById(R.id.area_code_listview);
        // A local copy is kept so the adapter's rows change only through refresh; if the manager
        // has no codes yet, the list starts empty.
        areaCodes = new ArrayList<>();
        List<AreaCodeListBean> temp = AreaCodeManager.getInstance().getAreaCodes();
        if (temp != null && temp.size() > 0) {
            areaCodes.addAll(temp);
        }
        adapter = new AreaCodeAdapter(context, areaCodes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        backImage.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes areaCodes directly, which lines up with the rows because the
        // adapter was built on this same list.
        AreaCodeListBean bean = areaCodes.get(position);
        // The id is stored before the event is posted, so a subscriber that reads this preference
        // sees the new choice.
        PreferenceStore.getInstance().put("vod_area_old_select_code_key", bean.getId());
        EventBus.getDefault().post(new AreaCodeSelectedEvent(bean));
        dismiss();
    }

    public void refresh() {
        List<AreaCodeListBean> temp = AreaCodeManager.getInstance().getAreaCodes();
        // A null or empty result leaves the current rows as they are instead of clearing the list.
        if (temp != null && temp.size() > 0) {
            areaCodes.clear();
            areaCodes.addAll(temp);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
