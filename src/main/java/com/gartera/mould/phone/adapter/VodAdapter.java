/*
 * Builds one VodListFragment page per VodCategoryBean on demand from the category id, and uses the
 * category name as the page title.
 */
package com.gartera.mould.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gartera.bean.response.bean.VodCategoryBean;
import com.gartera.mould.phone.fragment.VodListFragment;

import java.util.List;

public class VodAdapter extends FragmentStatePagerAdapter {
    private List<VodCategoryBean> categories;

    /**
     * The list is kept by reference and must be non-null. getCount and getPageTitle read it live,
     * so changes appear after notifyDataSetChanged.
     */
    public VodAdapter(FragmentManager fm, List<VodCategoryBean> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        return VodListFragment.newInstance(categories.get(position).getId());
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
