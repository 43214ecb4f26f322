/*
 * Wraps an EpgView in a full-width, focusable popup whose height is what is left of the screen
 * after the scaled video area, so it sits below the player. The popup is both the view's close
 * listener and an OnActionListener, and either callback dismisses it. Callers build it with an
 * Activity, pass the channel through setChannel2, and then show it.
 */
package com.gartera.mould.phone.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;
import com.zalnotix.tvlayout.ScreenAdapter;

public class EpgPopupWindow extends PopupWindow implements EpgView.CloseListener, OnActionListener {

    private EpgView epgView;

    public EpgPopupWindow(Activity activity) {
        super(activity);
        epgView = new EpgView(activity);
        epgView.setCloseListener(this);
        setContentView(epgView);
        setWidth(LayoutParams.MATCH_PARENT);
        // The video area's pixel height is the dimension resource times ScreenAdapter.scaleY,
        // rounded down; for example, 540 × 1.25 gives 675.
        int height = (int) Math.floor(
                ScreenAdapter.scaleY * activity.getResources().getDimension(R.dimen.video_content_height));
        // The popup gets the screen height minus that video height minus the status-bar value,
        // plus two pixels; for example, 1920 − 675 − 0 + 2 gives 1247.
        setHeight(ScreenAdapter.screenHeight - height - getStatusBarHeight(activity) + 2);
        setFocusable(true);
        // A fully transparent drawable, so only the content view's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.anim_live_bottom_popup_window);
    }

    /**
     * This only forwards the channel to the content view, which does any loading itself.
     */
    public void setChannel2(TvChannelBean channel) {
        epgView.setChannel(channel);
    }

    @Override
    public void onAction() {
        dismiss();
    }

    @Override
    public void onClose() {
        dismiss();
    }

    private int getStatusBarHeight(Activity activity) {
        return 0;
    }
}
