/*
 * Hosts a SelectEpisodeView in a full-height, content-wide popup that uses the right-side
 * animation style. The popup registers itself as the view's OnActionListener, so any action the
 * view reports closes it. setEpisodes passes the list and the current episode straight to the
 * view.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.gartera.bean.response.bean.EpisodeInfo;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;

import java.util.List;

public class EpisodePopupWindow extends PopupWindow implements OnActionListener {

    private SelectEpisodeView selectEpisodeView;

    public EpisodePopupWindow(Context context) {
        super(context);
        selectEpisodeView = new SelectEpisodeView(context);
        setContentView(selectEpisodeView);
        // This is the only link back from the view, and it is what lets onAction dismiss the
        // popup.
        selectEpisodeView.setNoControlListener(this);
        setHeight(LayoutParams.MATCH_PARENT);
        setWidth(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.anim_right_popup_window);
    }

    /**
     * Both arguments go to the view unchanged; any check on an empty list or a null current
     * episode happens there.
     */
    public void setEpisodes(List<EpisodeInfo> list, EpisodeInfo currentEpisode) {
        selectEpisodeView.setEpisodeInfoList(list, currentEpisode);
    }

    @Override
    public void onAction() {
        dismiss();
    }
}
