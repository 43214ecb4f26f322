/*
 * Turns voice logging on in DebugConfig and confirms it with a toast, either on a key sequence
 * match or on a direct call.
 */
package com.gartera.util.debug;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.gartera.config.DebugConfig;
import com.zalnotix.base.generalness.key.KeySequence;

public class VoiceDebugAction extends KeySequence {

    public VoiceDebugAction(String sequence) {
        super(sequence);
    }

    @Override
    public void onSequenceMatched(Activity activity) {
        enableVoiceDebug(activity);
    }

    /**
     * Only ever sets the flag to true; repeated calls keep it on and show the toast again.
     */
    public void enableVoiceDebug(Context context) {
        DebugConfig.getInstance().setShowVoiceLog(true);
        Toast.makeText(context, "voice debug open", Toast.LENGTH_LONG).show();
    }
}
