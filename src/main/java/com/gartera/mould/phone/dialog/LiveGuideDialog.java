/*
 * Full-screen dialog whose only content is a PhoneLiveGuideView, stepped through page by page.
 * Both the back key and the view's understand click ask the view for the next guide. Only when
 * showNextGuide returns false does the dialog close, through normal back handling or through
 * dismiss.
 */
package com.gartera.mould.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gartera.mould.phone.widget.PhoneLiveGuideView;
import com.gartera.sdk.phone.R;

public class LiveGuideDialog extends Dialog implements View.OnClickListener {
    private PhoneLiveGuideView guideView;

    public LiveGuideDialog(Context context) {
        this(context, R.style.guide_dialog);
    }

    public LiveGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
        guideView = new PhoneLiveGuideView(context);
        setContentView(guideView);
        Window window = getWindow();
        window.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        guideView.setOnUnderstandClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // A true result means another guide page was shown, so the back press is used up and the
        // dialog stays open.
        boolean isNext = guideView.showNextGuide();
        if (!isNext) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Same stepping as for back; dismiss runs only after the last page.
        boolean isNext = guideView.showNextGuide();
        if (!isNext) {
            dismiss();
        }
    }
}
