/*
 * Pager of HistoryFragment pages titled from string resources. Each page's fragment is created
 * with the same text as its title.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gartera.mould.phone.fragment.HistoryFragment;
import com.gartera.sdk.phone.R;

public class HistoryViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    public HistoryViewPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context=context;
    }

    @Override
    public Fragment getItem(int position) {
        return HistoryFragment.newInstance((String) getPageTitle(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 and 1 have their own titles; any other position gets other_week.
        switch (position){
            case 0:
                return context.getString(R.string.this_week);
            case 1:
                return context.getString(R.string.last_week);
            default:
                return context.getString(R.string.other_week);
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at one, so the pager only asks for position 0.
        return 1;
    }
}
