/*
 * A watch-history screen with a tab strip bound to a pager of history pages and a title bar whose
 * right-hand text starts as the edit label. Pages can change that text by posting a
 * TitleRightTextEvent, which is handled on the main thread. Switching pages resets the text to the
 * edit label, so text set for one page does not carry over to another.
 */
package com.gartera.sdk.phone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.gartera.bean.event.TitleRightTextEvent;
import com.gartera.mould.phone.adapter.HistoryViewPagerAdapter;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.mould.phone.widget.tvlayout.TvTabLayout;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 观看历史
 */
public class HistoryActivity extends BaseSdkPhoneActivity implements ViewPager.OnPageChangeListener {

    private TitleView titleView;
    private TvTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        titleView = findViewById(R.id.activity_history_title_view);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.video_view_pager);

        tabLayout.setTabTextSize(42);

        // 设置Toolbar标题
        titleView.setTitle(getString(R.string.global_history));
        titleView.setBackIcon(R.drawable.back_black);
        titleView.setRightText(getString(R.string.edit));
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new HistoryViewPagerAdapter(getSupportFragmentManager(), this));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page listener added in onCreate.
        viewPager.removeOnPageChangeListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(TitleRightTextEvent event) {
        // Guards against an event arriving before onCreate has looked up the title view.
        if (titleView != null ) {
            titleView.setRightText(event.getText());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {

    }

    @Override
    public void onPageSelected(int position) {
        titleView.setRightText(getString(R.string.edit));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
