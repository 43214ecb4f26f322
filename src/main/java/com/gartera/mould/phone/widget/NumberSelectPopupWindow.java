/*
 * Presents a NumberSelectView in a full-height, content-wide popup for choosing a channel. There
 * are two ways to choose: the view's action callback takes the view's current channel, and an item
 * click takes the channel stored in the clicked view's tag. Both post a NumberChooseEvent with the
 * channel id on the default EventBus and then dismiss. setCurrentChannel forwards the playing
 * channel to the view.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.gartera.bean.event.NumberChooseEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.config.LanguageManager;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;

import de.greenrobot.event.EventBus;

public class NumberSelectPopupWindow extends PopupWindow implements View.OnClickListener, OnActionListener {

    private Context context;

    private NumberSelectView numberSelectView;

    public NumberSelectPopupWindow(Context context, boolean isLockPage) {
        super(context);
        // The language setup runs before the view is built.
        LanguageManager.getInstance().initLanguage();
        this.context = context;
        numberSelectView = new NumberSelectView(this.context);
        numberSelectView.setNoControlListener(this);
        // Each item click ends in onClick, which casts the clicked view's tag to TvChannelBean;
        // any tag of another type throws ClassCastException there.
        numberSelectView.setOnItemClickListener(this);
        numberSelectView.setLock(isLockPage);

        this.setContentView(numberSelectView);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.anim_live_tv_channel_popup_window);
    }

    /**
     * The null check is on the view field; a null channel is passed on as is.
     */
    public void setCurrentChannel(TvChannelBean channelBean) {
        if (numberSelectView != null) {
            numberSelectView.setCurrentPlChannelBean(channelBean);
        }
    }

    @Override
    public void onAction() {
        // The popup dismisses even when the view has no current channel, in which case nothing is
        // posted.
        chooseChannel(numberSelectView.getCurrentChannel());
        dismiss();
    }

    @Override
    public void onClick(View v) {
        chooseChannel((TvChannelBean) v.getTag());
        dismiss();
    }


    /**
     * A null channel posts nothing, so closing without a selection sends no event.
     */
    private void chooseChannel(TvChannelBean channel) {
        if (channel != null) {
            EventBus.getDefault().post(new NumberChooseEvent(channel.getId()));
        }
    }
}
