/*
 * Full-screen confirm dialog with a title, a message, and a left and right button split by a
 * divider. setTexts and setTextResources give a one-button form by hiding the right button and the
 * divider. setAllTexts only changes text and leaves visibility alone. A click goes to up to three
 * listener kinds, checked in this order: ResultCallback, SimpleClickListener, ButtonClickListener.
 * The first and third dismiss the dialog before notifying; SimpleClickListener does not, so its
 * caller must dismiss.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.ScreenAdapter;

public class AskDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private View centerLine;
    private ResultCallback resultCallback;
    private ButtonClickListener buttonListener;
    private SimpleClickListener simpleListener;

    public AskDialog(Context context) {
        this(context, R.style.ask_dialog);
    }

    public AskDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_ask);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        titleView =  findViewById(R.id.ask_title);
        messageView = findViewById(R.id.ask_message);
        leftButton = findViewById(R.id.left);
        rightButton = findViewById(R.id.right);
        centerLine = findViewById(R.id.center_line);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE; GONE also removes the title's space from
     * the layout.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setMessageLineSpacing(int spacing) {
        messageView.setLineSpacing(ScreenAdapter.scale * spacing * spacing, 1);
    }

    /**
     * Height is set to wrap content so the padding enlarges the view instead of squeezing the
     * text. l and t are scaled by ScreenAdapter.scaleX and scaleY, so l = 20 with scaleX = 1.5
     * gives 30 px on both left and right.
     */
    public void setMessagePadding(int l, int t) {
        ViewGroup.LayoutParams params = messageView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        messageView.setLayoutParams(params);
        messageView.setPadding((int) (l * ScreenAdapter.scaleX), (int) (t * ScreenAdapter.scaleY), (int) (l * ScreenAdapter.scaleX), (int) (t * ScreenAdapter.scaleY));
    }

    /**
     * Only left and right are set; the current top and bottom padding are read back and kept.
     */
    public void setMessageHorizontalPadding(int l) {
        messageView.setPadding((int) (l * ScreenAdapter.scaleX), messageView.getPaddingTop(), (int) (l * ScreenAdapter.scaleX), messageView.getPaddingBottom());
    }

    public void setSimpleListener(SimpleClickListener simpleListener) {
        this.simpleListener = simpleListener;
    }

    public void setButtonListener(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * One-button form: only the left button remains, and the right button and divider are set to
     * GONE.
     */
    public void setTexts(String title, String message, String leftText) {
        titleView.setText(title);
        messageView.setText(message);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        centerLine.setVisibility(View.GONE);
        leftButton.setText(leftText);
    }

    public void setTextResources(int title, int message, int leftText) {
        titleView.setText(title);
        messageView.setText(message);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        centerLine.setVisibility(View.GONE);
        leftButton.setText(leftText);
    }

    /**
     * Visibility is not touched here, so after an earlier setTexts or setTextResources call the
     * right button and divider stay hidden.
     */
    public void setAllTexts(String title, String message, String leftText, String rightText) {
        titleView.setText(title);
        messageView.setText(message);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
    }

    // 设中对齐
    public void centerMessage() {
        messageView.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before onResult runs; isLeft is true for the left button and
        // false for the right.
        if (resultCallback != null) {
            dismiss();
            if (v == leftButton) {
                resultCallback.onResult(true, AskDialog.this);
            } else if (v == rightButton) {
                resultCallback.onResult(false, AskDialog.this);
            }
        }

        // This check runs whether or not a ResultCallback is set, so when several listeners are
        // set each is notified in turn.
        if (simpleListener != null) {
            if (v == leftButton) {
                simpleListener.onLeftClick();
            } else if (v == rightButton) {
                simpleListener.onRightClick();
            }
        }

        // If a ResultCallback is also set, dismiss is called here a second time.
        if (buttonListener != null) {
            dismiss();
            if (v == leftButton) {
                buttonListener.onLeftClick(AskDialog.this);
            } else if (v == rightButton) {
                buttonListener.onRightClick(AskDialog.this);
            }
        }
    }

    /**
     * isLeft is true for the left button and false for the right; the dialog is passed in already
     * dismissed.
     */
    public interface ResultCallback {
        void onResult(boolean isLeft, AskDialog dialog);
    }

    public interface SimpleClickListener {
        void onLeftClick();
        void onRightClick();
    }

    public interface ButtonClickListener {
        void onLeftClick(AskDialog dialog);
        void onRightClick(AskDialog dialog);
    }
}
