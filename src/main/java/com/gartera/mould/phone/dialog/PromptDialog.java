/*
 * Full-screen single-button notice dialog whose title, message and ok label are set together by
 * setTexts. Pressing ok always dismisses the dialog first and then calls PromptOkListener if one
 * is set.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartera.sdk.phone.R;

public class PromptDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private PromptOkListener listener;

    public PromptDialog(Context context) {
        this(context, R.style.ask_dialog);
    }

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.dialog_prompt);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }

    public void setListener(PromptOkListener listener) {
        this.listener = listener;
    }

    public void setTexts(String title, String message, String ok) {
        titleView.setText(title);
        messageView.setText(message);
        okButton.setText(ok);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before onOk means the window is already gone when the listener runs, and ok
        // closes the dialog even with no listener.
        dismiss();
        if (listener != null) {
            listener.onOk();
        }
    }

    public interface PromptOkListener {
        void onOk();
    }
}
