/*
 * A title bar inflated from title_view with a back icon, a title, a right text button and a right
 * menu icon. Setters change text, colour, icon and size in place. Taps on the back icon or the
 * title call onBackPressed on the hosting Activity. Taps on the right text or the right menu are
 * posted to the default EventBus as separate event types, each carrying this view, so subscribers
 * can tell which title bar was tapped.
 */
package com.gartera.mould.phone.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartera.bean.event.TitleRightClickEvent;
import com.gartera.bean.event.TitleRightMenuClickEvent;
import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.EventBus;

public class TitleView extends TvFrameLayout implements View.OnClickListener {

    private ImageView backView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightMenuView;


    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view. The four ids looked up below must exist in it,
        // because each result is used at once without a null check.
        inflate(context, R.layout.title_view, this);
        backView = (ImageView) findViewById(R.id.title_view_back);
        titleView = (TextView) findViewById(R.id.title_view_title);
        rightTextView = (TextView) findViewById(R.id.title_view_right);
        rightMenuView = (ImageView) findViewById(R.id.title_view_right_menu);
        backView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        rightMenuView.setOnClickListener(this);
        // The title gets the same listener as the back icon, so tapping it also navigates back.
        titleView.setOnClickListener(this);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title, int color) {
        titleView.setTextColor(color);
        titleView.setText(title);
    }

    /**
     * Width, height, margin and padding are taken as raw pixels, with no scaling. The cast
     * requires the menu icon's parent in the layout to be a RelativeLayout. The same padding goes
     * on all four sides, and setLayoutParams is what makes the changed size and margin take
     * effect.
     */
    public void setRightMenu(int drawable, int width, int height, int padding, int paddingRight) {
        rightMenuView.setVisibility(VISIBLE);
        rightMenuView.setImageResource(drawable);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightMenuView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.rightMargin = paddingRight;

        rightMenuView.setPadding(padding, padding, padding, padding);
        rightMenuView.setLayoutParams(layoutParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackIcon(int resId) {
        backView.setImageResource(resId);
    }

    /**
     * Null or empty text makes the button INVISIBLE rather than GONE, so it keeps its space in the
     * bar. The text is set in both cases.
     */
    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(INVISIBLE);
        } else {
            rightTextView.setVisibility(VISIBLE);
        }
        rightTextView.setText(text);
    }

    /**
     * The dimension is read in pixels and scaled by ScreenAdapter.textScale; for example, 30 px ×
     * 1.5 gives 45 px.
     */
    public void setRightTextSize(@DimenRes int sizeId) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeId) * ScreenAdapter.textScale);
    }

    /**
     * The visibility rule is the same as in the one-argument version, and colour and background
     * are applied even when the text is empty.
     */
    public void setRightText(String text, int textColor, int backgroundRes) {
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(INVISIBLE);
        } else {
            rightTextView.setVisibility(VISIBLE);
        }
        rightTextView.setText(text);
        rightTextView.setTextColor(textColor);
        rightTextView.setBackgroundResource(backgroundRes);
    }

    /**
     * For back and title taps, the context must be an Activity, otherwise the cast throws.
     */
    @Override
    public void onClick(View v) {
        if (v == backView || v == titleView) {
            ((Activity) getContext()).onBackPressed();
        } else if (v == rightTextView) {
            // Passing this lets a subscriber match the event to the title bar it came from.
            EventBus.getDefault().post(new TitleRightClickEvent(this));
        } else if (v == rightMenuView) {
            EventBus.getDefault().post(new TitleRightMenuClickEvent(this));
        }
    }
}
