/*
 * Shows live channel types as tabs above a ViewPager of pages, filled from ChannelDataManager.
 * onActivityCreated asks a LiveChannelPresenter for data and builds the tabs at once if the
 * manager already holds channels. After that, refreshChannels runs on each ChannelDataUpdateEvent,
 * and showLoadError runs on a LoadChannelDataErrorEvent. Picking a tab moves the pager, and
 * swiping the pager moves the tab indicator. The child-lock state from SystemConfig decides
 * whether an unlock prompt appears, and whether the tabs are rebuilt once the user comes back
 * unlocked.
 */
package com.gartera.mould.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartera.config.SystemConfig;
import com.gartera.bean.event.ChannelDataUpdateEvent;
import com.gartera.bean.event.LoadChannelDataErrorEvent;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.presenter.LiveChannelPresenter;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.adapter.LiveAdapter;
import com.gartera.mould.phone.event.SlideOpenEvent;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.mould.phone.widget.TabCustomView;
import com.gartera.mould.phone.widget.tvlayout.TvTabLayout;
import com.gartera.sdk.phone.activity.UnlockedActivity;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The same list instance is handed to LiveAdapter, so refreshChannels refills it in place and
     * then notifies the adapter instead of swapping lists.
     */
    private List<TvTypeBean> channels;

    private LiveAdapter adapter;
    private ImageView slideOpenView;
    private TvTabLayout tabLayout;
    private ViewPager viewPager;
    private LoadErrorLayout loadErrorLayout;
    /**
     * Snapshot of selectedType taken at the start of each rebuild, used to reselect the same type
     * afterwards.
     */
    private TvTypeBean previousType;
    /**
     * Set by onTabSelected from the tab's tag; it can be null when a tab is selected before its
     * tag is attached.
     */
    private TvTypeBean selectedType;
    /**
     * True only when the child lock was closed at creation, so onResume rebuilds the tabs once
     * after the lock has been opened.
     */
    private boolean needsRefresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channels = new ArrayList<>();

        if (!SystemConfig.getInstance().isOpenLock()) {
            needsRefresh = true;
        } else {
            needsRefresh = false;
        }
        // Registered here and unregistered in onDestroy, so the two onEvent handlers can also fire
        // while the view is torn down between onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh request is always started, even when cached channels are shown at once on the
        // next line.
        requestChannelData();
        if (ChannelDataManager.getInstance().hasCurrentTypeChannels()) {
            refreshChannels();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh is cleared before rebuilding, so later resumes skip this until the fragment
        // is created again.
        if (needsRefresh && SystemConfig.getInstance().isOpenLock()) {
            needsRefresh = false;
            refreshChannels();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        tabLayout = (TvTabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.vod_view_pager);
        loadErrorLayout = (LoadErrorLayout) view.findViewById(R.id.load_error);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        slideOpenView = (ImageView) view.findViewById(R.id.slide_open);

        viewPager.addOnPageChangeListener(this);
        slideOpenView.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        // Design pixels are scaled to the screen and truncated by the cast; for example, with
        // scaleY 1.5 the indicator is (int) 6.0 = 6 px high.
        tabLayout.setSelectedTabIndicatorHeight((int) (4 * ScreenAdapter.scaleY));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabLayout.removeOnTabSelectedListener(this);
        viewPager.removeOnPageChangeListener(this);
    }

    public void refreshChannels() {
        // Taken before the tabs are rebuilt because adding tabs to an empty TabLayout selects the
        // first one, which calls onTabSelected and overwrites selectedType.
        previousType = selectedType;
        this.hideLoading();
        channels.clear();
        channels.addAll(ChannelDataManager.getInstance().getTypes(false));
        // The adapter is created only once and bound to the pager; later refreshes just notify it
        // about the refilled list.
        if (null == adapter) {
            adapter = new LiveAdapter(getChildFragmentManager(), channels);
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Tabs are rebuilt from scratch on every refresh so that they match the refilled list one
        // to one by position.
        tabLayout.removeAllTabs();
        for (int i = 0; i < channels.size(); i++) {
            TvTypeBean type = channels.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            // This local TabCustomView shadows the tabLayout field, which is why the tab is added
            // through this.tabLayout two lines below.
            TabCustomView tabLayout = new TabCustomView(getContext());
            tabLayout.setTabName(type.getName());
            tab.setCustomView(tabLayout);
            this.tabLayout.addTab(tab);
            // The tag is attached after addTab, so a selection fired during addTab still sees a
            // null tag.
            tab.setTag(type);
        }
        tabLayout.setCustomTabOriginSize(0, 0, (int) (60 * ScreenAdapter.scaleX), 0);
        tabLayout.smoothScrollTo(0, 0);
        // Restore the previously selected type after the tabs are rebuilt
        if (null != previousType) {
            // The first channel whose id equals the remembered one is shown without animation; if
            // no id matches, the pager stays where the adapter left it.
            int length = channels.size();
            for (int position = 0; position < length; position++) {
                if (previousType.getId() == channels.get(position).getId()) {
                    viewPager.setCurrentItem(position, false);
                    break;
                }
            }
        }
    }

    public void showLoadError() {
        // The pager is hidden and the error view is shown; the retry button sends the same request
        // that onActivityCreated sends.
        this.hideLoading();
        viewPager.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        loadErrorLayout.setInfo(getString(R.string.channel_data_fail), getString(R.string.reload_data));
        loadErrorLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChannelData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks on the slide button are only broadcast as a SlideOpenEvent; this fragment does
        // not act on them itself.
        if (v == slideOpenView) {
            EventBus.getDefault().post(new SlideOpenEvent());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedType = (TvTypeBean) tab.getTag();
        // -3 is the child-locked channel type
        if (null != selectedType && -3 == selectedType.getId() && !SystemConfig.getInstance().isOpenLock()) {
            // The page still changes on the next line, so the locked type's page is shown behind
            // the prompt.
            showUnlockDialog();
        }
        // The pager is moved by hand here, because the tabs are not tied to the pager through
        // setupWithViewPager.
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
        // Keeps the tab indicator following the pager while a swipe is in progress, including
        // partial offsets.
        tabLayout.setScrollPosition(position, positionOffset, true);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Delivered on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChannelDataUpdateEvent event) {
        refreshChannels();
    }

    /**
     * Delivered on the main thread, like the update event above.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(LoadChannelDataErrorEvent event) {
        showLoadError();
    }

    private void showUnlockDialog() {
        final AskDialog askDialog = new AskDialog(this.getContext());
        askDialog.setAllTexts("",
                this.getString(R.string.ask_unlock),
                this.getString(R.string.global_cancel),
                this.getString(R.string.global_ok));
        askDialog.centerMessage();
        // The padding value is passed unscaled, while other sizes in this file are multiplied by
        // ScreenAdapter factors.
        askDialog.setMessageHorizontalPadding(80);
        askDialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                askDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                askDialog.dismiss();
                LiveFragment.this.startActivity(new Intent(LiveFragment.this.getActivity(), UnlockedActivity.class));
            }
        });
        // The dialog cannot be cancelled, so the user must press one of the two buttons.
        // Confirming opens UnlockedActivity, and onResume then rebuilds the tabs if the lock was
        // opened there.
        askDialog.setCancelable(false);
        askDialog.show();
    }

    private void requestChannelData() {
        showLoading();
        // No reference to the presenter is kept; the fragment learns the outcome only through the
        // two EventBus handlers.
        LiveChannelPresenter presenter = new LiveChannelPresenter(false);
        presenter.start();
    }
}
