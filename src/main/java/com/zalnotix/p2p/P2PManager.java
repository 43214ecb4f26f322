/*
 * Offers one app-wide entry point that forwards every configuration, task and query call to
 * P2PServiceHolder.INSTANCE. Each method is synchronized on the single enum constant, so calls
 * through this facade run one at a time. Setters return this so they can be chained, as in
 * init(context).setDebug(true).
 */
package com.zalnotix.p2p;

import android.content.Context;

import com.zalnotix.p2p.holder.P2PServiceHolder;

import java.util.List;

public enum P2PManager {
  /**
   * Enum singleton: the JVM creates this instance once, and serialization or reflection cannot
   * produce a second one.
   */
  INSTANCE;

  public synchronized P2PManager isCopyLib(boolean isCopy) {
    P2PServiceHolder.INSTANCE.isCopyLib(isCopy);
    return this;
  }

  public synchronized P2PManager init(Context context) {
    P2PServiceHolder.INSTANCE.init(context);
    return this;
  }

  public synchronized P2PManager setDebug(boolean isDebug) {
    P2PServiceHolder.INSTANCE.setDebug(isDebug);
    return this;
  }

  public synchronized boolean isInit() {
    return P2PServiceHolder.INSTANCE.isInit();
  }

  /**
   * Does the same as unbindService below; both forward to the holder's unbindService.
   */
  public synchronized void recycle() {
    P2PServiceHolder.INSTANCE.unbindService();
  }

  public synchronized boolean cancel(P2PTask task) {
    return P2PServiceHolder.INSTANCE.cancel(task);
  }

  public synchronized void cancelAll() {
    P2PServiceHolder.INSTANCE.cancelAll();
  }

  /**
   * Passes the holder's boolean back unchanged, with the listener handed through as given.
   */
  public synchronized boolean executeTask(P2PTask task, IP2PListener listener) {
    return P2PServiceHolder.INSTANCE.execute(task, listener);
  }

  /**
   * Returns this for chaining rather than any result of the share call.
   */
  public synchronized P2PManager executeShare(P2PTask task) {
    P2PServiceHolder.INSTANCE.share(task);
    return this;
  }

  public synchronized P2PManager setHasTasksListener(IHasTasksListener listener) {
    P2PServiceHolder.INSTANCE.setHasTasksListener(listener);
    return this;
  }

  public synchronized List<String> getTasksFileId() {
    return P2PServiceHolder.INSTANCE.getTasksFileId();
  }

  public synchronized void unbindService() {
    P2PServiceHolder.INSTANCE.unbindService();
  }

  public synchronized int getVersion() {
    return P2PServiceHolder.INSTANCE.getVersion();
  }

  public synchronized boolean isBind() {
    return P2PServiceHolder.INSTANCE.isBind();
  }

  public synchronized boolean checkParams(P2PParams params) {
    return P2PServiceHolder.INSTANCE.checkParams(params);
  }

  /**
   * Like the other setters, this only forwards the value to the holder; any effect depends on what
   * the holder does with it.
   */
  public synchronized P2PManager setIsBindService(boolean isBind) {
    P2PServiceHolder.INSTANCE.setIsBindService(isBind);
    return this;
  }

  public synchronized P2PManager setIsDeleteFailFile(boolean isDelete) {
    P2PServiceHolder.INSTANCE.setIsDeleteFailFile(isDelete);
    return this;
  }

  public synchronized P2PManager setUDPPostfixHost(String host) {
    P2PServiceHolder.INSTANCE.setUDPPostfixHost(host);
    return this;
  }

  public synchronized P2PManager setUDPTracker(boolean UDPTracker) {
    P2PServiceHolder.INSTANCE.setUDPTracker(UDPTracker);
    return this;
  }

  public synchronized P2PManager isShare(boolean isShare) {
    P2PServiceHolder.INSTANCE.isShare(isShare);
    return this;
  }
}
