/*
 * Base for search screens. onCreate lets the subclass build its layout, then wires the shared
 * search bar (back button, rounded edit field and optional search button) and finally applies
 * language. Clicking search hands the current text to onSearch, and back finishes the activity.
 * Subclasses also get hint and keyboard helpers and may override the empty TextWatcher methods.
 */
package com.gartera.sdk.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.ui.util.RoundRectDrawableFactory;
import com.zalnotix.tvlayout.ScreenAdapter;

public abstract class BaseSearchActivity extends BaseSdkPhoneActivity implements TextWatcher, View.OnClickListener {

    private ImageView backButton;
    private EditText searchEdit;
    private TextView searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lookups below. The subclass sets its content view here, and that
        // layout must contain the include_search views or the calls that follow fail.
        initViews();

        searchEdit = (EditText) findViewById(R.id.include_search_edit);
        backButton = (ImageView) findViewById(R.id.include_search_back);
        searchButton = (TextView) findViewById(R.id.include_search_search);

        // The corner radius is 50 design units, scaled by ScreenAdapter.scaleY.
        searchEdit.setBackground(RoundRectDrawableFactory.createRoundRect(
                (int) (50 * ScreenAdapter.scaleY), ContextCompat.getColor(this, R.color.bg_search_edit)));

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // shouldShowSearchButton is read only once, during onCreate.
        searchButton.setVisibility(shouldShowSearchButton() ? View.VISIBLE : View.GONE);
        searchEdit.addTextChangedListener(this);
        // Called last, so the subclass can set texts and hints on views that are already found.
        applyLanguage();
    }

    protected abstract void initViews();

    protected abstract void applyLanguage();

    /**
     * Valid only after onCreate, when searchEdit has been found.
     */
    protected void setSearchHint(int resId) {
        searchEdit.setHint(resId);
    }

    protected void setKeyboardVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // SHOW_FORCED asks for the keyboard even without an explicit user request; hiding uses
            // the edit field's window token.
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == searchButton) {
            // The text is passed as typed, empty or not.
            onSearch(searchEdit.getText().toString());
        } else if (view == backButton) {
            finish();
        }
    }

    protected abstract void onSearch(String keyword);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected boolean shouldShowSearchButton() {
        return true;
    }

}
