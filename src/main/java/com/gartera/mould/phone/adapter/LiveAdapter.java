/*
 * Builds one ChannelListFragment page per TvTypeBean on demand from the bean, and uses the bean's
 * name as the page title.
 */
package com.gartera.mould.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.mould.phone.fragment.ChannelListFragment;

import java.util.List;

public class LiveAdapter extends FragmentStatePagerAdapter {
    private List<TvTypeBean> tvTypes;

    /**
     * The list is kept by reference and must be non-null, because getCount reads its size.
     */
    public LiveAdapter(FragmentManager fm, List<TvTypeBean> tvTypes) {
        super(fm);
        this.tvTypes = tvTypes;
    }

    @Override
    public Fragment getItem(int position) {
        return ChannelListFragment.newInstance(tvTypes.get(position));
    }

    @Override
    public int getCount() {
        return tvTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tvTypes.get(position).getName();
    }
}
