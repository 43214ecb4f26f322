/*
 * Shows the contents of one TV type in a three-column grid, or an empty-content view when there is
 * nothing to show. The TvTypeBean travels as a serializable argument from newInstance to onCreate,
 * is handed to the adapter in onViewCreated, and its content list is pushed into the adapter from
 * onActivityCreated. That step runs after onViewCreated, so the recycler view, empty layout and
 * adapter used by loadContent are already bound.
 */
package com.gartera.mould.phone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.bean.response.bean.TvTypeContent;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.adapter.ChannelListAdapter;
import com.gartera.mould.phone.widget.EmptyContentLayout;

import java.util.List;

public class ChannelListFragment extends BaseFragment {

    private TvTypeBean tvTypeBean;
    private RecyclerView recyclerView;
    private EmptyContentLayout emptyContentLayout;
    private ChannelListAdapter adapter;

    public static ChannelListFragment newInstance(TvTypeBean bean) {
        ChannelListFragment fragment = new ChannelListFragment();

        Bundle argument = new Bundle();
        // The key must match the one read back in onCreate; keeping the bean in the arguments lets
        // a recreated fragment read it again.
        argument.putSerializable("tv_type_key", bean);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            // If no arguments were set, tvTypeBean stays null, and loadContent later shows the
            // empty view.
            tvTypeBean = (TvTypeBean) argument .getSerializable("tv_type_key");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.channel_recycler_view);
        emptyContentLayout = (EmptyContentLayout) view.findViewById(R.id.empty_content);
        adapter = new ChannelListAdapter(tvTypeBean);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadContent();
    }

    /**
     * The grid is shown only when the bean exists and its list has at least one entry; a null
     * bean, a null list or an empty list all lead to the empty view.
     */
    private void loadContent() {
        if (tvTypeBean != null) {
            List<TvTypeContent> tvTypeContentList = tvTypeBean.getTvTypeContentList();
            if (tvTypeContentList != null && tvTypeContentList.size() > 0) {
                adapter.setContents(tvTypeContentList);
                showContent();
            } else {
                showEmpty();
            }
        } else {
            showEmpty();
        }
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyContentLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyContentLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
