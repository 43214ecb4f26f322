/*
 * Full-screen dialog with two tappable text items whose taps are reported as index 0 or 1 through
 * ItemSelectListener. It never dismisses itself, so the listener decides whether to close it. The
 * labels come from setItemTexts.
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

public class BottomListDialog extends Dialog implements View.OnClickListener {
    private TextView firstItem;
    private TextView secondItem;
    private ItemSelectListener itemListener;

    public BottomListDialog(Context context) {
        this(context, R.style.bottom_dialog);
    }

    public BottomListDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_bottom_list);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        firstItem = findViewById(R.id.first);
        secondItem = findViewById(R.id.second);
        firstItem.setOnClickListener(this);
        secondItem.setOnClickListener(this);
    }

    public void setItemTexts(String first, String second) {
        firstItem.setText(first);
        secondItem.setText(second);
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing at all, not even dismiss.
        if (itemListener != null) {
            if (v == firstItem) {
                itemListener.onItemSelected(0);
            } else if (v == secondItem) {
                itemListener.onItemSelected(1);
            }
        }
    }

    /**
     * pos is 0 for the first item and 1 for the second.
     */
    public interface ItemSelectListener {
        void onItemSelected(int pos);
    }
}
