/*
 * Shows VOD categories as tabs tied to a ViewPager, with buttons for favorites, history, filter
 * and search. A VodCategoryPresenter created in onCreate loads the categories and reports back
 * through the CategoryListener methods: onLoading, onCategoriesLoaded, onLoadError and onEmpty.
 * Loading starts in onActivityCreated, when retry is pressed, and once on resume after the child
 * lock was opened elsewhere. When AppConfig enables the lock, a local category with id -103 is
 * appended as the last tab, and selecting it while locked asks the user to unlock.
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

import com.gartera.config.AppConfig;
import com.gartera.config.SystemConfig;
import com.gartera.bean.response.bean.VodCategoryBean;
import com.gartera.callback.CategoryContract;
import com.gartera.presenter.VodCategoryPresenter;
import com.gartera.mould.phone.adapter.VodAdapter;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.widget.EmptyContentLayout;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.mould.phone.widget.tvlayout.TvTabLayout;
import com.gartera.sdk.phone.FavoriteActivity;
import com.gartera.sdk.phone.FilterActivity;
import com.gartera.sdk.phone.HistoryActivity;
import com.gartera.sdk.phone.PhoneVodSearchActivity;
import com.gartera.sdk.phone.R;
import com.gartera.sdk.phone.activity.UnlockedActivity;
import com.gartera.ui.util.RoundRectDrawableFactory;
import com.zalnotix.tvlayout.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class VodFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, CategoryContract.CategoryListener {

    private List<VodCategoryBean> categories;
    /**
     * Replaced with a new instance on every successful load instead of being notified.
     */
    private VodAdapter adapter;

    private TvTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView favoriteView;
    private ImageView historyView;
    private ImageView filterView;
    private TextView searchView;

    private VodCategoryPresenter presenter;
    private EmptyContentLayout emptyContentLayout;
    private LoadErrorLayout loadErrorLayout;
    /**
     * True only when the lock was closed at creation; onResume reloads the categories once after
     * the lock has been opened.
     */
    private boolean needsRefresh;
    /**
     * Set when the locked page was showing at the moment of that reload, so that
     * onCategoriesLoaded returns to it.
     */
    private boolean selectLockedOnResume;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VodCategoryPresenter(this, false);
        categories = new ArrayList<>();

        if (!SystemConfig.getInstance().isOpenLock()) {
            needsRefresh = true;
        } else {
            needsRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh && SystemConfig.getInstance().isOpenLock()) {
            needsRefresh = false;
            // -103 is the child-lock category
            if (categories.size() > viewPager.getCurrentItem() && -103 == categories.get(viewPager.getCurrentItem()).getId()) {
                selectLockedOnResume = true;
            }
            // The flag was cleared first, so this reload happens at most once per fragment
            // instance.
            this.presenter.loadCategories();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        tabLayout = (TvTabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.vod_view_pager);
        loadErrorLayout = (LoadErrorLayout) view.findViewById(R.id.load_error);
        emptyContentLayout = (EmptyContentLayout) view.findViewById(R.id.empty_content);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        favoriteView = (ImageView) view.findViewById(R.id.favorite);
        historyView = (ImageView) view.findViewById(R.id.history);
        filterView = (ImageView) view.findViewById(R.id.filter);
        searchView = (TextView) view.findViewById(R.id.search);

        tabLayout.addOnTabSelectedListener(this);
        // The text size is passed unscaled, while the indicator height and the search corner
        // radius below are scaled by ScreenAdapter.scaleY.
        tabLayout.setTabTextSize(42);
        searchView.setBackground(RoundRectDrawableFactory.createRoundRect((int) (50 * ScreenAdapter.scaleY),
                ContextCompat.getColor(getContext(), R.color.phone_c_26)));
        tabLayout.setSelectedTabIndicatorHeight((int) (4 * ScreenAdapter.scaleY));

        searchView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        historyView.setOnClickListener(this);
        filterView.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.loadCategories();
    }

    @Override
    public void onCategoriesLoaded(List<VodCategoryBean> data) {
        // The result can arrive after the fragment has left its activity; it is then dropped so
        // that getString and the child fragment manager are not used.
        if (!isAdded() || isDetached()) {
            return;
        }
        categories.clear();
        // On empty or null data the list stays empty apart from the locked entry, and the error
        // and empty views keep their current visibility.
        if (null != data && data.size() > 0) {
            categories.addAll(data);
            loadErrorLayout.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.GONE);
        }

        // The locked category is appended after the loaded ones, so it is always the last page;
        // selectLockedOnResume relies on that position.
        if (AppConfig.getInstance().isHaveLock()) {
            VodCategoryBean locked = new VodCategoryBean();
            locked.setId(-103);
            locked.setName(getString(R.string.child_lock_item));
            categories.add(locked);
        }

        adapter = new VodAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds one tab per adapter page and makes tab taps move the pager, so
        // onTabSelected does not need to do that here.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Relies on tab i matching categories.get(i), which holds only if the adapter's page
            // count equals the list size.
            tabLayout.getTabAt(i).setTag(categories.get(i));
        }
        if (selectLockedOnResume) {
            // Jumps without animation to the last page, which is the locked category.
            viewPager.setCurrentItem(categories.size() - 1, false);
        }
    }

    @Override
    public void onLoadError(String msg) {
        emptyContentLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        // The retry button hides the error view and starts the same load again; the message
        // argument is not shown.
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
        showLoading();
    }

    @Override
    public void onEmpty() {
        // An empty result only hides the loading view here.
        this.hideLoading();
    }

    @Override
    public void onClick(View v) {
        if (v == this.favoriteView) {
            startActivity(new Intent(getActivity(), FavoriteActivity.class));
        } else if (v == this.historyView) {
            startActivity(new Intent(getActivity(), HistoryActivity.class));
        } else if (v == this.filterView) {
            // The current page's category is handed to FilterActivity through its static setter
            // before the activity starts; with no categories nothing happens.
            if (this.categories.size() > 0) {
                VodCategoryBean bean = this.categories.get(this.viewPager.getCurrentItem());
                if (bean != null) {
                    FilterActivity.setCategory(bean);
                    this.startActivity(new Intent(getActivity(), FilterActivity.class));
                }
            }
        } else if (v == this.searchView) {
            this.startActivity(new Intent(getActivity(), PhoneVodSearchActivity.class));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        VodCategoryBean tag = (VodCategoryBean) tab.getTag();
        // Only prompts; the pager has already been moved by the listener that setupWithViewPager
        // added.
        if (null != tag && -103 == tag.getId() && !SystemConfig.getInstance().isOpenLock()) {
            showUnlockDialog();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void showUnlockDialog() {
        final AskDialog askDialog = new AskDialog(getContext());
        askDialog.setAllTexts("",
                getString(R.string.ask_unlock),
                getString(R.string.global_cancel),
                getString(R.string.global_ok));
        askDialog.centerMessage();
        askDialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                askDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                askDialog.dismiss();
                VodFragment.this.startActivity(new Intent(VodFragment.this.getActivity(), UnlockedActivity.class));
            }
        });
        // The dialog cannot be cancelled, so the user must choose. Confirming opens
        // UnlockedActivity, and onResume then reloads if the lock was opened there.
        askDialog.setCancelable(false);
        askDialog.show();
    }
}
