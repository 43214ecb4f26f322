/*
 * Shows a video-on-demand category as swipeable filter pages, one per child category, under a tab
 * strip and a title bar with a back icon and a search menu. The category is handed over through
 * the static setter before the activity starts, read in onCreate and cleared in onDestroy, so each
 * launch needs a fresh setCategory call. A right-menu click event opens the search screen.
 */
package com.gartera.sdk.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartera.bean.event.TitleRightMenuClickEvent;
import com.gartera.bean.response.bean.VodCategoryBean;
import com.gartera.mould.phone.adapter.FilterPageAdapter;
import com.gartera.mould.phone.util.ScreenSizeHelper;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.mould.phone.widget.tvlayout.TvTabLayout;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseSdkPhoneActivity {

    private ViewPager viewPager;
    private TvTabLayout tabLayout;
    private List<VodCategoryBean> categories;

    /**
     * Static handoff slot shared by every instance; onCreate reads it and onDestroy nulls it.
     */
    private static VodCategoryBean category;

    public static void setCategory(VodCategoryBean category) {
        FilterActivity.category = category;
    }

    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no category to show, the activity closes before inflating any layout.
        if (category == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_filter);
        StatusBarUtil.setStatusBarColor(this, R.color.phone_c_31);

        titleView = findViewById(R.id.title_view);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.vod_view_pager);

        tabLayout.setTabTextSize(42);

        categories = new ArrayList<>();
        List<VodCategoryBean> kids = category.getKids();
        // Children become the pages and the tab strip is shown; with null or empty children the
        // category itself is the only page and the tabs are hidden, e.g. three kids give three
        // pages, none gives one.
        if (kids != null && kids.size() > 0) {
            categories.addAll(kids);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            categories.add(category);
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new FilterPageAdapter(getSupportFragmentManager(), categories, category.getId()));
        tabLayout.setupWithViewPager(viewPager);

        titleView.setTitle(category.getName());
        titleView.setBackIcon(R.drawable.back_black);
        titleView.setRightMenu(R.drawable.vod_title_search, ScreenSizeHelper.scale(114), ScreenSizeHelper.scale(114),
                ScreenSizeHelper.scale(30), ScreenSizeHelper.scale(40));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(TitleRightMenuClickEvent event) {
        startActivity(new Intent(this, PhoneVodSearchActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared slot so a later launch cannot reuse this category.
        setCategory(null);
    }
}
