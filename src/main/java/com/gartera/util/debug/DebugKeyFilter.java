/*
 * Turns typed filter text and a registered key sequence into debug actions. The constructor keeps
 * the context. register() builds a VoiceDebugAction from the voice debug key string and registers
 * it with KeySequenceManager. unregister() removes that same instance and drops the context.
 * handleFilterText() separately compares text against five debug key strings and toggles flags or
 * posts EventBus events.
 */
package com.gartera.util.debug;

import android.content.Context;
import android.content.res.Resources;

import com.gartera.bean.event.OpenDebugEvent;
import com.gartera.bean.event.SourceTestEvent;
import com.gartera.sdk.R;
import com.zalnotix.base.generalness.key.KeySequenceManager;

import de.greenrobot.event.EventBus;

public class DebugKeyFilter {

    /**
     * Cleared by unregister(); register() and unregister() check it, so once it is null neither
     * touches KeySequenceManager again.
     */
    private Context context;
    private Resources resources;

    /**
     * Set only by register(); unregister() passes this exact instance so the manager can find and
     * remove it.
     */
    private VoiceDebugAction voiceDebugAction;

    public DebugKeyFilter(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    public void unregister() {
        if (null != context) {
            KeySequenceManager.getInstance().unregister(voiceDebugAction);
        }
        context = null;
    }

    public void register() {
        if (null != context) {
            voiceDebugAction = new VoiceDebugAction(context.getString(R.string.debug_key_voice));
            KeySequenceManager.getInstance().register(voiceDebugAction);
        }
    }

    /**
     * Matching uses exact, case-sensitive String.equals against each resource string in turn, and
     * the first match wins. Returns true when a debug action ran, and false for null or unmatched
     * text, so callers can treat the text normally.
     */
    public boolean handleFilterText(String filterText) {
        logDebug("filterText:" + filterText);
        if (null == filterText) return false;
        if (filterText.equals(resources.getString(R.string.debug_key_live_key_stop))) {
            // Builds a one-off action that is never registered, only to reuse its toggle logic;
            // the sequence it holds is irrelevant here.
            new KeyStopDebugAction("").toggleKeyStopDebug(context);
            return true;
        } else if (filterText.equals(resources.getString(R.string.debug_key_voice))) {
            new VoiceDebugAction("").enableVoiceDebug(context);
            return true;
        } else if (filterText.equals(resources.getString(R.string.debug_key_live_tv))) {
            EventBus.getDefault().post(new OpenDebugEvent());
            return true;
        } else if (filterText.equals(resources.getString(R.string.debug_key_source))) {
            EventBus.getDefault().post(new SourceTestEvent());
            return true;
        } else if (filterText.equals(resources.getString(R.string.debug_key_sync_result))) {
            // Differs from the live TV branch only by marking the event's result true, so one
            // event type serves both keys.
            OpenDebugEvent openDebugEvent = new OpenDebugEvent();
            openDebugEvent.setResult(true);
            EventBus.getDefault().post(openDebugEvent);
            return true;
        }
        return false;
    }

    private void logDebug(String msg) {
    }

}
