/*
 * Callback for a chosen channel, with a flag telling whether the selection changed.
 */
package com.gartera.ui.listener;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * 当有节目被选中
 */
public interface OnChannelSelectedListener {

    void onChannelSelected(TvChannelBean tvChannelBean, boolean hasChanged);

}
