/*
 * Abstract base of a reported event, serialized as a header of the format byte fv and the encoded
 * type, followed by a body. The body is either the ordered legacy values or, once eventObjectValue
 * is set, that single value. Builder calls fill values, the action name, the ext and common data
 * and the target, and one of the create methods turns that data into eventObjectValue.
 * contentBytes, content and rawContent then write the header plus whichever body is active, and
 * report passes the event to the EventReporter singleton.
 */
package com.zalnotix.base.reporter.bean;

import com.lordara.base.utils.AudioIdTable;
import com.lordara.base.utils.ByteUtils;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.util.MapConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {

    byte fv;
    short type;
    /**
     * Insertion order is kept, so legacy values are serialized in the order they were added.
     */
    LinkedHashMap<String, EventValue> values;
    EventObject eventObject = new EventObject();
    /**
     * Its presence alone selects the new format; when set, the values map is ignored by every
     * serializer.
     */
    EventValue eventObjectValue;
    /**
     * Captured once at construction to the second, in the default time zone, so creation_time
     * reflects when the event was built rather than when it was sent.
     */
    private String mCreationTime;
    /**
     * Set once a JSONObject is added; from then on other values are silently dropped.
     */
    boolean isJsonSet;
    public ActionObject mActionObject = new ActionObject();
    private String mLogTag;
    private boolean mIsAddDefaultCommon;
    /**
     * Defaults to the reporter-wide flag read when the event is constructed; setEncryptContent
     * overrides it per event.
     */
    private boolean mIsEncryptContent = EventReporter.getInstance().isEntryAllReporter();
    private String host;
    private int port;
    private String mSecondDomainName;
    private String mDomainName;
    private boolean mOnlyUdpReport;
    private int mReporterVersion;

    public Event(byte fv, short type) {
        this.fv = fv;
        this.type = type;
        values = new LinkedHashMap<>();
        isJsonSet = false;
        long currentTimeMillis = System.currentTimeMillis();
        mCreationTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis));
    }

    /**
     * The automatic key is based on the current size. Example: with two values already present the
     * new one is stored as "value_2".
     */
    public Event addValue(Object value) {
        addValue("value_" + values.size(), value);
        return this;
    }

    /**
     * Null values are ignored. Only an object whose class is exactly JSONObject, not a subclass,
     * goes to setJson and replaces every existing value. Other values are added only while no JSON
     * is set, and a null key gets an automatic "value_N" key.
     */
    public Event addValue(String key, Object value) {
        if (value != null) {
            if (value.getClass() == JSONObject.class) {
                if (key == null) key = "json";
                setJson(key, value);
            } else if (!isJsonSet) {
                if (key == null) key = "value_" + values.size();
                values.put(key, new EventValue(value, true));
            }
        }
        return this;
    }

    public Event addValues(LinkedHashMap<String, Object> linkedHashMap) {
        if (linkedHashMap != null) {
            Iterator<String> iterator = linkedHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                addValue(key, linkedHashMap.get(key));
            }
        }
        return this;
    }

    /**
     * Keys continue from the current size. Example: with one value present, three arguments become
     * "value_1", "value_2" and "value_3", while size - start indexes the arguments from 0.
     */
    public Event addValues(Object... values) {
        if (values != null) {
            int size = this.values.size();
            int start = size;
            int lastSize = size + values.length;
            while (size < lastSize) {
                String key = "value_" + size;
                addValue(key, values[size - start]);
                size++;
            }
        }
        return this;
    }

    public Event addValues(ArrayList<Object> values) {
        if (values != null) {
            addValues(values.toArray());
        }
        return this;
    }

    /**
     * Clearing does not reset isJsonSet, so after a JSONObject was added, non-JSON values passed
     * here are still dropped.
     */
    public Event setValues(LinkedHashMap<String, Object> linkedHashMap) {
        values.clear();
        return addValues(linkedHashMap);
    }

    public Event setValues(Object... values) {
        this.values.clear();
        return addValues(values);
    }

    public Event setValues(ArrayList<Object> values) {
        if (values != null) {
            setValues(values.toArray());
        }
        return this;
    }

    /**
     * A JSON value always replaces the whole body, so it is the only legacy value left.
     */
    private void setJson(String key, Object value) {
        values.clear();
        values.put(key, new EventValue(value, true));
        isJsonSet = true;
    }

    public abstract byte[] getBytes();

    /**
     * 操作对象
     */
    public Event addActionName(String name) {
        mActionObject.actionName = name;
        return this;
    }

    /**
     * 操作id
     */
    public Event addActionId(int id) {
        eventObject.aid = id;
        return this;
    }

    /**
     * 扩展数据
     */
    public Event addExtObj(Object obj) {
        eventObject.ext = obj;
        return this;
    }

    /**
     * 公参
     */
    public Event addCommonData(Object obj) {
        eventObject.common = obj;
        return this;
    }

    /**
     * 创建eventobject
     */
    public void createEventObject() {
        // The event object is always encoded with the encryption flag true, unlike the action
        // builders, which use mIsEncryptContent.
        if (eventObject.isValueSet()) {
            eventObjectValue = new EventValue(AudioIdTable.encode(eventObject), true);
        }
    }

    /**
     * 创建行为
     */
    public void createActionObject() {
        // Common data is merged in layers, each overriding the one before: creation_time, then the
        // reporter's common data when default common is enabled, then the event's own common data.
        // Extra stays separate. Because isValueSet turns false after getAction, a second call does
        // nothing.
        if (mActionObject.isValueSet()) {
            initCommonExtData();
            final Map<String, Object> common = new ConcurrentHashMap<>();
            final Map<String, Object> extra = new ConcurrentHashMap<>();
            if (mIsAddDefaultCommon) {
                common.put("creation_time", mCreationTime);
                common.putAll(EventReporter.getInstance().getCommonData());
            }
            // ext and common must be Maps or null; initCommonExtData replaces null with an empty
            // map, and any other type fails at this cast.
            common.putAll(MapConverter.convert((Map) eventObject.common));
            extra.putAll(MapConverter.convert((Map) eventObject.ext));
            final ActionObject.Action action = mActionObject.getAction(common, extra);
            eventObjectValue = new EventValue(AudioIdTable.encode(action), mIsEncryptContent);
        }
    }

    /**
     * 创建行为
     */
    public void createActionObjectFlatten() {
        // Produces one flat JSON object: common layers as in createActionObject, then "action" and
        // "uuid", then the extra entries, which can overwrite any earlier key including action and
        // uuid.
        if (mActionObject.isValueSet()) {
            initCommonExtData();
            final Map<String, Object> common = new ConcurrentHashMap<>();

            if (mIsAddDefaultCommon) {
                common.put("creation_time", mCreationTime);
                common.putAll(EventReporter.getInstance().getCommonData());
            }
            common.putAll(MapConverter.convert((Map) eventObject.common));
            final ActionObject.Action action = mActionObject.getAction(common, MapConverter.convert((Map) eventObject.ext));

            common.put("action", action.action);
            common.put("uuid", action.uuid);
            common.putAll(mActionObject.extra);

            JSONObject obj = new JSONObject();
            for (Map.Entry<String, Object> entry : common.entrySet()) {
                try {
                    obj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            eventObjectValue = new EventValue(obj, mIsEncryptContent);
        }
    }

    /**
     * 不封装action、ext等的平铺
     */
    public void createDataFlatten() {
        // Sends only the event's common data overlaid by its ext data, with no creation_time,
        // default common, action or uuid. getAction is never called here, so isValueSet stays true
        // and repeated calls rebuild the value.
        if (mActionObject.isValueSet()) {
            initCommonExtData();

            Map<String, Object> map = new ConcurrentHashMap<>();

            map.putAll(MapConverter.convert((Map) eventObject.common));
            map.putAll(MapConverter.convert((Map) eventObject.ext));

            JSONObject obj = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                try {
                    obj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            eventObjectValue = new EventValue(obj, mIsEncryptContent);
        }
    }

    /**
     * Lets the create methods convert common and ext without a null check when the builder never
     * set them.
     */
    private void initCommonExtData() {
        eventObject.common = eventObject.common == null ? new ConcurrentHashMap<String, Object>() : eventObject.common;
        eventObject.ext = eventObject.ext == null ? new ConcurrentHashMap<String, Object>() : eventObject.ext;
    }


    public String getSecondDomainName() {
        return mSecondDomainName;
    }

    public String getDomainName() {
        return mDomainName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Setting a literal host clears both domain names, and the domain setters clear the host, so
     * only one addressing mode is active at a time. The port survives the domain setters.
     */
    public Event target(String host, int port) {
        mSecondDomainName = null;
        mDomainName = null;
        this.host = host;
        this.port = port;
        return this;
    }

    public Event setSecondDomainName(String secondDomainName) {
        this.mSecondDomainName = secondDomainName;
        this.host = null;
        return this;
    }

    public Event setDomainName(String domainName) {
        this.mDomainName = domainName;
        this.host = null;
        return this;
    }

    public Event port(int port) {
        this.port = port;
        return this;
    }

    public Event host(String host) {
        mSecondDomainName = null;
        mDomainName = null;
        this.host = host;
        return this;
    }

    /**
     * Header bytes come first, then either the single event-object value or every legacy value in
     * insertion order. In the new format eventObjectValue is the only body part.
     */
    public byte[] contentBytes() {
        List<byte[]> contentsArray = new ArrayList<>();
        contentsArray.add(new byte[]{fv});
        contentsArray.add(ByteUtils.toBytes(type));
        if (isNewUDPFormat()) {
            contentsArray.add(eventObjectValue.getBytes());
        } else {
            for (EventValue value : values.values()) {
                contentsArray.add(value.getBytes());
            }
        }
        return ByteUtils.concat(contentsArray);
    }

    /**
     * The header is printed as the fv byte and the first two bytes of the encoded type, each in
     * hex. Negative bytes print as their unsigned value, e.g. -1 as "[0xff]".
     */
    public String content() {
        StringBuilder builder = new StringBuilder();
        byte[] typeBytes = ByteUtils.toBytes(type);
        byte[] headBytes = new byte[]{this.fv, typeBytes[0], typeBytes[1]};
        for (byte head : headBytes) {
            builder.append("[");
            builder.append(String.format("0x%x", head));
            builder.append("]");
        }
        if (isNewUDPFormat()) {
            builder.append("(");
            builder.append(eventObjectValue.content());
            builder.append(")");
        } else {
            Iterator<EventValue> iterator = values.values().iterator();
            while (iterator.hasNext()) {
                builder.append("(");
                builder.append(iterator.next().content());
                builder.append(")");
            }
        }
        return builder.toString();
    }

    /**
     * Same layout as content, but each body part uses rawContent instead of content.
     */
    public String rawContent() {
        StringBuilder builder = new StringBuilder();
        byte[] typeBytes = ByteUtils.toBytes(type);
        byte[] headBytes = new byte[]{this.fv, typeBytes[0], typeBytes[1]};
        for (byte head : headBytes) {
            builder.append("[");
            builder.append(String.format("0x%x", head));
            builder.append("]");
        }
        if (isNewUDPFormat()) {
            builder.append("(");
            builder.append(eventObjectValue.rawContent());
            builder.append(")");
        } else {
            Iterator<EventValue> iterator = values.values().iterator();
            while (iterator.hasNext()) {
                builder.append("(");
                builder.append(iterator.next().rawContent());
                builder.append(")");
            }
        }
        return builder.toString();
    }

    private boolean isNewUDPFormat() {
        return eventObjectValue != null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (isNewUDPFormat()) {
            builder.append(eventObjectValue.toString());
        } else {
            Iterator<String> iterator = values.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next(); //[key : value]
                builder.append("[");
                builder.append(key);
                builder.append(" : ");
                builder.append(values.get(key));
                builder.append("]");
            }
        }
        return builder.toString();
    }

    /**
     * Has no effect and only returns this, so existing call chains still compile.
     */
    @Deprecated
    public Event setBaseReporter(boolean isBaseReporter) {
        return this;
    }


    /**
     * Going through target clears any domain names, so this call always uses the given host and
     * port.
     */
    public void report(String host, int port) {
        target(host, port);
        report();

    }

    public void report() {
        EventReporter.getInstance().report(this);
    }

    public String getLogTag() {
        return mLogTag;
    }

    public Event setLogTag(String logTag) {
        this.mLogTag = logTag;
        return this;
    }

    public boolean isAddDefaultCommon() {
        return mIsAddDefaultCommon;
    }

    /**
     * The flag is also copied to the action object so both places agree; the create methods read
     * only mIsAddDefaultCommon.
     */
    public Event setAddDefaultCommon(boolean addDefaultCommon) {
        mIsAddDefaultCommon = addDefaultCommon;
        mActionObject.mIsUseDefaultCommon = addDefaultCommon;
        return this;
    }

    public boolean isEncryptContent() {
        return mIsEncryptContent;
    }

    public Event setEncryptContent(boolean encryptContent) {
        mIsEncryptContent = encryptContent;
        return this;
    }

    public boolean isOnlyUdpReport() {
        return mOnlyUdpReport;
    }

    public Event setOnlyUdpReport(boolean onlyUdpReport) {
        mOnlyUdpReport = onlyUdpReport;
        return this;
    }

    public Event setReporterVersion(int reporterVersion) {
        mReporterVersion = reporterVersion;
        return this;
    }

    public int getReporterVersion() {
        return mReporterVersion;
    }
}
