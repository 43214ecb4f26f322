/*
 * Holds one custom reporting event: an action name, a positive event id and two key/value maps.
 * The full constructor checks the name and id, then copies any given maps into this object's own
 * ConcurrentHashMaps, and the two shorter constructors delegate to it.
 */
package com.zalnotix.base.generalness.video.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自定义事件上报 数据模型
 */
public class XMVideoViewReporter implements Serializable {

  public String actionName;
  public Map<String, Object> common = new ConcurrentHashMap<>();
  public Map<String, Object> extra = new ConcurrentHashMap<>();
  public int eventId;

  /**
   * Throws NullPointerException when actionName is empty or eventId is zero or negative; null maps
   * are skipped, while a non-null map holding a null key or value fails in putAll, since
   * ConcurrentHashMap rejects nulls.
   */
  public XMVideoViewReporter(@NonNull String actionName, @Nullable Map<String, Object> common, @Nullable Map<String, Object> extra, @NonNull int eventId) {
    if (TextUtils.isEmpty(actionName) || eventId <= 0)
      throw new NullPointerException("actionName or eventId must be NonNull , you must set value for it");
    this.actionName = actionName;
    if (common != null)
      this.common.putAll(common);
    if (extra != null)
      this.extra.putAll(extra);
    this.eventId = eventId;
  }

  public XMVideoViewReporter(String actionName, Map<String, Object> common, int eventId) {
    // The single map given here is stored as extra, and common stays empty.
    this(actionName, null, common, eventId);
  }

  public XMVideoViewReporter(String actionName, int eventId) {
    this(actionName, null, null, eventId);
  }

  @Override
  public String toString() {
    return "XMVideoViewReporter{" +
        "actionName='" + actionName + '\'' +
        ", common=" + common +
        ", extra=" + extra +
        ", eventId=" + eventId +
        '}';
  }
}
