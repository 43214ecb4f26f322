/*
 * Full-screen result dialog with an icon, a title, a subtitle and an ok button, using the
 * area_code_dialog style by default. setIcon replaces the icon with a drawable resource, setTitles
 * fills both texts, and ok dismisses the dialog and then notifies ResultOkListener.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.sdk.phone.R;

public class ResultDialog extends Dialog implements View.OnClickListener {
    private ImageView successIcon;
    private TextView titleView;
    private TextView subTitleView;
    private TextView okButton;
    private ResultOkListener listener;

    public ResultDialog(Context context) {
        this(context, R.style.area_code_dialog);
    }

    public ResultDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_result);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        titleView = findViewById(R.id.result_title);
        subTitleView = findViewById(R.id.result_sub_title);
        okButton = findViewById(R.id.ok);
        successIcon = findViewById(R.id.success);
        okButton.setOnClickListener(this);
    }

    public void setListener(ResultOkListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a drawable resource id; without a call, whatever image the layout gives the view
     * stays.
     */
    public void setIcon(int icon) {
        successIcon.setImageResource(icon);
    }

    public void setTitles(String title, String subTitle) {
        titleView.setText(title);
        subTitleView.setText(subTitle);
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs even when no listener is set, so ok always closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onOk();
        }
    }

    public interface ResultOkListener {
        void onOk();
    }
}
