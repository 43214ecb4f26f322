/*
 * Runs a paged video search screen: a submitted keyword goes through requestSearch to a
 * SearchPresenter, whose callbacks return to onResultsLoaded or onError and decide which of the
 * loading, list, error or empty views is visible. currentPage and lastPage are shared by both
 * sides: requestSearch resets or advances currentPage before asking, and each response overwrites
 * both, which then decide whether the list is replaced or appended and whether another page may be
 * fetched.
 */
package com.gartera.sdk.phone;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.b.d;
import com.gartera.bean.response.SearchResultResponse;
import com.gartera.bean.response.bean.VideoSourceBean;
import com.gartera.callback.SearchCallback;
import com.gartera.presenter.SearchPresenter;
import com.gartera.mould.phone.adapter.VideoListAdapter;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.widget.EmptyContentLayout;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.ui.view.ImageProgress;

import java.util.List;

public class PhoneVodSearchActivity extends BaseSearchActivity implements d, SearchCallback {
    private SmartRefreshLayout refreshLayout;
    private View loadingView;
    private ImageProgress progressView;
    private RecyclerView recyclerView;

    private LoadErrorLayout errorLayout;
    private EmptyContentLayout emptyLayout;

    /**
     * Reset to 1 for every new or refreshed search; a load-more request raises it before the call,
     * so the presenter is asked for the next page.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until the first response, so the check in a() fails for any currentPage of 1 or
     * more.
     */
    private int lastPage;

    /**
     * Last submitted keyword; onSearch compares against it, and the paging callbacks reuse it.
     */
    private String keyword;
    private VideoListAdapter adapter;
    private SearchPresenter presenter;

    @Override
    protected void initViews() {
        StatusBarUtil.setColor(this, R.color.phone_c_31);
        setContentView(R.layout.activity_video_search);

        refreshLayout = findViewById(R.id.search_content);
        loadingView = findViewById(R.id.search_loading);
        progressView = findViewById(R.id.search_progress);
        recyclerView = findViewById(R.id.search_recycler_view);
        errorLayout = findViewById(R.id.search_error);
        emptyLayout = findViewById(R.id.search_empty);

        refreshLayout.a(this);
        setKeyboardVisible(true);

        adapter = new VideoListAdapter();
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void applyLanguage() {
        // The presenter exists only after this runs, and requestSearch dereferences it, so a
        // search before applyLanguage would hit a null reference.
        presenter = new SearchPresenter(this);
    }

    @Override
    protected void onSearch(String text) {
        setKeyboardVisible(false);
        // equals needs a non-null text; resubmitting the same keyword does nothing, so only a
        // changed keyword starts a page-1 search with the loading overlay.
        if (!text.equals(this.keyword)) {
            this.keyword = text;
            requestSearch(false, true, keyword);
        }
    }

    private void requestSearch(boolean isLoadMore, boolean needLoading, String keyword) {
        // An empty keyword sends no request: a toast is shown and l and m are called on the
        // refresh layout, the same pair showLoading(false) calls after a request.
        if (!TextUtils.isEmpty(keyword)) {
            if (!isLoadMore) {
                currentPage = 1;
                if (needLoading) {
                    showLoading(true);
                }
            } else {
                // Advanced before the call, so with currentPage 1 and lastPage 3 page 2 is
                // requested; the response then overwrites currentPage with the page it reports.
                currentPage += 1;
            }

            presenter.search(keyword, currentPage, isLoadMore);
        } else {
            // 输入为空
            Toast.makeText(this, R.string.search_input_text_can_not_null, Toast.LENGTH_SHORT).show();
            refreshLayout.l();
            refreshLayout.m();
        }
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onError(int code) {
        // The code is unused; every failure shows the same error view.
        showLoading(false);
        showErrorState();
    }

    @Override
    public void onResultsLoaded(SearchResultResponse response) {
        // 显示结果
        showLoading(false);
        // Taken from the response, so showResults chooses replace or append by the page the server
        // says it returned.
        currentPage = response.getCurrentPage();
        lastPage = response.getLastPage();
        showResults(response.getVideoList(), currentPage);

        // Checked after the items are set or appended, so the empty view shows only when the whole
        // list is empty, such as a first page with no videos.
        if (adapter.getItemCount() < 1) {
            showEmptyState();
        }
    }

    @Override
    public void a(h refreshLayout) {
        // With lastPage 3 and currentPage 3 nothing is requested and only m is called; with
        // currentPage 2, page 3 is fetched without the loading overlay.
        if (lastPage > currentPage) {
            // 有更多数据
            requestSearch(true, false, keyword);
        } else {
            // 没有更多数据了
            this.refreshLayout.m();
        }
    }

    @Override
    public void a_(h refreshLayout) {
        // Restarts at page 1 for the current keyword without the full-screen loading view; the
        // result replaces the list.
        requestSearch(false, false, keyword);
    }

    private void showErrorState() {
        refreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        refreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showResults(List<VideoSourceBean> results, int page) {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (page == 1) {
            adapter.setItems(results);
        } else {
            // 加载更多
            adapter.appendItems(results);
        }
    }

    /**
     * Showing hides every other state view and starts the animation; hiding stops it, calls l and
     * m, and leaves the other views for the caller to set.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            progressView.start();
        } else {
            progressView.stop();
            loadingView.setVisibility(View.GONE);
            refreshLayout.l();
            refreshLayout.m();
        }
    }
}
