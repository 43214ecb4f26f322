package com.lordara.base.debug.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordara.base.R;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.utils.DictionaryUtils;
import com.zalnotix.base.generalness.keysequence.KeySequence;

/**
 * @note 通过广播将应用程序的日志等级设为logcat并保存
 */
public class LogLevelItem extends KeySequence {
    public LogLevelItem() {
        super(DictionaryUtils.getDictionaryLabel(false, BaseApplicationLike.getContext().getString(R.string.kp_l), 32));
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onSequenceMatched(final Activity activity) {

        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DictionaryUtils.getDictionaryLabel(false, "k4%2BDZIn%2B0KoxmsuLyK%2FB9eHNy0qxp%2BmuYWW7QCd48Eo%3D", 16));
                Context con = activity.getApplicationContext();
                intent.putExtra("PARAMS", con.getPackageName() + "-1-true");
                con.sendBroadcast(intent);
            }
        });
    }
}
