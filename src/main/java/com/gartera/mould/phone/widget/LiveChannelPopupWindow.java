/*
 * Shows a LiveLandSpaceChannelView in a full-height, content-wide popup and tracks whether it is
 * open in its own flag. Channel data reaches the view after a short delay. Dismissing, whether
 * from the view's action callback or directly, clears the view's selection and then resets the
 * flag.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;

import java.util.List;

public class LiveChannelPopupWindow extends PopupWindow implements OnActionListener {

    private LiveLandSpaceChannelView channelView;
    /**
     * Only showAtLocation sets this and only dismiss clears it, so other ways of showing the popup
     * leave it false.
     */
    private boolean shown = false;

    public LiveChannelPopupWindow(Context context, boolean isLockPage) {
        super(context);
        channelView = new LiveLandSpaceChannelView(context);
        channelView.setLockPage(isLockPage);
        channelView.setNoControlListener(this);
        setContentView(channelView);
        setHeight(LayoutParams.MATCH_PARENT);
        setWidth(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.anim_live_tv_channel_popup_window);
    }

    /**
     * The data is applied 200 ms later through the view's message queue, and the final parameters
     * are captured for the Runnable; if several calls come within that window, each one runs in
     * the order it was posted.
     */
    public void setChannelData(final List<TvTypeBean> typeBeans, final TvTypeBean currentTypeBean, final TvChannelBean currentChannelBean) {
        channelView.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelView.setChannelData(typeBeans, currentTypeBean, currentChannelBean);
            }
        }, 200);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        shown = true;
    }

    @Override
    public void onAction() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The selection is cleared before the window closes, so the next show starts with none;
        // the null check covers a dismiss while channelView is unset.
        if (channelView != null) {
            channelView.clearSelection();
        }
        super.dismiss();
        shown = false;
    }

    public boolean isPanelShowing() {
        return shown;
    }
}
