/*
 * An EditText that draws its text and hint in typefaces from CenturyTypefaces, switching between
 * the default and focus faces as focus or selection changes. Each constructor calls initAttrs,
 * which reads an optional hint size from the HintEditText styleable. While attached to a window
 * the view is its own TextWatcher, and each time the text becomes empty it re-applies that size to
 * the hint. The input-type helpers set number or password modes, and setInputType adds masking and
 * the default face for three exact number types.
 */
package com.gartera.ui.view.century;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gartera.config.AppConfig;
import com.gartera.config.AuthConfig;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.ScreenAdapter;

public class CenturyEditText extends EditText implements TextWatcher {

    /**
     * Hint size in pixels after scaling by ScreenAdapter.scale. It stays 0 when no attributes were
     * given or the attribute is absent, and setHintTextSize ignores 0.
     */
    private int hintTextSize;

    public CenturyEditText(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CenturyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CenturyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        // Only the exact values TYPE_CLASS_NUMBER, TYPE_NUMBER_VARIATION_PASSWORD and their OR
        // match. A type with any other bit set keeps its current typeface and transformation,
        // including the values that setNumInput and setTextPasswordInput pass.
        switch (type) {
            case EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD:
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD:
                setTypeface(loadTypeface(getContext()));
                // Plain TYPE_CLASS_NUMBER lands here too, so its digits are masked as well.
                setTransformationMethod(new PasswordTransformationMethod());
                break;

        }
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HintEditText);
            // Example: a 20px dimension with a scale of 1.5 gives 30; the cast drops any fraction.
            hintTextSize = (int) (array.getDimension(R.styleable.HintEditText_hintTextSize, 0) * ScreenAdapter.scale);
            array.recycle();
        }

        if (AuthConfig.getInstance().isNowNews()) {
            setupClickListener();
        }
        // Sets the non-focused face directly on the paint; a null return from CenturyTypefaces
        // selects the default face.
        TextPaint paint = getPaint();
        paint.setTypeface(loadTypeface(context));
    }

    private void setupClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Returns the non-focused face and reads the assets through getContext().
     */
    public Typeface loadTypeface(Context context) {
        return CenturyTypefaces.getTypeface(getContext(), false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the stored size to whatever hint is set at attach time; the watcher added next
        // keeps it applied each time the text is cleared.
        setHintTextSize(hintTextSize);
        // Added on attach and removed on detach, so repeated attach cycles never leave this
        // watcher registered more than once.
        addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A focused view gets the focus face and an unfocused one the default face. setSelected
        // does the same, so whichever of the two events ran last decides the face.
        setTypeface(CenturyTypefaces.getTypeface(getContext(), focused));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTypeface(CenturyTypefaces.getTypeface(getContext(), selected));
    }

    public void setNumInput() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public void setNumPasswordInput() {
        // ZTE devices get plain number input
        if (AppConfig.getInstance().isZTE()) {
            setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        } else {
            setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
        }

    }

    public void setTextPasswordInput() {
        setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void setFilters(int length) {
        // TextView applies filters in array order, so the character filter receives the text after
        // the length filter has cut it to fit.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(length);
        filters[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String value = "";
                for (int i = 0; i < source.length(); i++) {
                    char c = source.charAt(i);
                    if (Character.isDigit(c) || Character.isLetter(c)) {
                        value += c;
                    }
                }
                return value;
            }
        };
        setFilters(filters);
    }

    public void setHintTextSize(int textSize) {
        // Non-positive sizes are ignored. The span is applied only while the field is empty and
        // has a hint. It is in pixels because the second AbsoluteSizeSpan argument is false, so 30
        // draws the hint at 30px whatever the text size.
        if (textSize > 0) {
            SpannableString span = new SpannableString(getHint());
            if (TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(span)) {
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, false);
                span.setSpan(sizeSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setHint(new SpannedString(span));
            }
        }
    }

    public int getHintTextSize() {
        return hintTextSize;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field re-applies the size, because the hint shows again only when the text
        // is empty.
        if (s.length() == 0) {
            setHintTextSize(hintTextSize);
        }
    }
}
