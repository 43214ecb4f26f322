/*
 * A single-line CenturyEditText styled for D-pad screens. init sets padding, text size, colour and
 * an input background, and a TextWatcher switches the background to a separate selector whenever
 * the text is empty. Two flags let the caller make left and right key events report as handled,
 * and a helper places a scaled square icon before the text. Pixel sizes are multiplied by
 * ScreenAdapter.scale.
 */
package com.gartera.ui.view.century;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.lordara.base.utils.StringUtils;
import com.gartera.sdk.R;
import com.gartera.ui.util.ColorStateListFactory;
import com.zalnotix.tvlayout.ScreenAdapter;

public class FocusEditText extends CenturyEditText {
    private int paddingPx;
    /**
     * init replaces this with ScreenAdapter.scale; the 1.0 value holds only while the superclass
     * constructor runs.
     */
    private float density = 1.0f;
    private boolean consumeLeft;
    private boolean consumeRight;

    public FocusEditText(Context context) {
        super(context);
        init(context);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setHintTextColor() {
        super.setHintTextColor(ColorStateListFactory.createSelectorColors(getContext()));
    }


    private void init(Context context) {
        density = ScreenAdapter.scale;
        // Example: a scale of 1.5 gives 45px of left and right padding.
        paddingPx = (int) (30 * density);
        // The field starts with the input background even when empty; the none selector appears
        // only after a text change leaves the field empty.
        setBackgroundResource(R.drawable.edit_text_input_selector);
        addTextChangedListener(new BackgroundWatcher());

        setPadding(paddingPx, 0, paddingPx, 0);
        setSingleLine(true);
        setLines(1);
        // The dimension is read in pixels and set as px, so the font scale is not applied to it
        // again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.global_t_05));
        setTextColor(ContextCompat.getColor(getContext(), R.color.global_c_02));
    }


    public void setConsumeLeft(boolean left) {
        consumeLeft = left;
    }

    public void setConsumeRight(boolean right) {
        consumeRight = right;
    }

    public void setDrawablesLeft(Drawable drawable) {
        // setCompoundDrawables draws with the bounds as given, so they are set here. At scale 1.5
        // the icon is 90x90px with a 22px gap.
        drawable.setBounds(0, 0, (int) (60 * density), (int) (60 * density));
        setCompoundDrawables(drawable, null, null, null);
        setCompoundDrawablePadding((int) (15 * density));
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The event is dispatched first, so the field still handles it, for example by moving the
        // cursor; the flags only change the returned value. Returning true reports the key as
        // handled, so focus navigation does not act on it. Down and up events are both covered.
        boolean result = super.dispatchKeyEvent(event);
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (consumeLeft) {
                return true;
            }
        } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (consumeRight) {
                return true;
            }
        }
        return result;
    }

    private class BackgroundWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBackground(s.toString());
        }

        private void updateBackground(String text) {
            if (StringUtils.isEmpty(text)) {
                FocusEditText.this.setBackgroundResource(R.drawable.edit_text_none_selector);
            } else {
                FocusEditText.this.setBackgroundResource(R.drawable.edit_text_input_selector);
            }
        }
    }

}
