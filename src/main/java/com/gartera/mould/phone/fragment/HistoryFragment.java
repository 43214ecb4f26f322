/*
 * Shows history entries as a paged three-column grid, with an edit mode for deleting many entries
 * at once. HistoryPresenter serves requestHistory and answers through the HistoryCallback methods,
 * and onHistoryLoaded merges each page into the items list the adapter shows. EventBus events
 * drive selection: VideoItemSelectedEvent keeps selectedItems in step with each item's selected
 * flag, and TitleRightClickEvent toggles edit mode. The right menu opens a confirm dialog that
 * sends the selected ids to deleteHistory, and onItemsDeleted then removes them locally. The
 * fragment receives events only while setUserVisibleHint reports it visible.
 */
package com.gartera.mould.phone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.b.d;
import com.gartera.bean.event.TitleRightClickEvent;
import com.gartera.bean.event.TitleRightTextEvent;
import com.gartera.bean.event.VideoItemSelectedEvent;
import com.gartera.bean.response.CollectionHistoryResponse;
import com.gartera.bean.response.bean.CollectionHistoryBean;
import com.gartera.callback.HistoryContract;
import com.gartera.i.request.HistoryPresenter;
import com.gartera.mould.phone.dialog.BottomListDialog;
import com.gartera.mould.phone.adapter.HistoryAdapter;
import com.gartera.mould.phone.widget.EmptyContentLayout;
import com.gartera.mould.phone.widget.LoadErrorLayout;
import com.gartera.mould.phone.widget.LoadingLayout;
import com.gartera.mould.phone.widget.tvlayout.TvSmartRefreshLayout;
import com.gartera.sdk.phone.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史界面
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener, d, HistoryContract.HistoryCallback {

    private View leftMenu;
    private View rightMenu;
    private View bottomMenu;
    private TextView selectAllText;
    private ImageView selectAllImage;
    private RecyclerView recyclerView;
    private LoadErrorLayout loadErrorLayout;
    private EmptyContentLayout emptyContentLayout;
    private TvSmartRefreshLayout refreshLayout;
    private HistoryAdapter adapter;
    private HistoryPresenter presenter;
    /**
     * Holds every entry loaded so far across pages; a page-1 response clears it first.
     */
    private List<CollectionHistoryBean> items;
    /**
     * The items that are currently selected; its size is compared with items to decide the
     * select-all state and whether delete is enabled.
     */
    private List<CollectionHistoryBean> selectedItems;
    private String timeType;
    // 当前展示的页码
    private int currentPage = 1;
    // 最后一页的页码
    private int lastPage;

    public static HistoryFragment newInstance(String timeType) {
        HistoryFragment fragment = new HistoryFragment();

        Bundle argument = new Bundle();
        argument.putString("time_type", timeType);
        fragment.setArguments(argument);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance.
        timeType = getArguments().getString("time_type");

        presenter = new HistoryPresenter(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // showLoading has an effect here because onViewCreated assigned the inherited
        // loadingLayout.
        showLoading();
        presenter.requestHistory(currentPage);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The fragment gets title and selection events only while visible. Becoming hidden also
        // closes the bottom menu and selection mode, and the null checks cover calls that arrive
        // before onViewCreated.
        if (isVisibleToUser) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
            }

            if (adapter != null) {
                adapter.setSelectionMode(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = (TvSmartRefreshLayout) view.findViewById(R.id.history_smart_refresh_layout);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        loadErrorLayout = (LoadErrorLayout) view.findViewById(R.id.load_error);
        emptyContentLayout = (EmptyContentLayout) view.findViewById(R.id.empty_content);
        bottomMenu = view.findViewById(R.id.bottom_menu);
        leftMenu = view.findViewById(R.id.left_menu);
        rightMenu = view.findViewById(R.id.right_menu);
        selectAllText = (TextView) view.findViewById(R.id.selected_all_text_view);
        selectAllImage = (ImageView) view.findViewById(R.id.select_all_image_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.video_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.a(this);
        leftMenu.setOnClickListener(this);
        rightMenu.setOnClickListener(this);
        // Delete starts disabled and is enabled only while selectedItems is not empty.
        rightMenu.setEnabled(false);

        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        adapter = new HistoryAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    // 选中条目
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VideoItemSelectedEvent event) {
        // Reads the bean's selected flag and mirrors it into selectedItems; the contains checks
        // keep the list free of duplicates.
        CollectionHistoryBean videoSourceBean = event.getVideoSourceBean();
        if (videoSourceBean != null) {
            if (videoSourceBean.isSelected()) {
                if (!selectedItems.contains(videoSourceBean)) {
                    selectedItems.add(videoSourceBean);
                }
            } else {
                if (selectedItems.contains(videoSourceBean)) {
                    selectedItems.remove(videoSourceBean);
                }
            }

            // 如果全选所有 置为 取消全选  反之置为全选所有
            if (selectedItems.size() == items.size()) {
                selectAllText.setText(getString(R.string.unselect_all));
                selectAllImage.setImageResource(R.drawable.select_all);
            } else {
                selectAllText.setText(getString(R.string.select_all));
                selectAllImage.setImageResource(R.drawable.select_all_cancel);
            }

            // 设置删除是否可用
            if (selectedItems.size() > 0) {
                rightMenu.setEnabled(true);
            } else {
                rightMenu.setEnabled(false);
            }
        }
    }

    // 点击title的编辑
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(TitleRightClickEvent event) {

        // The bottom menu's visibility serves as the edit-mode flag. With no items, edit mode is
        // not entered and the title text is left as it is.
        if (bottomMenu.isShown()) {
            setEditMode(false);
            // 置为编辑
            event.getTitleView().setRightText(getString(R.string.edit));
        } else {
            if (items.size() < 1) {
                return;
            }
            setEditMode(true);
            // 置为取消
            event.getTitleView().setRightText(getString(R.string.global_cancel));
        }
    }

    /**
     * 设置编辑模式
     *
     * @param edit edit
     */
    private void setEditMode(boolean edit) {
        // Both branches refresh the whole adapter so that every cell redraws in the new mode.
        if (edit) {
            bottomMenu.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();
        } else {
            bottomMenu.setVisibility(View.GONE);
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        final BottomListDialog dialog = new BottomListDialog(getActivity());
        // The first entry states how many items will be deleted and confirms the deletion; the
        // second entry cancels.
        dialog.setItemTexts(getString(R.string.ask_delete, selectedItems.size() + ""), getString(R.string.global_cancel));
        dialog.setItemListener(new BottomListDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    dialog.dismiss();
                    // deleteSelected returns true only when at least one id was collected;
                    // otherwise the dialog closes and edit mode stays on.
                    if (deleteSelected()) {
                        EventBus.getDefault().post(new TitleRightTextEvent(getString(R.string.edit)));
                        setEditMode(false);
                    }

                } else if (position == 1) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 删除选中的items
     */
    private boolean deleteSelected() {
        // Collects the history id of each selected item for the presenter; the local items stay
        // until onItemsDeleted runs.
        int length = selectedItems.size();
        int[] ids = new int[length];
        for (int i = 0; i < length; i++) {
            ids[i] = selectedItems.get(i).getHistoryCollectionId();
        }

        presenter.deleteHistory(ids);
        return ids.length > 0;
    }

    /**
     * 显示加载失败
     */
    private void showErrorView() {
        emptyContentLayout.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        loadErrorLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error view, resets to page 1 and shows the loading layout before
                // requesting again.
                loadErrorLayout.setVisibility(View.GONE);
                currentPage = 1;
                showLoading();
                presenter.requestHistory(currentPage);
            }
        });
    }

    /**
     * 显示空数据
     */
    private void showEmptyView() {
        loadErrorLayout.setVisibility(View.GONE);
        emptyContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFlagChanged(boolean flag) {
        // The presenter's flag drives the inherited loading layout: true shows it and false hides
        // it.
        if (flag) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> ids) {
        // Treats the first value in ids as a string resource id and shows that text.
        Toast.makeText(getActivity(), getString(ids.get(0)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHistoryLoaded(CollectionHistoryResponse response) {
        List<CollectionHistoryBean> responseItems = response.getData();

        refreshLayout.m();
        refreshLayout.l();

        // Page numbers come from the response, and page 1 restarts both the list and the
        // selection, so reloading through a_ or retry clears any selection.
        currentPage = response.getCurrentPage();
        lastPage = response.getLastPage();

        if (currentPage == 1) {
            items.clear();
            selectedItems.clear();

            rightMenu.setEnabled(false);
        }

        // A null data list still counts as a page; the empty view then appears only if no items
        // remain from earlier pages.
        if (responseItems != null) {
            items.addAll(responseItems);
        }

        if (items.size() > 0) {
            adapter.notifyDataSetChanged();
            loadErrorLayout.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onLoading() {
        // Calls m() and l() on the refresh layout and shows the error view only when no items are
        // loaded, so entries already loaded stay on screen.
        refreshLayout.m();
        refreshLayout.l();
        if (items.size() < 1) {
            showErrorView();
        }
    }

    @Override
    public void onEmpty() {
        Toast.makeText(getContext(), getString(R.string.delete_history_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemsDeleted() {
        // Removes each selected item from items using the bean's equals, the same test the
        // contains checks rely on, then resets the selection and disables delete.
        if (selectedItems != null) {
            for (int i = 0, size = selectedItems.size(); i < size; i++) {
                items.remove(selectedItems.get(i));
            }

            selectedItems.clear();
            rightMenu.setEnabled(false);
            adapter.notifyDataSetChanged();

            if (items.size() < 1) {
                showEmptyView();
            }
        }

        if (items == null || items.size() < 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == leftMenu) {  // 全选

            // Toggles the selection: if not every item is selected it selects all, otherwise it
            // clears all. For example, 2 of 5 selected selects all 5, while 5 of 5 clears them.
            boolean isSelected = selectedItems.size() != items.size();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                items.get(i).setSelected(isSelected);
            }

            adapter.notifyDataSetChanged();

            if (isSelected) {
                selectedItems.clear();
                selectedItems.addAll(items);
            } else {
                selectedItems.clear();
            }

            if (selectedItems.size() > 0) {
                rightMenu.setEnabled(true);
            } else {
                rightMenu.setEnabled(false);
            }
        } else if (view == rightMenu) { // 删除
            showDeleteDialog();
        }
    }

    @Override
    public void a(h refreshLayout) {
        // Loads the next page while lastPage is beyond currentPage, for example page 3 when on
        // page 2 of 4. currentPage advances before the response arrives, and on the last page the
        // method only calls m() on the refresh layout.
        if (lastPage > currentPage) {
            currentPage++;
            presenter.requestHistory(currentPage);
        } else {
            this.refreshLayout.m();
        }
    }

    @Override
    public void a_(h refreshLayout) {
        // Starts again at page 1; onHistoryLoaded then clears items and the selection before
        // adding the new page.
        currentPage = 1;
        presenter.requestHistory(currentPage);
    }
}
