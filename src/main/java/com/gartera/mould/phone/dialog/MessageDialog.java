/*
 * Centred, full-window dialog showing an optional icon, a message and one ok button. showMessage
 * fills all three. The ok click goes straight to the caller's listener, so the dialog closes only
 * if that listener dismisses it.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.mould.phone.R;

public class MessageDialog extends Dialog {

    private ImageView iconView;
    private TextView messageView;
    private TextView okButton;

    public MessageDialog(@NonNull Context context) {
        this(context, R.style.ask_dialog);
    }

    public MessageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_message_layout);
        iconView = findViewById(R.id.message_icon);
        messageView = findViewById(R.id.message);
        okButton = findViewById(R.id.ok);
        Window window = getWindow();
        // Gravity is CENTER here rather than FILL, but with match-parent width and height the
        // window still covers the screen.
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public void showMessage(String message, String ok, int icon) {
        messageView.setText(message);
        okButton.setText(ok);
        // An icon id of 0 sets the icon to GONE, so its space disappears and an icon from an
        // earlier call does not linger.
        if (icon != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener replaces any click handling on ok; with none set, ok does nothing.
     */
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
