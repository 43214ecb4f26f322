/*
 * Vertical stack of tag filter rows: for each TagBean with at least one label it inflates a row
 * with the category name and a horizontal TvRecyclerView of those labels, with one-pixel divider
 * lines between entries. setTagBeanList stores the list and rebuilds every row. Each label adapter
 * receives the listener held when its row is built, so setOnTagItemClickListener must be called
 * before setTagBeanList to reach those rows.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.bean.response.TagResponse;
import com.gartera.mould.phone.adapter.FilterCategoryAdapter;
import com.gartera.mould.phone.adapter.FilterCategoryAdapter.OnCategorySelectedListener;
import com.gartera.sdk.phone.R;
import com.gartera.ui.widget.TvRecyclerView;
import com.zalnotix.tvlayout.TvLinearLayout;

import java.util.List;

/**
 * function：标签布局
 */

public class FilterView extends TvLinearLayout {

    private OnCategorySelectedListener tagClickListener;
    private List<TagResponse.TagBean> tagBeans;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTagBeanList(List<TagResponse.TagBean> tagBeanList) {
        this.tagBeans = tagBeanList;
        refreshTags();
    }

    private void refreshTags() {
        // Every call drops all earlier rows and dividers; a null list leaves the view empty.
        removeAllViews();
        if (tagBeans != null) {
            int size = tagBeans.size();
            for (int i = 0; i < size; i++) {
                TagResponse.TagBean tagBean = tagBeans.get(i);
                View v = createTagView(tagBean);
                if (v != null) {
                    addView(v);
                }

                // The divider is added for every tag except the last, even for a tag that produced
                // no row.
                if (i != size - 1) { //非最后一个tag则添加分割线
                    View separator = new View(getContext());
                    separator.setBackgroundResource(R.color.phone_c_35);
                    // -1 is MATCH_PARENT, so each divider spans the full width at a height of one
                    // pixel.
                    LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(-1, 1);
                    addView(separator, separatorParams);
                }
            }
        }
    }

    public void setOnTagItemClickListener(OnCategorySelectedListener listener) {
        tagClickListener = listener;
    }

    private View createTagView(TagResponse.TagBean tagBean) {
        if (tagBean != null) {
            List<TagResponse.TagBean.LabelsBean> labels = tagBean.getLabels();
            if (labels != null && labels.size() > 0) {
                // Inflated without attaching so the row gets this parent's layout params;
                // refreshTags adds it.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.tag_item_view, this, false);
                TextView categoryView = (TextView) v.findViewById(R.id.category);
                categoryView.setText(tagBean.getName());

                TvRecyclerView rv = (TvRecyclerView) v.findViewById(R.id.tag_recycler_view);
                LinearLayoutManager lm = new LinearLayoutManager(getContext());
                lm.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv.setLayoutManager(lm);

                // getChildCount() counts dividers as well as rows, so with three labelled tags the
                // rows receive 0, 2 and 4.
                FilterCategoryAdapter adapter = new FilterCategoryAdapter(getContext(), labels, getChildCount());
                adapter.setCategoryListener(tagClickListener);
                rv.setAdapter(adapter);

                return v;
            }
        }
        // A null bean or one with no labels yields no row, and refreshTags skips adding it.
        return null;
    }


}
