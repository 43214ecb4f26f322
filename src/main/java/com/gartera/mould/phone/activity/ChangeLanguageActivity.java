/*
 * Lists the languages returned by LanguageManager through a LanguageAdapter and scrolls the list
 * to the entry flagged as current. The code here only builds and positions the list; the adapter
 * is the only part that receives the language items.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ListView;

import com.gartera.config.LanguageManager;
import com.gartera.bean.bean.LanguageBean;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.adapter.LanguageAdapter;
import com.gartera.mould.phone.widget.TitleView;

import java.util.List;

public class ChangeLanguageActivity extends PhoneBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        ListView languageListView = (ListView) findViewById(R.id.language_list_view);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setBackIcon(R.drawable.back_black);
        titleView.setTitle(getString(R.string.change_language_item));
        final List<LanguageBean> languageBeans = LanguageManager.getInstance().getLanguageBean();
        LanguageAdapter adapter = new LanguageAdapter(this, languageBeans);
        languageListView.setAdapter(adapter);
        // -1 means no current language was found. The loop stops at the first bean flagged
        // current, so if several are flagged the earliest wins. When none is flagged, the list
        // keeps its default position at the top.
        int selectIndex = -1;
        for (int index = 0; index < languageBeans.size(); index++) {
            LanguageBean bean = languageBeans.get(index);
            if (bean.isCurrent()) {
                selectIndex = index;
                break;
            }
        }

        if (-1 != selectIndex) {
            languageListView.setSelection(selectIndex);
        }
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_change_language);
    }
}
