/*
 * Click callback with two overloads: one for an ad item, and one for a channel together with its
 * type.
 */
package com.gartera.ui.listener;

import android.view.View;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;

/**
 * 点击事件
 */
public interface OnItemClickListener {

    void onItemClick(View view, AdBean adBean);

    void onItemClick(View view, TvTypeBean typeBean, TvChannelBean tvChannelBean);

}
