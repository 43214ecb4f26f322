/*
 * A variant of the category filter screen that builds its tab strip by hand instead of binding it
 * to the pager. Each child category gets a custom tab view tagged with its bean, and the activity
 * listens to both the tabs and the pager to keep them in step: selecting a tab moves the pager,
 * and scrolling the pager moves the tab indicator. The category is handed over through the static
 * setter, read in onCreate and cleared in onDestroy. A back image closes the screen, and a
 * right-menu click event opens search.
 */
package com.gartera.sdk.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gartera.bean.event.TitleRightMenuClickEvent;
import com.gartera.bean.response.bean.VodCategoryBean;
import com.gartera.mould.phone.adapter.FilterPageAdapter;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.TabCustomView;
import com.gartera.mould.phone.widget.tvlayout.TvTabLayout;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class FilterActivityP2 extends BaseSdkPhoneActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TvTabLayout tabLayout;
    private ImageView backView;

    private List<VodCategoryBean> categories;

    private static VodCategoryBean category;

    public static void setCategory(VodCategoryBean category) {
        FilterActivityP2.category = category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.phone_c_31);
        // With no category to show, the activity finishes before inflating the layout.
        if (category == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_filter_p2);
        StatusBarUtil.setStatusBarColor(this, R.color.phone_c_31);

        backView = findViewById(R.id.back);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.vod_view_pager);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);

        categories = new ArrayList<>();
        List<VodCategoryBean> kids = category.getKids();
        // Clears any existing tabs before building one per child, so the tab count matches the
        // page list given to the adapter.
        tabLayout.removeAllTabs();
        if (kids != null && kids.size() > 0) {
            categories.addAll(kids);
            tabLayout.setVisibility(View.VISIBLE);
            // Tabs are added in list order, so tab position i and adapter page i refer to the same
            // category; onTabSelected relies on that match.
            for (int i = 0; i < categories.size(); i++) {
                VodCategoryBean categoryBean = categories.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                TabCustomView tabView = new TabCustomView(this);
                tabView.setTabName(categoryBean.getName());
                tab.setCustomView(tabView);
                tabLayout.addTab(tab);
                tab.setTag(categoryBean);
            }
            // The 60 is multiplied by ScreenAdapter.scaleX and truncated to int, e.g. a scale of
            // 1.5 gives 90.
            tabLayout.setCustomTabOriginSize(0, 0, (int) (ScreenAdapter.scaleX * 60.0F), 0);
        } else {
            // With no children, the parent is the single page and the hidden strip has no tabs.
            categories.add(category);
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new FilterPageAdapter(getSupportFragmentManager(), categories, category.getId()));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(TitleRightMenuClickEvent event) {
        startActivity(new Intent(this, PhoneVodSearchActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setCategory(null);
        // views are not set up when onCreate finished early
        if (tabLayout != null) {
            // Detaches the listeners this activity added to both views in onCreate.
            tabLayout.removeOnTabSelectedListener(this);
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position is used directly as the pager's page index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the tab indicator along with a swipe, including part-way offsets, so the strip
        // follows the pager without setupWithViewPager.
        tabLayout.setScrollPosition(position, positionOffset, true);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
