/*
 * Shows video-on-demand categories as tabs over a ViewPager whose pages come from VodAdapter.
 * VodCategoryPresenter loads the categories once the activity is created, and onCategoriesLoaded
 * rebuilds the list, the adapter and the tabs, appending a child-lock entry with id -103 when
 * AppConfig reports the lock feature. The tab-selected and page-change listeners registered in
 * onViewCreated keep tabs and pages in step, and onDestroyView removes them. Choosing the
 * child-lock tab while SystemConfig reports the lock closed asks to unlock. If the lock was closed
 * at creation, the first onResume that finds it open reloads the categories and returns to the
 * last page. The header buttons open the favorite, history, filter and search screens or post a
 * SlideOpenEvent.
 */
package com.gartera.mould.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.callback.CategoryContract;
import com.gartera.config.AppConfig;
import com.gartera.config.SystemConfig;
import com.gartera.bean.response.bean.VodCategoryBean;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.adapter.VodAdapter;
import com.gartera.mould.phone.event.SlideOpenEvent;
import com.gartera.mould.phone.widget.EmptyContentLayout;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.mould.phone.widget.TabCustomView;
import com.gartera.mould.phone.widget.tvlayout.TvTabLayout;
import com.gartera.presenter.VodCategoryPresenter;
import com.gartera.sdk.phone.FavoriteActivity;
import com.gartera.sdk.phone.FilterActivityP2;
import com.gartera.sdk.phone.HistoryActivity;
import com.gartera.sdk.phone.PhoneVodSearchActivity;
import com.gartera.sdk.phone.R;
import com.gartera.sdk.phone.activity.UnlockedActivity;
import com.gartera.ui.util.RoundRectDrawableFactory;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VodFragmentV2 extends BaseFragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, CategoryContract.CategoryListener {
    private TvTabLayout tabLayout;
    private ViewPager viewPager;
    private VodAdapter adapter;

    private LoadErrorLayout loadErrorLayout;
    private EmptyContentLayout emptyContentLayout;
    private VodCategoryPresenter presenter;
    private ImageView favoriteButton;
    private ImageView historyButton;
    private ImageView filterButton;
    private TextView searchButton;
    private ImageView slideOpenButton;
    /**
     * Position i in this list is tab i and pager page i, because the tabs and the adapter are both
     * built from it in order. It is cleared and refilled on each load.
     */
    private List<VodCategoryBean> categories;
    /**
     * Set only in onCreate, so the reload in onResume runs at most once for each fragment
     * instance.
     */
    private boolean pendingUnlock;
    /**
     * Set in onResume when the page showing is the -103 entry, and read after the reload to go
     * back to that page.
     */
    private boolean unlockedCategorySelected;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VodCategoryPresenter(this, false );
        categories = new ArrayList<>();

        // pendingUnlock is simply the opposite of isOpenLock at creation time.
        if (!SystemConfig.getInstance().isOpenLock()) {
            pendingUnlock = true;
        } else {
            pendingUnlock = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingUnlock && SystemConfig.getInstance().isOpenLock()) {
            pendingUnlock = false;
            // The size check keeps get() in range before any categories have loaded, when the list
            // is empty and the current item is 0. The flag is needed because the reload installs a
            // new adapter, and a new adapter puts the pager back at its first page.
            if (categories.size() > viewPager.getCurrentItem() && -103 == categories.get(viewPager.getCurrentItem()).getId()) {
                unlockedCategorySelected = true;
            }
            presenter.loadCategories();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.vod_view_pager);
        loadErrorLayout = view.findViewById(R.id.load_error);
        emptyContentLayout = view.findViewById(R.id.empty_content);
        loadingLayout = view.findViewById(R.id.loading_layout);
        favoriteButton = view.findViewById(R.id.favorite);
        historyButton = view.findViewById(R.id.history);
        filterButton = view.findViewById(R.id.filter);
        searchButton = view.findViewById(R.id.search);
        slideOpenButton = view.findViewById(R.id.slide_open);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        // The size value is 46 scaled by scaleY and truncated: with scaleY 1.5 it becomes 69.
        searchButton.setBackground(RoundRectDrawableFactory.createRoundRect((int) (46 * ScreenAdapter.scaleY), ContextCompat.getColor(getContext(), R.color.white_10)));

        // Truncation to int means a scaleY below 0.25 gives a zero-height indicator.
        tabLayout.setSelectedTabIndicatorHeight((int) (4 * ScreenAdapter.scaleY));

        searchButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        slideOpenButton.setOnClickListener(this);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners are removed so tab and page callbacks stop reaching this fragment after
        // its views are gone.
        tabLayout.removeOnTabSelectedListener(this);
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts after onViewCreated has bound the views that the presenter callbacks
        // update.
        presenter.loadCategories();
    }

    @Override
    public void onCategoriesLoaded(List<VodCategoryBean> categoryBeans) {
        // Results that arrive after the fragment has left its activity are dropped, because
        // getString and getChildFragmentManager need it attached.
        if (!isAdded() || isDetached()) {
            return;
        }
        categories.clear();
        // On a null or empty result the list stays empty and the error and empty layouts keep
        // their current visibility. Only the child-lock entry can still be added.
        if (null != categoryBeans && categoryBeans.size() > 0) {
            categories.addAll(categoryBeans);
            loadErrorLayout.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.GONE);
        }

        // Append the child-lock category (id -103) when the lock feature is available
        if (AppConfig.getInstance().isHaveLock()) {
            VodCategoryBean vodCategoryBean = new VodCategoryBean();
            vodCategoryBean.setId(-103);
            vodCategoryBean.setName(getString(R.string.child_lock_item));
            categories.add(vodCategoryBean);
        }

        // A new adapter is made on every load, so the pager starts over at its first page.
        adapter = new VodAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(adapter);


        // Without this, every reload would add a second set of tabs next to the old ones.
        tabLayout.removeAllTabs();

        for (int i = 0; i < categories.size(); i++) {
            VodCategoryBean bean = categories.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            TabCustomView tabCustomView = new TabCustomView(getContext());
            tabCustomView.setTabName(bean.getName());
            tab.setCustomView(tabCustomView);
            tabLayout.addTab(tab);
            // The tag is set after addTab. If addTab selects the tab, onTabSelected runs with no
            // tag yet, and its null check covers that case.
            tab.setTag(bean);
        }

        tabLayout.setCustomTabOriginSize(0, 0, (int) (ScreenAdapter.scaleX * 60), 0);

        // The last index is the child-lock entry whenever AppConfig made that entry be appended.
        if (unlockedCategorySelected) {
            viewPager.setCurrentItem(categories.size() - 1, false);
        }
    }


    @Override
    public void onLoadError(String message) {
        emptyContentLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        // A new retry listener replaces the old one on each error. Retry hides the error view and
        // requests the categories again.
        loadErrorLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadErrorLayout.setVisibility(View.GONE);
                presenter.loadCategories();
            }
        });
    }

    @Override
    public void onLoading() {
        // onLoading shows the loading view, while onEmpty below only hides it and leaves the other
        // layouts as they are.
        showLoading();
    }

    @Override
    public void onEmpty() {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing object identity against the bound fields.
        if (v == favoriteButton) {//收藏
            Intent intent = new Intent(getActivity(), FavoriteActivity.class);
            startActivity(intent);

        } else if (v == historyButton) {//历史
            Intent intent = new Intent(getActivity(), HistoryActivity.class);
            startActivity(intent);

        } else if (v == filterButton) {//筛选
            // A bean is handed to FilterActivityP2 only when there is at least one category. The
            // bean for the current page is passed through the static setter before the activity
            // starts.
            if (categories.size() > 0) {
                VodCategoryBean bean = categories.get(viewPager.getCurrentItem());
                if (null != bean) {
                    FilterActivityP2.setCategory(bean);
                    Intent intent = new Intent(getActivity(), FilterActivityP2.class);
                    startActivity(intent);
                }
            }
        } else if (v == searchButton) {
            Intent intent = new Intent(getActivity(), PhoneVodSearchActivity.class);
            startActivity(intent);
        } else if (v == slideOpenButton) {
            // Nothing is started here. The event is only posted on the default EventBus.
            EventBus.getDefault().post(new SlideOpenEvent());
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        VodCategoryBean categoryBean = (VodCategoryBean) tab.getTag();
        if (null != categoryBean) {
            // The dialog does not block the page change. The pager still moves to the locked tab
            // below, and the dialog appears over it.
            if (-103 == categoryBean.getId()) {//点击儿童锁
                if (!SystemConfig.getInstance().isOpenLock()) { //未解锁
                    showUnlockDialog();
                }
            }
        }
        viewPager.setCurrentItem(tab.getPosition());
    }

    private void showUnlockDialog() {
        // The dialog has an empty title. Its left button only dismisses it, and its right button
        // dismisses it and opens UnlockedActivity. Because it is not cancelable, one of the two
        // must be tapped.
        final AskDialog dialog = new AskDialog(getContext());
        dialog.setAllTexts("", getString(R.string.ask_unlock),getString(R.string.global_cancel), getString(R.string.global_ok));
        dialog.centerMessage();
        dialog.setMessageHorizontalPadding(80);
        dialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), UnlockedActivity.class));
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passing the fractional offset makes the tab indicator follow a swipe continuously, and
        // true also updates which tab's text looks selected.
        tabLayout.setScrollPosition(position, positionOffset, true);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
