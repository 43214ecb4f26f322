/*
 * Full-screen dialog with a title, a message and up to three stacked buttons, each with its own
 * divider line. setFirstItem, setSecondItem and setThirdItem build on each other: each calls the
 * one before and then shows one more button and line. Nothing here hides a button, so a button
 * once shown stays shown on later calls. Clicks go to a ThreeButtonListener, and the dialog does
 * not dismiss itself.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartera.mould.phone.R;
import com.zalnotix.tvlayout.ScreenAdapter;

public class ListDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private View firstLine;
    private View secondLine;
    private View thirdLine;
    private ThreeButtonListener listener;

    public ListDialog(Context context) {
        this(context, R.style.ask_dialog);
    }

    public ListDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_list);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        titleView = findViewById(R.id.ask_title);
        messageView = findViewById(R.id.ask_message);
        firstButton = findViewById(R.id.first);
        secondButton = findViewById(R.id.second);
        thirdButton = findViewById(R.id.three);
        firstLine = findViewById(R.id.first_line);
        secondLine = findViewById(R.id.second_line);
        thirdLine = findViewById(R.id.three_line);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    public void setMessageLineSpacing(int spacing) {
        messageView.setLineSpacing(ScreenAdapter.scale * spacing * spacing, 1);
    }

    public void setMessagePadding(int l, int t) {
        // Height is set to wrap content so the padding enlarges the view instead of squeezing the
        // text.
        ViewGroup.LayoutParams params = messageView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        messageView.setLayoutParams(params);
        // Above Lollipop the bottom padding is just the scaled t. On Lollipop and below, the
        // message's line spacing extra is subtracted: t = 10, scaleY = 2 and an extra of 6 px give
        // 14 px instead of 20.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            messageView.setPadding((int) (l * ScreenAdapter.scaleX), (int) (t * ScreenAdapter.scaleY), (int) (l * ScreenAdapter.scaleX), (int) (t * ScreenAdapter.scaleY));
        } else { // 低版本底部内边距减去行间距
            messageView.setPadding((int) (l * ScreenAdapter.scaleX), (int) (t * ScreenAdapter.scaleY), (int) (l * ScreenAdapter.scaleX), (int) (t * ScreenAdapter.scaleY - messageView.getLineSpacingExtra()));
        }
    }

    public void setListener(ThreeButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Also sets the title and message, so setSecondItem and setThirdItem overwrite them with their
     * own arguments.
     */
    public void setFirstItem(String title, String message, String firstText) {
        titleView.setText(title);
        messageView.setText(message);
        firstButton.setVisibility(View.VISIBLE);
        firstLine.setVisibility(View.VISIBLE);
        firstButton.setText(firstText);
    }

    /**
     * Calls setFirstItem first, so the first button and line are shown as well.
     */
    public void setSecondItem(String title, String message, String firstText, String secondText) {
        setFirstItem(title, message, firstText);
        secondButton.setVisibility(View.VISIBLE);
        secondLine.setVisibility(View.VISIBLE);
        secondButton.setText(secondText);
    }

    /**
     * Calls setSecondItem, which calls setFirstItem, so all three buttons and lines end up
     * visible.
     */
    public void setThirdItem(String title, String message, String firstText, String secondText, String thirdText) {
        setSecondItem(title, message, firstText, secondText);
        thirdButton.setVisibility(View.VISIBLE);
        thirdButton.setText(thirdText);
        thirdLine.setVisibility(View.VISIBLE);
    }

    /**
     * A value of 0 keeps that button's current color, so fully transparent black cannot be set
     * through this method.
     */
    public void setButtonColors(int firstColor, int secondColor, int thirdColor) {
        if (firstColor != 0) {
            firstButton.setTextColor(firstColor);
        }
        if (secondColor != 0) {
            secondButton.setTextColor(secondColor);
        }
        if (thirdColor != 0) {
            thirdButton.setTextColor(thirdColor);
        }

    }

    @Override
    public void onClick(View v) {
        // Without a listener clicks do nothing; with one, the dialog still stays open until the
        // listener dismisses it.
        if (listener != null) {
            if (v == firstButton) {
                listener.onFirstClick();
            } else if (v == secondButton) {
                listener.onSecondClick();
            } else if (v == thirdButton) {
                listener.onThirdClick();
            }
        }
    }

    public interface ThreeButtonListener {
        void onFirstClick();
        void onSecondClick();
        void onThirdClick();
    }
}
