package com.lordara.base.debug.menu;

import android.app.Activity;
import android.text.TextUtils;

import com.lordara.base.R;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.version.widget.UpdateActions;
import com.zalnotix.base.generalness.keysequence.KeySequence;

public class VersionDialogItem extends KeySequence {

    public VersionDialogItem() {
        super(BaseApplicationLike.getContext().getString(R.string.kp_vddialog));
    }

    @Override
    public void onSequenceMatched(Activity activity) {
        if (TextUtils.isEmpty(UpdateActions.updateUrl) || TextUtils.isEmpty(UpdateActions.updateVersion)) {
            return;
        }

        UpdateActions updateActions = new UpdateActions(activity);
        updateActions.show();
    }
}
