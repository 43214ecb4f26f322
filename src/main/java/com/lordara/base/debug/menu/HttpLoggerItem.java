package com.lordara.base.debug.menu;

import android.app.Activity;
import android.widget.Toast;

import com.lordara.base.R;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.utils.DictionaryUtils;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.generalness.keysequence.KeySequence;
import com.zalnotix.base.generalness.keysequence.KeySequenceManager;
import com.zalnotix.base.http.HttpManager;

/**
 * @note 打开Http Logger开关
 */
public class HttpLoggerItem extends KeySequence {
    public HttpLoggerItem() {
        super(DictionaryUtils.getDictionaryLabel(false, BaseApplicationLike.getContext().getString(R.string.kp_l_http), 32));
    }

    @Override
    public void onSequenceMatched(final Activity activity) {

        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                final KeySequenceManager keyMgr = KeySequenceManager.getInstance();
                keyMgr.dispatchKeyName(
                        activity,
                        DictionaryUtils.getDictionaryLabel(false,
                                BaseApplicationLike.getContext().getString(R.string.kp_l), 32));

                HttpManager.getInstance().setCacheEnabled(true);
                DownloadManager.setInitialized(true);
                BaseApplicationLike.getSpBase().putBoolean("SP_HTTP_LOGGER", true);

                BaseApplicationLike.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplicationLike.getContext(), "Success to open Http Logger!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
