/*
 * Builds one FilterFragment page per VodCategoryBean on demand, using the fixed typeId and that
 * category's id. Each page is titled with the category name.
 */
package com.gartera.mould.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gartera.bean.response.bean.VodCategoryBean;
import com.gartera.mould.phone.fragment.FilterFragment;

import java.util.List;

public class FilterPageAdapter extends FragmentStatePagerAdapter {
    private List<VodCategoryBean> categories;
    private int typeId;

    /**
     * The list is kept by reference and must be non-null, because getCount reads its size.
     */
    public FilterPageAdapter(FragmentManager fm, List<VodCategoryBean> categories, int typeId) {
        super(fm);
        this.categories = categories;
        this.typeId = typeId;
    }

    @Override
    public Fragment getItem(int position) {
        return FilterFragment.newInstance(typeId, categories.get(position).getId());
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
