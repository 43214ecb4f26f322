/*
 * Flips the key-stop debug flag in DebugConfig, either when its key sequence is matched or when
 * toggleKeyStopDebug is called directly, and reports the new value.
 */
package com.gartera.util.debug;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.gartera.config.DebugConfig;
import com.zalnotix.base.generalness.key.KeySequence;

public class KeyStopDebugAction extends KeySequence {

    public KeyStopDebugAction(String sequence) {
        super(sequence);
    }

    @Override
    public void onSequenceMatched(Activity activity) {
        toggleKeyStopDebug(activity);
    }

    /**
     * Reads the flag back after setting it, so the toast and log show the new state. Each call
     * inverts it, so two calls restore the original.
     */
    public void toggleKeyStopDebug(Context context) {
        DebugConfig debugConfig = DebugConfig.getInstance();
        debugConfig.setKeyStopDebug(!debugConfig.isKeyStopDebug());
        Toast.makeText(context, "key stop debug open is " + debugConfig.isKeyStopDebug(), Toast.LENGTH_LONG).show();
        Log.e("LiveKeyStopPattern", debugConfig.isKeyStopDebug() + "");
    }
}
