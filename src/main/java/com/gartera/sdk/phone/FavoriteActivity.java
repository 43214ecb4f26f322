/*
 * Favorites screen. It loads a paged grid of favorite videos through FavoritePresenter and renders
 * the results in its callbacks; the refresh layout's two callbacks reload page 1 or request the
 * next page. A title-bar event toggles an edit mode in which items are picked via
 * VideoItemSelectedEvent, select-all flips the whole list, and a confirmation dialog sends the
 * selected video ids for deletion. dataList is the same list the adapter shows, and selectedList
 * entries are matched against it by equals, so both lists are changed in place rather than
 * replaced.
 */
package com.gartera.sdk.phone;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.b.d;
import com.gartera.bean.event.TitleRightClickEvent;
import com.gartera.bean.event.VideoItemSelectedEvent;
import com.gartera.bean.response.CollectionHistoryResponse;
import com.gartera.bean.response.bean.CollectionHistoryBean;
import com.gartera.callback.CollectionContract;
import com.gartera.mould.phone.adapter.HistoryAdapter;
import com.gartera.mould.phone.dialog.BottomListDialog;
import com.gartera.mould.phone.widget.EmptyContentLayout;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.mould.phone.widget.tvlayout.TvSmartRefreshLayout;
import com.gartera.i.request.FavoritePresenter;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseSdkPhoneActivity implements View.OnClickListener,
        d, CollectionContract.CollectionCallback {

    protected LoadingLayout loadingLayout;
    private RecyclerView videoRecyclerView;
    private TitleView titleView;
    private LoadErrorLayout loadErrorLayout;
    private EmptyContentLayout emptyContentLayout;
    private HistoryAdapter adapter;
    private TvSmartRefreshLayout smartRefreshLayout;
    private View leftMenu;
    private View rightBottomMenu;
    private View bottomMenu;
    private TextView selectAllTextView;
    private ImageView selectAllImageView;

    private FavoritePresenter favoriteController;

    private List<CollectionHistoryBean> selectedList;
    private List<CollectionHistoryBean> dataList;
    /**
     * Page numbers start at 1. lastPage stays 0 until the first response, so load-more requests
     * nothing before then.
     */
    private int currentPage = 1;
    private int lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        titleView = (TitleView) findViewById(R.id.title_view);
        bottomMenu = findViewById(R.id.bottom_menu);
        leftMenu = findViewById(R.id.left_menu);
        rightBottomMenu = findViewById(R.id.right_bottom_menu);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        smartRefreshLayout = (TvSmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        selectAllTextView = (TextView) findViewById(R.id.selected_all_text_view);
        selectAllImageView = (ImageView) findViewById(R.id.select_all_image_view);
        loadErrorLayout = (LoadErrorLayout) findViewById(R.id.load_error);
        emptyContentLayout = (EmptyContentLayout) findViewById(R.id.empty_content);
        videoRecyclerView = (RecyclerView) findViewById(R.id.video_recycler_view);

        titleView.setTitle(getString(R.string.global_collection));
        titleView.setBackIcon(R.drawable.back_black);
        titleView.setRightText(getString(R.string.edit));
        smartRefreshLayout.a(this);

        leftMenu.setOnClickListener(this);
        rightBottomMenu.setOnClickListener(this);
        rightBottomMenu.setEnabled(false);

        // The adapter is given this list object itself, so later changes must go through clear,
        // addAll or remove on it, not through assigning a new list.
        dataList = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        selectedList = new ArrayList<>();
        adapter = new HistoryAdapter(dataList);
        videoRecyclerView.setAdapter(adapter);

        favoriteController = new FavoritePresenter(this);
        //请求收藏列表
        onFlagChanged(true);
        favoriteController.requestFavorites(currentPage);
    }

    @Override
    public void onClick(View view) {
        if (view == leftMenu) {
            //全选
            boolean flag = selectedList.size() != dataList.size();
            for (int i = 0; i < dataList.size(); i++) {
                CollectionHistoryBean collectionHistoryBean = dataList.get(i);
                collectionHistoryBean.setSelected(flag);
            }
            adapter.notifyDataSetChanged();
            if (flag) {
                selectedList.clear();
                selectedList.addAll(dataList);
            } else {
                selectedList.clear();
            }
            // The delete button is enabled only while something is selected.
            if (selectedList.size() > 0) {
                rightBottomMenu.setEnabled(true);
            } else {
                rightBottomMenu.setEnabled(false);
            }
        } else if (view == rightBottomMenu) {
            //删除
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        final BottomListDialog dialog = new BottomListDialog(this);
        // Item 0 is the confirmation showing the selected count; item 1 cancels.
        dialog.setItemTexts(getString(R.string.ask_delete, selectedList.size() + ""), getString(R.string.global_cancel));
        dialog.setItemListener(new BottomListDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    dialog.dismiss();
                    // Edit mode ends as soon as the request is sent, before the deletion result
                    // arrives; with nothing selected it stays on.
                    if (deleteSelected()) {
                        //退出编辑模式
                        setEditMode(false);
                    }
                } else if (index == 1) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private boolean deleteSelected() {
        int size = selectedList.size();
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            CollectionHistoryBean bean = selectedList.get(i);
            ids[i] = bean.getVideoId();
        }
        //执行删除操作
        favoriteController.deleteFavorites(ids);
        // True only if at least one id was sent.
        return ids.length > 0;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(TitleRightClickEvent event) {
        // The bottom menu's visibility serves as the edit-mode flag.
        if (bottomMenu.isShown()) {
            //退出编辑模式
            setEditMode(false);
        } else {
            // Edit mode cannot be entered on an empty list.
            if (dataList.size() < 1) {
                return;
            }
            //进入编辑模式
            setEditMode(true);
        }
    }

    /**
     * 设置编辑模式，true为编辑，false为取消
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            bottomMenu.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(true);
            titleView.setRightText(getString(R.string.global_cancel));
        } else {
            bottomMenu.setVisibility(View.GONE);
            adapter.setSelectionMode(false);
            titleView.setRightText(getString(R.string.edit));
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VideoItemSelectedEvent event) {
        CollectionHistoryBean videoSourceBean = event.getVideoSourceBean();
        if (videoSourceBean != null) {
            if (videoSourceBean.isSelected()) {
                // contains and remove compare with equals, so a repeated event does not add an
                // item twice.
                if (!selectedList.contains(videoSourceBean)) {
                    selectedList.add(videoSourceBean);
                }
            } else {
                if (selectedList.contains(videoSourceBean)) {
                    selectedList.remove(videoSourceBean);
                }
            }

            // Example: with 3 items and all 3 selected, the label switches to unselect-all;
            // deselecting one switches it back.
            if (selectedList.size() == dataList.size()) {
                selectAllTextView.setText(getString(R.string.unselect_all));
                selectAllImageView.setImageResource(R.drawable.select_all);
            } else {
                selectAllTextView.setText(getString(R.string.select_all));
                selectAllImageView.setImageResource(R.drawable.select_all_cancel);
            }

            // The delete button follows the selection count, as in the select-all path.
            if (selectedList.size() > 0) {
                rightBottomMenu.setEnabled(true);
            } else {
                rightBottomMenu.setEnabled(false);
            }

        }
    }

    @Override
    public void onFlagChanged(boolean flag) {
        if (flag) {
            if (loadingLayout != null) {
                loadingLayout.showLoading("");
            }
        } else {
            if (loadingLayout != null) {
                loadingLayout.hideLoading();
            }
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> list) {
        // The first list element is used as a string resource id, so the list must not be empty.
        Toast.makeText(this, getString(list.get(0)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHistoryLoaded(CollectionHistoryResponse response) {
        if (response == null) {
            showEmptyView();
        } else {
            // This local list shadows the field; the field, written as this.dataList, is the one
            // the adapter displays.
            List<CollectionHistoryBean> dataList = response.getData();
            smartRefreshLayout.m();
            smartRefreshLayout.l();
            // The page numbers come from the response, so the load-more check uses what the server
            // reported.
            currentPage = response.getCurrentPage();
            lastPage = response.getLastPage();
            // Page 1 replaces the contents and drops any selection; later pages append.
            if (currentPage == 1) {
                selectedList.clear();
                this.dataList.clear();
                rightBottomMenu.setEnabled(false);
            }
            if (dataList != null) {
                this.dataList.addAll(dataList);
            }

            if (this.dataList.size() > 0) {
                adapter.notifyDataSetChanged();
                loadErrorLayout.setVisibility(View.GONE);
                emptyContentLayout.setVisibility(View.GONE);
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void onLoading() {
        smartRefreshLayout.m();
        smartRefreshLayout.l();
        // The error view appears only when nothing has been loaded; items already loaded stay
        // visible.
        if (this.dataList.size() < 1) {
            showErrorView();
        }
    }

    @Override
    public void onEmpty() {
        //删除失败
        Toast.makeText(this, getString(R.string.delete_favorite_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemsDeleted() {
        // Removes each selected bean from dataList by equals, then clears the selection and
        // disables the delete button.
        if (selectedList != null && selectedList.size() > 0) {
            int size = selectedList.size();
            for (int i = 0; i < size; i++) {
                CollectionHistoryBean collectionHistoryBean = selectedList.get(i);
                dataList.remove(collectionHistoryBean);
            }
            selectedList.clear();
            rightBottomMenu.setEnabled(false);
            adapter.notifyDataSetChanged();
            if (dataList.size() < 1) {
                showEmptyView();
            }
        }

        // Refreshes the adapter again whenever the list ends up empty, even if nothing was
        // selected.
        if (dataList == null || dataList.size() < 1) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showErrorView() {
        emptyContentLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        loadErrorLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadErrorLayout.setVisibility(View.GONE);
                // Retry restarts from page 1, so onHistoryLoaded clears the list before adding.
                currentPage = 1;
                favoriteController.requestFavorites(currentPage);
            }
        });
    }

    private void showEmptyView() {
        loadErrorLayout.setVisibility(View.GONE);
        emptyContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(h refreshLayout) {
        // Example: currentPage 2 with lastPage 3 requests page 3; at currentPage 3 nothing is
        // requested.
        if (lastPage > currentPage) {
            currentPage++;
            favoriteController.requestFavorites(currentPage);
        } else {
            //更多数据不存在
            smartRefreshLayout.m();
        }
    }

    @Override
    public void a_(h refreshLayout) {
        // Always restarts at page 1, which makes onHistoryLoaded clear both lists.
        currentPage = 1;
        favoriteController.requestFavorites(currentPage);
    }
}
