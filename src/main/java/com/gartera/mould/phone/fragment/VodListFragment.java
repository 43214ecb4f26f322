/*
 * Pages the videos of one category into a three-column grid. newInstance stores the category id in
 * the arguments, and onCreate reads it back and picks the presenter flag: true for id -103, false
 * otherwise. While the -103 list is locked, it shows an unlock prompt and requests nothing.
 * requestVideos sends currentPage to VodVideoPresenter, and onVideosLoaded replaces the items when
 * the response is page 1 and appends them otherwise. a(h) moves to the next page while lastPage is
 * greater than currentPage, and a_(h) starts again from page 1.
 */
package com.gartera.mould.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.b.d;
import com.gartera.bean.response.VodVideoResponse;
import com.gartera.callback.VodVideoContract;
import com.gartera.config.SystemConfig;
import com.gartera.mould.phone.adapter.VideoListAdapter;
import com.gartera.mould.phone.widget.EmptyContentLayout;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.presenter.VodVideoPresenter;
import com.gartera.sdk.phone.R;
import com.gartera.sdk.phone.activity.UnlockedActivity;

public class VodListFragment extends BaseFragment implements d, VodVideoContract.VodVideoListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LoadErrorLayout errorLayout;
    private EmptyContentLayout emptyContentLayout;

    private VideoListAdapter adapter;

    private int categoryId;


    /**
     * Overwritten by each response, raised by one in a(h) and reset to 1 in a_(h).
     */
    private int currentPage = 1;
    /**
     * This stays 0 until the first response, so a(h) called before then never requests a page.
     */
    private int lastPage;

    private VodVideoPresenter presenter;

    public static VodListFragment newInstance(int categoryId) {
        VodListFragment fragment = new VodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate needs the arguments Bundle that newInstance writes, and reads the id under the
        // same key.
        categoryId = getArguments().getInt("category_id");
        if (-103 == categoryId) {
            // -103 is the child-lock category
            presenter = new VodVideoPresenter(this, true);
        } else {
            presenter = new VodVideoPresenter(this, false);
        }
        adapter = new VideoListAdapter();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.video_recycler_view);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        errorLayout = (LoadErrorLayout) view.findViewById(R.id.load_error);
        emptyContentLayout = (EmptyContentLayout) view.findViewById(R.id.empty_content);


        refreshLayout.a(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // No request is made in the locked case. The retry button opens UnlockedActivity in place
        // of reloading.
        if (-103 == categoryId && !SystemConfig.getInstance().isOpenLock()) {//儿童锁页面并且未解锁
            emptyContentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setInfo(getString(R.string.ask_unlock), getString(R.string.lock_unlock));
            errorLayout.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), UnlockedActivity.class));
                }
            });
        } else {
            showLoadingState();
            requestVideos();
        }
    }

    @Override
    public void onVideosLoaded(VodVideoResponse response, int count) {
        // Responses that arrive after the fragment has left its activity are ignored, so they
        // never touch detached views.
        if (!isAdded() || isDetached()) {
            return;
        }

        //正常加载了
        onLoading();

        refreshLayout.l();//完成刷新
        refreshLayout.m();//完成加载

        currentPage = response.getCurrentPage();
        lastPage = response.getLastPage();


        // The page number comes from the response, not the request: a response for page 1 replaces
        // the items and page 3 appends to them.
        if (currentPage == 1) {//刷新
            adapter.setItems(response.getVideoData());

        } else {//加载更多
            adapter.appendItems(response.getVideoData());
        }

        // The empty view is decided from the adapter's total after the merge, so an empty later
        // page still leaves the earlier items showing.
        if (adapter.getItemCount() > 0) {
            errorLayout.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.GONE);
        } else {//数据为空

            errorLayout.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onLoadError(String errorMsg) {
        if (!isAdded() || isDetached()) {
            return;
        }
        refreshLayout.l();//完成刷新
        refreshLayout.m();//完成加载
        onLoading();
        // The error view appears only when nothing is displayed. A failed page while items are
        // showing changes nothing visible, and currentPage keeps the value that was requested.
        if (adapter.getItemCount() < 1) {//如果没有数据
            emptyContentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setInfo(getString(R.string.please_click_retry), getString(R.string.global_retry));
            errorLayout.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorLayout.setVisibility(View.GONE);
                    showLoadingState();
                    // Retry requests the same currentPage again.
                    requestVideos();
                }
            });
        }
    }

    public void showLoadingState() {
        showLoading();
    }

    @Override
    public void onLoading() {
        hideLoading();
    }


    @Override
    public void a(h refreshLayout) {
        // Nothing is requested while the child-lock list is locked.
        if (-103 == categoryId && !SystemConfig.getInstance().isOpenLock()) { //儿童锁并且未解锁
            this.refreshLayout.l();//完成刷新
            this.refreshLayout.m();//完成加载
        } else if (lastPage > currentPage) {
            currentPage++;
            requestVideos();
        } else {
            this.refreshLayout.m();//完成加载
        }
    }

    @Override
    public void a_(h refreshLayout) {
        if (-103 == categoryId && !SystemConfig.getInstance().isOpenLock()) { //儿童锁并且未解锁
            this.refreshLayout.l();//完成刷新
            this.refreshLayout.m();//完成加载
        } else {
            // Resetting to page 1 makes onVideosLoaded replace the items instead of appending to
            // them.
            currentPage = 1;

            emptyContentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);

            requestVideos();
        }
    }

    private void requestVideos() {
        // For the child-lock category the presenter gets category 0, not -103, and the true flag
        // from onCreate sets this request apart.
        if (-103 == categoryId) {
            presenter.loadVideo(0, currentPage);
        } else {
            presenter.loadVideo(categoryId, currentPage);
        }
    }

}
