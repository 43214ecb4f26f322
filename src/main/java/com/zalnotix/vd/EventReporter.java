/*
 * Turns playback, download and transport events into numbered report objects and uploads them as
 * JSON via MonitorReq. Every event method except momentReport goes through startReport.
 * startReport buffers reports and, while uploads are open, sends the buffer as one batch at 15
 * entries; momentReport sends at once. Upload failures return through onHttpError into cacheError,
 * which refills the buffer within a 1500 cap. execute seeds the index counter, and stop clears the
 * buffer and makes later reports and failure callbacks be dropped until execute runs again.
 */
package com.zalnotix.vd;

import com.google.gson.Gson;
import com.zalnotix.base.http.callback.impl.SimpleHttpObserver;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.vd.bean.report.BaseReport;
import com.zalnotix.vd.bean.report.BufReport;
import com.zalnotix.vd.bean.report.CdnReport;
import com.zalnotix.vd.bean.report.M3u8Report;
import com.zalnotix.vd.bean.report.M3u8StopReport;
import com.zalnotix.vd.bean.report.MomentItem;
import com.zalnotix.vd.bean.report.MomentReport;
import com.zalnotix.vd.bean.report.TsReport;
import com.zalnotix.vd.bean.report.UdpReport;
import com.zalnotix.vd.bean.report.VcStartReport;
import com.zalnotix.vd.bean.request.MonitorReq;
import com.zalnotix.vd.bean.request.MonitorResp;

import java.util.ArrayList;
import java.util.List;

public enum EventReporter {
  INSTANCE;

  /**
   * Batch size at which startReport uploads while reporting is open.
   */
  private static final int MAX_NORMAL_CACHE_SIZE = 15;
  /**
   * Buffer cap: startReport drops the oldest report at this size, and cacheError drops failed
   * reports that would exceed it.
   */
  private static final int MAX_CACHE_SIZE = 1500;

  /* 是否上报数据 */
  private boolean isOpen = false;
  /* 上报事件序号, 以时间戳为起点 */
  private long mIndex;
  /* 上报数据缓存 */
  private List<BaseReport> mReportList = new ArrayList<>();
  /* 当前观察的 ts 文件 */
  private int mRunningTsIndex;
  /* 当前观察的 ts 文件 */
  private String mRunningTsName;

  /* 是否已停止采集 */
  private boolean isDestroy = false;

  /**
   * Seeds the counter only when it is zero, so repeated calls keep one sequence. The seed is the
   * current time in milliseconds times ten, e.g. 1,000 ms gives a first index of 10,000. Also
   * lifts the stopped state.
   */
  public synchronized void execute() {
    isDestroy = false;
    if (mIndex == 0) {
      mIndex = System.currentTimeMillis() * 10;
    }
  }

  /**
   * Afterwards startReport and cacheError ignore input; the counter returns to zero so the next
   * execute reseeds it, and buffered reports are discarded unsent.
   */
  public synchronized void stop() {
    isDestroy = true;
    isOpen = false;
    mIndex = 0L;
    mReportList.clear();
  }

  /**
   * 设置是否上报数据.
   */
  public void setOpen(boolean open) {
    // Unsynchronized write; startReport reads the flag under the lock, so a change applies from
    // the next buffered report.
    isOpen = open;
  }

  public boolean isOpen() {
    return isOpen;
  }

  /**
   * Sends one report immediately; on an HTTP error the same report goes to cacheError and waits in
   * the buffer for the next batch.
   */
  private void record(final BaseReport report) {
    SimpleHttpObserver observer = new SimpleHttpObserver() {
      @Override
      public void onHttpError(String request, int errorCode, HttpError error) {
        cacheError(report);
      }
    };

    String content = new Gson().toJson(report);
    MonitorReq req = new MonitorReq(content);
    req.execute(observer, MonitorResp.class);
  }

  /**
   * On an HTTP error the callback passes this same list to cacheError, which is why startReport
   * hands it over and starts a new list instead of clearing it.
   */
  private void record(final List<BaseReport> list) {
    SimpleHttpObserver observer = new SimpleHttpObserver() {
      @Override
      public void onHttpError(String request, int errorCode, HttpError error) {
        cacheError(list);
      }
    };

    String content = new Gson().toJson(list);
    MonitorReq req = new MonitorReq(content);
    req.execute(observer, MonitorResp.class);
  }

  /** 同一次事件的唯一标识 */
  private synchronized long getIndex() {
    // Post-increment under the lock gives every report a distinct, increasing index even with
    // concurrent callers.
    return mIndex++;
  }

  /**
   *  缓存数据, 达到数量后批量上传.
   */
  private synchronized void startReport(BaseReport report) {
    if (isDestroy) {
      return;
    }

    // An empty buffer just takes the report; the cap and upload checks run from the second report
    // on.
    if (mReportList.isEmpty()) {
      mReportList.add(report);
    } else {
      if (mReportList.size() >= MAX_CACHE_SIZE) {
        mReportList.remove(0);
      }

      mReportList.add(report);

      if (isOpen()) {
        // While uploads are closed the buffer only grows toward the cap; once open, the next
        // report that leaves 15 or more sends the whole backlog in one batch.
        if (mReportList.size() >= MAX_NORMAL_CACHE_SIZE) {
          record(mReportList);
          mReportList = new ArrayList<>();
        }
      }
    }
  }

  /**
   * 记录上传失败的上报记录.
   *
   * @param failReportList 上报失败记录
   */
  private synchronized void cacheError(List<BaseReport> failReportList) {
    if (isDestroy) {
      return;
    }

    // Excess over the cap if the whole failed batch were appended. Example: 1490 buffered and 15
    // failed give 5, so the first 5 failed reports are skipped and the last 10 fill the buffer to
    // exactly 1500; an excess of the batch size or more adds nothing.
    int deleteSize = failReportList.size() + mReportList.size() - MAX_CACHE_SIZE;
    if (deleteSize > 0) {
      if (deleteSize >= failReportList.size()) {
        return;
      }
      failReportList = failReportList.subList(deleteSize, failReportList.size());
    }
    mReportList.addAll(failReportList);
  }

  private synchronized void cacheError(BaseReport report) {
    if (isDestroy) {
      return;
    }
    // A single failed report is kept only while fewer than 1499 are buffered.
    if (mReportList.size() >= MAX_CACHE_SIZE - 1 ) {
      return;
    }
    mReportList.add(report);
  }

  /**
   *  VC 事件上报.
   */
  public void vcStart() {
    VcStartReport report = new VcStartReport(getIndex(), 1, "VC启动");
    // Package and version come from VcContext.init; before init they read as empty and 0.
    report.appPkgName = VcContext.INSTANCE.getPackageName();
    report.appVersion = VcContext.INSTANCE.getVersionCode();
    report.sdkVersion = 10005;

    startReport(report);
  }

  public void vcStop() {
    startReport(new BaseReport(getIndex(), 1, "VC关闭"));
  }

  /**
   *  实时数据上报
   */
  public void momentReport(String momentInfo, List<MomentItem> momentItemList) {
    // Skipped entirely when uploads are closed; it enters the buffer only if its upload fails.
    if (isOpen) {
      MomentReport report = new MomentReport(getIndex(), 1, "实时上报");
      report.globalMsg = momentInfo + "\nsdk版本 10005";
      report.list = momentItemList;

      record(report);
    }
  }

  /** 播放器缓冲 */
  public void playerBufStart() {
    BufReport report = new BufReport(getIndex(), 0, "播放器开始缓冲");
    // Segment last announced by tsStart; before any tsStart these are 0 and null.
    report.tsIndex = mRunningTsIndex;
    report.ts = mRunningTsName;

    startReport(report);
  }

  public void playerBufStop() {
    BufReport report = new BufReport(getIndex(), 0, "播放器结束缓冲");
    report.tsIndex = mRunningTsIndex;
    report.ts = mRunningTsName;

    startReport(report);
  }

  /**
   *  M3U8 事件上报.
   *
   *  M3u8 下载开始
   */
  public void m3u8Start(String m3u8Url) {
    M3u8Report report = new M3u8Report(getIndex(), 2, "M3U8开始下载");
    report.url = m3u8Url;

    startReport(report);
  }

  public void m3u8Stop(String m3u8Url, String msg) {
    M3u8StopReport report = new M3u8StopReport(getIndex(), 2, "M3U8结束下载");
    report.url = m3u8Url;
    report.msg = msg;

    startReport(report);
  }

  public void playerM3u8(String msg) {
    M3u8StopReport report = new M3u8StopReport(getIndex(), 2, "播放器M3U8");
    report.msg = msg;

    startReport(report);
  }

  /**
   *  TS 事件上报.
   *
   *  TS 下载开始
   */
  public void tsStart(int index, String tsName) {
    // 记录当前正在下载的 ts
    mRunningTsIndex = index;
    // playerBufStart and playerBufStop read these two fields, as they take no segment arguments.
    mRunningTsName = tsName;

    TsReport report = new TsReport(getIndex(), 3, "TS开始下载");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = "播放器请求ts";

    startReport(report);
  }

  public void tsStop(int index, String tsName, String msg) {
    TsReport report = new TsReport(getIndex(), 3, "TS结束下载");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = msg;

    startReport(report);
  }

  /**
   *  CDN 事件上报.
   *
   *  CDN 下载开始&结束
   */
  public void cdnStart(int tsIndex, String tsName, String cdnUrl, long delayDuration, String reqId) {
    CdnReport report = new CdnReport(getIndex(), 3, "CDN开始下载");
    report.reqId = reqId;
    report.tsIndex = tsIndex;
    report.ts = tsName;
    report.url = cdnUrl;
    report.msg = "CDN开始下载, 提前缓冲时长 " + delayDuration;

    startReport(report);
  }

  public void cdnStop(int tsIndex, String tsName, String cdnUrl, String result) {
    TsReport report = new TsReport(getIndex(), 3, "CDN结束下载");
    report.tsIndex = tsIndex;
    report.ts = tsName;
    report.msg = cdnUrl;
    report.msg = result;

    startReport(report);
  }

  /**
   *  UDP 事件上报
   *
   *  UDP 下载开始&结束
   */
  public void udpStart(int index, String tsName, String udpInfo, String requestId) {
    // Only the start event carries the request id; udpStop uses a plain TsReport.
    UdpReport report = new UdpReport(getIndex(), 3, "UDP开始下载");
    report.reqId = requestId;
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = udpInfo;

    startReport(report);
  }

  public void udpStop(int index, String tsName, String result) {
    TsReport report = new TsReport(getIndex(), 3, "UDP结束下载");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = result;

    startReport(report);
  }

  /**
   * UDP Tunnel 事件上报.
   */

  public void tunnelStart(int index, String tsName, String result) {
    TsReport report = new TsReport(getIndex(), 3, "开始打通道");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = result;

    startReport(report);
  }

  public void tunnelStop(int index, String tsName, String result) {
    TsReport report = new TsReport(getIndex(), 3, "结束打通道");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = result;

    startReport(report);
  }

  /**
   *  订阅事件上报.
   *
   *  订阅
   */

  public void subscribeStart(int index, String tsName, String result) {
    TsReport report = new TsReport(getIndex(), 3, "开始订阅");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = result;

    startReport(report);
  }

  public void subscribeStop(int index, String tsName, String result) {
    TsReport report = new TsReport(getIndex(), 3, "结束订阅");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = result;

    startReport(report);
  }

  /**
   *  开始传输数据 .
   */
  public void bitmapStart(int index, String tsName, String result) {
    TsReport report = new TsReport(getIndex(), 3, "开始请求数据");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = result;

    startReport(report);
  }

  public void bitmapStop(int index, String tsName, String result) {
    TsReport report = new TsReport(getIndex(), 3, "结束请求数据");
    report.tsIndex = index;
    report.ts = tsName;
    report.msg = result;

    startReport(report);
  }

}
