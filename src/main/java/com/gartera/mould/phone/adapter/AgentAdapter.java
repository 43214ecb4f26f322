/*
 * Pages a list of Fragments owned by the caller. The list reference is kept, so the caller changes
 * the list and then calls notifyDataSetChanged.
 */
package com.gartera.mould.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AgentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public AgentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list gives zero pages and null items.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
