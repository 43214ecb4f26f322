/*
 * Lists the videos of one category in a paged three-column grid that the user narrows with tag
 * filters. onActivityCreated asks the VodListPresenter for the tag groups of tagCategoryId and for
 * page 1 of videos. onTagsLoaded puts an "all" label at the front of each group before handing the
 * groups to the FilterView, and onCategorySelected rebuilds the comma-separated tagIds from the
 * selected labels and may reload. onVideosLoaded keeps the page numbers from the response and
 * replaces or appends adapter items, while a and a_ fetch the next page or start again at page 1.
 */
package com.gartera.mould.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.b.d;
import com.gartera.bean.event.TitleRightMenuClickEvent;
import com.gartera.bean.response.TagResponse;
import com.gartera.bean.response.VodVideoResponse;
import com.gartera.bean.response.bean.VideoSourceBean;
import com.gartera.callback.TagVideoCallback;
import com.gartera.mould.phone.adapter.FilterCategoryAdapter;
import com.gartera.mould.phone.adapter.VideoListAdapter;
import com.gartera.mould.phone.widget.EmptyContentLayout;
import com.gartera.mould.phone.widget.FilterView;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.presenter.VodListPresenter;
import com.gartera.sdk.phone.PhoneVodSearchActivity;
import com.gartera.sdk.phone.R;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseFragment implements d, TagVideoCallback, FilterCategoryAdapter.OnCategorySelectedListener {

    private int categoryId;
    private int tagCategoryId;
    /**
     * Starts at 1, is reset to 1 by every non-append load and is overwritten by the page the
     * server reports.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until the first response arrives, so a() requests no further pages before then.
     */
    private int lastPage;
    /**
     * Comma-separated ids of the selected labels, for example "3,7"; null or empty means no tag
     * filter and also turns off the stale-response check in onVideosLoaded.
     */
    private String tagIds;
    private VideoListAdapter videoAdapter;
    private List<TagResponse.TagBean> tagBeans;
    private RecyclerView recyclerView;
    private FilterView filterView;
    private VodListPresenter presenter;
    /**
     * This loading view is shown and hidden only through setLoadingVisible, never through the
     * inherited loadingLayout.
     */
    private LoadingLayout loadingLayout2;
    private SmartRefreshLayout refreshLayout;
    private LoadErrorLayout loadErrorLayout;
    private EmptyContentLayout emptyContentLayout;

    public static FilterFragment newInstance(int tagCategoryId, int categoryId) {
        FilterFragment fragment = new FilterFragment();
        Bundle argument = new Bundle();
        argument.putInt("tag_category_id", tagCategoryId);
        argument.putInt("category_id", categoryId);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance.
        categoryId = getArguments().getInt("category_id", 0);
        tagCategoryId = getArguments().getInt("tag_category_id", 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        filterView = (FilterView) view.findViewById(R.id.filter_view);
        loadingLayout2 = (LoadingLayout) view.findViewById(R.id.loading_layout);
        loadErrorLayout = (LoadErrorLayout) view.findViewById(R.id.load_error);
        emptyContentLayout = (EmptyContentLayout) view.findViewById(R.id.empty_content);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.video_recycler_view);
        refreshLayout.a(this);
        filterView.setOnTagItemClickListener(this);
        videoAdapter = new VideoListAdapter();
        // Filled by onTagsLoaded and scanned by onCategorySelected to rebuild tagIds; it is the
        // list passed to the FilterView.
        tagBeans = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(videoAdapter);
        // onActivityCreated uses this presenter right away; that works because onViewCreated runs
        // before it.
        presenter = new VodListPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadVideos(false, true) also resets currentPage to 1 and clears the adapter before
        // asking for page 1.
        setLoadingVisible(true);
        presenter.loadTags(tagCategoryId);
        loadVideos(false, true);
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onTagsLoaded(TagResponse response) {
        // The IllegalStateException catch covers getString, which throws when the fragment is no
        // longer attached.
        try {

            if (response == null || response.getList() == null) {
                return;
            }
            // Groups are appended to the existing list rather than replacing it.
            tagBeans.addAll(response.getList());
            int size = tagBeans.size();
            for (int i = 0; i < size; i++) {
                List<TagResponse.TagBean.LabelsBean> labels = tagBeans.get(i).getLabels();
                if (labels != null && labels.size() > 0) {
                    // Each non-empty group gets a pre-selected "all" label with id -1 at index 0;
                    // onCategorySelected skips id -1, so this label adds no id to the filter.
                    // Groups with no labels get no such entry.
                    TagResponse.TagBean.LabelsBean defaultLabel = new TagResponse.TagBean.LabelsBean();
                    defaultLabel.setId(-1);
                    defaultLabel.setSelected(true);
                    defaultLabel.setName(getString(R.string.global_all));
                    tagBeans.get(i).getLabels().add(0, defaultLabel);
                }
            }
            filterView.setTagBeanList(tagBeans);
        } catch (IllegalStateException ignore) {
        }
    }

    @Override
    public void onVideosLoaded(VodVideoResponse response, String tagId) {
        // Drops a response whose tag filter differs from the current tagIds, for example a reply
        // for "3" that arrives after the user changed the filter to "3,7".
        if (!TextUtils.isEmpty(tagIds) && !tagIds.equals(tagId)) {
            return;
        }
        // The paging state follows the page numbers in the response, not the page that was
        // requested.
        currentPage = response.getCurrentPage();
        lastPage = response.getLastPage();
        //隐藏加载动画
        setLoadingVisible(false);
        List<VideoSourceBean> listBeans = response.getVideoData();
        if (listBeans != null && listBeans.size() > 0) {
            showVideos(listBeans, currentPage);
        }
        // The empty view appears only when the adapter still holds nothing after this response, so
        // an empty later page keeps the items already shown.
        if (videoAdapter.getItemCount() < 1) {
            showEmpty();
        }
    }

    @Override
    public void onTagSelected(int categoryId) {
        //隐藏加载动画
        setLoadingVisible(false);
        // Ends the loading state and, if the grid is still empty, shows the error view with its
        // retry button.
        if (videoAdapter.getItemCount() < 1) {
            showError();
        }
    }

    private void showVideos(List<VideoSourceBean> videoBeans, int currentPage) {
        loadErrorLayout.setVisibility(View.GONE);
        emptyContentLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.l();
        refreshLayout.m();
        // Page 1 replaces the adapter contents, so a reload drops the old items; any later page is
        // appended.
        if (currentPage == 1) {
            videoAdapter.setItems(videoBeans);
        } else {
            videoAdapter.appendItems(videoBeans);
        }
    }

    /**
     * 显示无数据提示
     */
    public void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.GONE);
        emptyContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载失败的提示
     */
    public void showError() {
        refreshLayout.setVisibility(View.GONE);
        emptyContentLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        // The retry listener is set again on each call; retrying reloads page 1 with the loading
        // view shown.
        loadErrorLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos(false, true);
            }
        });
    }

    /**
     * 设置加载的layout是否显示
     *
     * @param visible visible
     */
    private void setLoadingVisible(boolean visible) {
        // Showing the loading view hides the refresh, error and empty views; hiding it makes none
        // of them visible again, which is left to showVideos, showEmpty or showError.
        if (visible) {
            refreshLayout.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.GONE);
            loadingLayout2.showLoading("");
        } else {
            loadingLayout2.hideLoading();
            refreshLayout.l();
            refreshLayout.m();
        }
    }

    /**
     * 加载数据
     *
     * @param isAppend        isAppend
     * @param showLoadingView showLoadingView
     */
    private void loadVideos(boolean isAppend, boolean showLoadingView) {
        // A non-append load resets to page 1 and clears the adapter before the request, so the old
        // grid is gone even if no response comes back; an append only advances currentPage.
        if (!isAppend) {
            if (showLoadingView) {
                setLoadingVisible(true);
            }
            currentPage = 1;
            videoAdapter.clearItems();
        } else {
            currentPage++;
        }
        //按筛选条件请求视频列表
        presenter.loadVodList(categoryId, tagIds, currentPage, -257);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onEvent(TitleRightMenuClickEvent event) {
        startActivity(new Intent(getActivity(), PhoneVodSearchActivity.class));
    }

    /**
     * Asks for the next page only while the server reports more. For example, currentPage 2 with
     * lastPage 5 loads page 3, but at page 5 it only calls m() on the refresh layout.
     */
    @Override
    public void a(h refreshLayout) {
        if (lastPage > currentPage) {
            loadVideos(true, false);
        } else {
            this.refreshLayout.m();
        }
    }

    /**
     * Reloads page 1 without the loading view and keeps the current tagIds filter.
     */
    @Override
    public void a_(h refreshLayout) {
        loadVideos(false, false);
    }

    /**
     * Rebuilds tagIds from scratch over every group and skips the "all" labels, so selected ids 3
     * in one group and 7 in another give "3,7". The grid reloads only when isSingle is true;
     * otherwise only tagIds changes, and the next load uses it.
     */
    @Override
    public void onCategorySelected(TagResponse.TagBean.LabelsBean item, int parentPosition, boolean isSingle) {
        //清除当前的id
        tagIds = "";
        int size = tagBeans.size();
        for (int i = 0; i < size; i++) {
            List<TagResponse.TagBean.LabelsBean> labels = tagBeans.get(i).getLabels();
            if (labels != null) {
                for (int j = 0, labelsSize = labels.size(); j < labelsSize; j++) {
                    TagResponse.TagBean.LabelsBean labelsBean = labels.get(j);
                    if (labelsBean.isSelected() && labelsBean.getId() != -1) {
                        //判断是否是空串，获取id
                        if (TextUtils.isEmpty(tagIds)) {
                            tagIds += labels.get(j).getId();
                        } else {
                            tagIds += ",";
                            tagIds += labels.get(j).getId();
                        }
                    }
                }
            }
        }
        if (isSingle) {
            loadVideos(false, true);
        }
    }
}
