/*
 * Focusable day button for a time-shift picker, with a day title above a smaller date line, both
 * built in code. onDraw picks the background and text colors from two states on each draw:
 * selected, set through setSelect, takes priority over focus. position is an index the caller
 * keeps; the view itself never reads it.
 */
package com.gartera.ui.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.sdk.R;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.tvlayout.TvLinearLayout;

public class DayButton extends TvLinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    private boolean selected;
    private int position;

    /**
     * White placeholders; initView overwrites all three from color resources before the first
     * draw.
     */
    private int selectedTextColor = 0xffffffff;
    private int subTextColor = 0xffffffff;
    private int focusedTextColor = 0xffffffff;

    public DayButton(Context context) {
        super(context);
        initView(context);
    }

    public DayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Dimension resources are multiplied by the ScreenAdapter scale and applied as raw pixel
        // sizes below.
        float basicSize = context.getResources().getDimension(R.dimen.global_t_04) * ScreenAdapter.scale;
        float subSize = context.getResources().getDimension(R.dimen.global_t_06) * ScreenAdapter.scale;
        setFocusable(true);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // One params object is shared by both lines, centering each in the vertical layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, basicSize);
        titleView.setLayoutParams(params);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subSize);
        subtitleView.setLayoutParams(params);

        selectedTextColor = ContextCompat.getColor(context, R.color.global_c_03);
        subTextColor = ContextCompat.getColor(context, R.color.global_c_04);
        focusedTextColor = ContextCompat.getColor(context, R.color.global_c_02);

        addView(titleView);
        addView(subtitleView);

        setBackgroundResource(R.drawable.bg_time_shift_button);
    }

    public void setText(String day,String date){
        if (titleView != null){
            titleView.setText(day);
        }
        if (subtitleView != null){
            subtitleView.setText(date);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Selected wins over focused, so a selected button keeps its selected look while it has
        // focus.
        if (selected) {
            setBackgroundResource(R.color.global_c_05);
            titleView.setTextColor(selectedTextColor);
            subtitleView.setTextColor(subTextColor);
        } else if (isFocused()){
            setBackgroundResource(R.color.global_c_01);
            titleView.setTextColor(focusedTextColor);
            subtitleView.setTextColor(focusedTextColor);
        } else {
            // In neither state the normal background is used, with the same text colors as the
            // selected state.
            setBackgroundResource(R.drawable.bg_time_shift_normal);
            titleView.setTextColor(selectedTextColor);
            subtitleView.setTextColor(subTextColor);
        }
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        // Invalidated so onDraw applies the new look.
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored for the caller only; nothing in this view uses it.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
