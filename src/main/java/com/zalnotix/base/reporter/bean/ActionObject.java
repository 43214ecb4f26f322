/*
 * Carries the action name and the common and extra maps of a behaviour event, and builds from them
 * the Action whose properties are the union of both maps. On a duplicate key the extra value
 * replaces the common one. isValueSet is true only while no Action has been built and a name is
 * set, so an Action is built at most once per object.
 */
package com.zalnotix.base.reporter.bean;

import android.text.TextUtils;

import com.lordara.base.app.UuidStore;
import com.zalnotix.base.reporter.EventReporter;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionObject implements Serializable {

    public String actionName;
    public Map<String, Object> common = new ConcurrentHashMap<>();
    public Map<String, Object> extra = new ConcurrentHashMap<>();
    public boolean mIsUseDefaultCommon;
    private Action mAction;

    /**
     * Replaces the stored maps with copies of the arguments and builds a fresh properties map,
     * common first and then extra, so extra wins on shared keys. ConcurrentHashMap rejects null
     * keys and values, so a null in either argument makes putAll throw.
     */
    public Action getAction(Map<String, Object> common, Map<String, Object> extra) {
        this.common.clear();
        this.extra.clear();
        this.common.putAll(common);
        this.extra.putAll(extra);
        Map<String, Object> properties = new ConcurrentHashMap<>(5);
        properties.putAll(common);
        properties.putAll(extra);
        mAction = new Action(actionName, properties);
        return mAction;
    }

    /**
     * Becomes false as soon as getAction has stored an Action, which stops Event's create methods
     * from rebuilding the payload.
     */
    public boolean isValueSet() {
        return mAction == null && !TextUtils.isEmpty(actionName);
    }

    @Override
    public String toString() {
        return "ActionObject{" +
                "actionName='" + actionName + '\'' +
                ", common=" + common +
                ", extra=" + extra +
                ", mAction=" + mAction +
                '}';
    }

    /**
     * Payload object built by getAction; its uuid is read from UuidStore using the reporter's
     * context when the Action is constructed.
     */
    public static class Action implements Serializable {
        Map<String, Object> properties;
        public String action;
        public String uuid;

        public Action(String action, Map<String, Object> properties) {
            this.properties = properties;
            this.action = action;
            uuid = UuidStore.getUuid(EventReporter.getInstance().getContext());
        }

        @Override
        public String toString() {
            return "Action{" +
                    "properties=" + properties +
                    ", action='" + action + '\'' +
                    ", uuid='" + uuid + '\'' +
                    '}';
        }
    }


}
