/*
 * Base for account screens that show a phone area code and use the soft keyboard. Subclasses
 * supply the TextView for the code, and onCancel fills it from the current selection, from the
 * AreaCodeManager's stored selection, or, when neither exists, by showing progress and requesting
 * codes, whose answer comes back as an AreaCodeOkEvent. The picker opens either as an
 * AreaCodeDialog, whose choice arrives as an AreaCodeSelectedEvent, or as
 * PhoneAreaCodeSelectActivity, whose choice arrives in onActivityResult. A view passed to
 * setContentLayout is watched for layout changes and slid up by contentOffset while the keyboard
 * appears to be open.
 */
package com.gartera.mould.phone.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.bean.event.AreaCodeOkEvent;
import com.gartera.bean.event.AreaCodeSelectedEvent;
import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.config.AppConfig;
import com.gartera.manager.AreaCodeManager;
import com.gartera.mould.phone.dialog.AreaCodeDialog;
import com.gartera.util2.ErrorMessages;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public abstract class BaseAccountActivity extends PhoneBaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 300 design pixels scaled by ScreenAdapter.scaleY; with scaleY 1.5 a gap above 450 pixels
     * counts as an open keyboard. Being static, it is computed once when the class is initialised,
     * from the scaleY held at that moment.
     */
    private static final int keyboardThreshold = (int) (300 * ScreenAdapter.scaleY);
    protected AreaCodeListBean selectedAreaCode;
    private View contentLayout;
    private AreaCodeDialog areaCodeDialog;

    private ObjectAnimator animator;
    /**
     * Design units, multiplied by scaleY in onGlobalLayout; the default 0 means the content never
     * moves.
     */
    private int contentOffset;

    public void setContentOffset(int contentOffset) {
        this.contentOffset = contentOffset;
    }

    protected abstract TextView getAreaCodeView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (contentLayout != null) {
            // The layout listener is detached and any running slide is cancelled, so no layout
            // callback or animation reaches this activity after destruction.
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (animator != null) {
            animator.cancel();
        }
        hideKeyboard();

        super.onDestroy();
    }

    public void setContentLayout(View contentLayout) {
        // The old view is detached first so a replaced layout stops reporting here; passing null
        // simply stops watching.
        if (this.contentLayout != null) {
            this.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        this.contentLayout = contentLayout;
        if (this.contentLayout != null) {
            this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(AreaCodeOkEvent areaCodeOkEvent) {
        // Hides the progress that onCancel showed while it waited for the request; a true result
        // runs the lookup again.
        onHideProgress();
        if (areaCodeOkEvent.isResult()) {
            onCancel();
        }

        if (areaCodeDialog != null && areaCodeDialog.isShowing()) {
            // An open dialog reloads its list once the request has finished.
            areaCodeDialog.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(AreaCodeSelectedEvent event) {
        //面板选择的处理结果
        selectedAreaCode = event.getAreaBean();
        // The dialog reference is cleared after the selection, so a later AreaCodeOkEvent no
        // longer refreshes that dialog.
        onCancel();
        areaCodeDialog = null;
    }

    protected void showErrorToast(int error) {
        Toast.makeText(this, ErrorMessages.getMessage(this, error), Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void onCancel() {
        // A selection already made wins; the manager's stored selection is only a fallback.
        if (selectedAreaCode == null) {
            selectedAreaCode = AreaCodeManager.getInstance().getSelectedAreaCode();
        }

        if (selectedAreaCode == null) {
            // With no code known, a spinner is shown and a request tagged "BaseAccount" is sent;
            // the AreaCodeOkEvent handler hides the spinner again.
            onShowProgress();
            AreaCodeManager.getInstance().requestAreaCodes("BaseAccount");
        } else {
            // A subclass may return null, in which case the code is kept but not displayed.
            if (getAreaCodeView() == null) {
                return;
            }

            String code = selectedAreaCode.getCode();
            // Ensures exactly one leading plus: "86" becomes "+86", while "+86" stays as it is;
            // getCode() is expected to be non-null here.
            if (!code.startsWith("+")) {
                code = "+" + code;
            }
            getAreaCodeView().setText(code);
        }
    }

    protected void openAreaCodePicker() {
        if (AppConfig.getInstance().isAreaCodeByDialog()) {
            areaCodeDialog = new AreaCodeDialog(this);
            areaCodeDialog.show();
        } else {
            Intent intent = new Intent(this, PhoneAreaCodeSelectActivity.class);
            // The result is read in onActivityResult, which looks only at the result code and the
            // "BUNDLE_KEY" bundle, not at the request code 100.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK, data is expected to be non-null; the chosen bean sits in the bundle
            // under "AREA_CODE_RESULE".
            Bundle bundle = data.getBundleExtra("BUNDLE_KEY");
            if (bundle != null) {
                selectedAreaCode = (AreaCodeListBean) bundle.getSerializable("AREA_CODE_RESULE");
                onCancel();
            }
        }
    }

    protected void focusAndShowKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even if the user has not explicitly requested
        // the keyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Using the decor view's window token hides the keyboard whichever view currently has
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private void animateContentTo(int endValue) {
        // The slide starts from the current translationY, so an interrupted slide continues from
        // where it stopped instead of jumping; each call replaces the field, so onDestroy cancels
        // only the latest animator.
        animator = ObjectAnimator.ofFloat(contentLayout, "translationY",
                contentLayout.getTranslationY(), endValue);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void onGlobalLayout() {
        if (contentLayout != null) {
            Rect rect = new Rect();
            contentLayout.getWindowVisibleDisplayFrame(rect);
            // A zero-height frame is ignored, leaving the content where it is.
            if (rect.height() > 0) {
                // a large gap between screen and visible frame means the soft keyboard is open
                if (Math.abs(ScreenAdapter.screenHeight - rect.height()) > keyboardThreshold) {
                    // E.g. screenHeight 1920 and visible height 1100 give a gap of 820, above the
                    // threshold; with scaleY 1.5 and contentOffset 200 the content slides to -300.
                    animateContentTo((int) (-ScreenAdapter.scaleY * contentOffset));
                } else {
                    // This runs on every layout pass, so a slide back to 0 restarts even when
                    // nothing has changed.
                    animateContentTo(0);
                }
            }
        }
    }
}
