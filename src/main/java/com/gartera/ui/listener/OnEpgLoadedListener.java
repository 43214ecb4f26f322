/*
 * Callback delivering loaded EPG programs together with an EPG id and an index.
 */
package com.gartera.ui.listener;

import com.gartera.bean.response.bean.EpgPrograms;

public interface OnEpgLoadedListener {

    void onEpgLoaded(int epgId, int index, EpgPrograms epgPrograms);

}
