/*
 * Races several candidate sources for one channel and hands playback to the first one whose
 * progress reaches the threshold. onStart copies the source list into a queue, starts the first
 * source and posts a check message. Each check runs through WeakHandler and polls every live item.
 * It appends one round of status, time and wait values, then picks a winner, starts the next
 * queued source, keeps waiting, or reports failure. currentDownloader and currentIndex hold the
 * winner for the getters, and getMultiInfo reads the per-round lists for reporting.
 */
package com.gartera.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyviria.download.BaseDownload;
import com.cyviria.ppcore.Timer;
import com.gartera.bean.player.MultiInfo;
import com.gartera.bean.player.MultiItem;
import com.gartera.bean.player.MultiItemInfo;
import com.gartera.bean.response.bean.TvUrlBean;
import com.gartera.h.server.InfoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiSourceDownloader extends TvUrlDownloader {
    private static final int MSG_WHAT_CHECK_STATUS = 1;

    // 选定线路的进度阙值
    private static int progressThreshold = 30;
    private static int pollIntervalMs = 4000;
    /**
     * Compared with each item's getTime() in checkItems; an item over this limit is released, its
     * wrapper cleared, and it is no longer counted.
     */
    private static int maxItemTimeMs = 60 * 60 * 1000; // 每项任务超时时间

    /**
     * Set by reset and cleared by onStop; scheduleNext and checkItems both return early when it is
     * false, which ends the polling chain.
     */
    private Boolean running2 = false;
    private Handler handler2 = null;

    private List<TvUrlBean> pendingUrls; //未处理的备用线路
    /**
     * Filled once in onStart with every url in original order; getMultiInfo relies on the
     * still-queued urls being its tail.
     */
    private List<String> urlHistory; //所有线路的链接
    /**
     * Gets one code per round: 1 when a source is started, 2 while waiting, 0 when nothing is left
     * to start, 4 when a winner is picked, and 3 replacing that round's code on failure.
     */
    private List<Integer> statusList; // 状态列表
    /**
     * Like timeList and statusList, seeded with one entry by reset and extended once per check, so
     * entry k of each list belongs to round k.
     */
    private List<Integer> waitList; // 添加下一项线路时最小的等待间隔, 初始记录为 0
    private List<Long> timeList; // 每个状态对应的时间, 初始记录为 0

    private List<MultiItem> items; // 多源下载内容
    /**
     * Stays null until a source wins, so getUrl2, getRate and getPlayedProgress return their
     * defaults until then.
     */
    private DownloadWrapper currentDownloader; // 已就绪的下载器

    private int currentIndex = 0; //选定线路在多源列表中的索引
    private Timer timer;  // 内部计时器
    private int failCount = 0;
    private int round; // 每次触发检测 +1
    private long startTime; // 传给下载器的开始时间

    private com.gartera.manager.ReportManager config;

    public MultiSourceDownloader(Context context) {
        super(context);
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // that thread needs a Looper and every check runs on it.
        handler2 = new WeakHandler(this);
    }

    /**
     * Drops any previous queue before copying, so a second call replaces the queue instead of
     * appending to it.
     */
    @Override
    public void setUrls(List<TvUrlBean> urls) {
        super.setUrls(urls);
        if (pendingUrls != null) {
            pendingUrls.clear();
            pendingUrls = null;
        }

        if (urls != null) {
            // A separate list, because onStart and checkItems remove entries from its front while
            // the list handed to super stays as given.
            pendingUrls = new ArrayList<>();
            pendingUrls.addAll(urls);
        }
    }

    @Override
    public void onStart() {
        // A missing or empty list fails at once with code 2 and no check is scheduled.
        if (pendingUrls == null || pendingUrls.size() == 0) {
            notifyError(2);
            return;
        }

        // Registers this instance as the static info source; onRelease clears it only if it still
        // points here.
        InfoHandler.infoSource = this;
        // reset must run first: it recreates urlHistory and sets running2, without which
        // scheduleNext below would do nothing.
        reset();

        // urlHistory takes every url before the first is removed, so it keeps the full original
        // order.
        for (int i = 0; i < pendingUrls.size(); i++) {
            urlHistory.add(pendingUrls.get(i).getValue());
        }

        // Only one source starts now; the rest are added one at a time by checkItems.
        TvUrlBean tvUrlBean = pendingUrls.remove(0);
        addUrlItem(tvUrlBean);

        // The first check runs about 100 ms later through handler2.
        scheduleNext();
    }

    /**
     * A url that createDownload cannot handle still gets a MultiItem with a null wrapper, so it
     * shows in reports but every check skips it. The item is stamped with the current round before
     * its wrapper starts.
     */
    private void addUrlItem(TvUrlBean tvUrlBean) {
        String value = tvUrlBean.getValue();
        int sourceType = tvUrlBean.getSourceType();
        BaseDownload downloader = createDownload(value, sourceType);
        DownloadWrapper downloadWrapper = null;

        if (downloader != null) {
            downloadWrapper = new DownloadWrapper(downloader, config, startTime);
        }

        MultiItem item = new MultiItem(round, value, downloadWrapper, tvUrlBean.isHD(), 0L);
        items.add(item);

        if (downloadWrapper != null) {
            downloadWrapper.start(value);
        }
    }

    private void scheduleNext() {
        if (!running2){
            return;
        }
        // Removing any queued check first keeps at most one check message pending, so repeated
        // calls never speed up polling.
        cancelScheduled();
        handler2.sendEmptyMessageDelayed(MSG_WHAT_CHECK_STATUS, 100);
    }

    private void cancelScheduled() {
        if (handler2.hasMessages(MSG_WHAT_CHECK_STATUS)) {
            handler2.removeMessages(MSG_WHAT_CHECK_STATUS);
        }
    }

    /**
     * Seeds status 1, time 0 and wait 0 as round zero, and a new Timer makes later timer.getTime()
     * values relative to this start.
     */
    private void reset() {
        round = 0;
        currentIndex = 0;
        failCount = 0;
        statusList = new ArrayList<>();
        items = new ArrayList<>();
        timeList = new ArrayList<>();
        running2 = true;
        timer = new Timer();
        statusList.add(1);
        timeList.add(0L);
        urlHistory = new ArrayList<>();
        waitList = new ArrayList<>();
        waitList.add(0);
    }

    /**
     * The winner is only stopped here, not released, so onRelease can still release it; every
     * other wrapper is released now.
     */
    @Override
    public void onStop() {
        running2 = false;
        cancelScheduled();
        if (currentDownloader != null) {
            currentDownloader.stop();
        }

        for (int i = 0; i < items.size(); i++) {
            MultiItem item = items.get(i);
            DownloadWrapper loop = item.getDownloader();
            if (loop != null && (currentDownloader == null || currentDownloader != loop)) {
                loop.release();
            }
        }
    }

    /**
     * Runs onStop first so the losing sources are released before the winner is released and
     * dropped.
     */
    @Override
    public void onRelease() {
        onStop();
        if (currentDownloader != null) {
            currentDownloader.release();
            currentDownloader = null;
        }

        if (InfoHandler.infoSource == this) {
            InfoHandler.infoSource = null;
        }
    }

    public MultiInfo getMultiInfo() {
        MultiInfo multiInfo = new MultiInfo();
        // The reported round is one ahead of the counter, so a fresh start reads as round 1.
        multiInfo.setRound(round + 1);
        multiInfo.setStatus(statusList);
        multiInfo.setTimes(timeList);
        multiInfo.setWaits(waitList);

        // Started items carry their url, start round, progress values and HD flag; queued urls
        // follow with only url and HD flag.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                MultiItem loop = items.get(i);
                MultiItemInfo multiItemInfo = new MultiItemInfo();
                multiItemInfo.setUrl(loop.getUrl());
                multiItemInfo.setStart(loop.getStart());
                multiItemInfo.setCurProgress(loop.getCurProgress());
                multiItemInfo.setProgress(loop.getProgress());
                multiItemInfo.setHd(loop.isHd());
                multiInfo.addItem(multiItemInfo);
            }
        }

        if (pendingUrls != null && pendingUrls.size() > 0) {
            int urlCount = pendingUrls.size();
            int linkCount = urlHistory.size();
            for (int j = 0; j < pendingUrls.size(); j++) {
                TvUrlBean tvUrlBean = pendingUrls.get(j);
                MultiItemInfo multiItemInfo = new MultiItemInfo();
                // Queued urls are the tail of urlHistory because entries only leave pendingUrls
                // from the front. Example: 5 urls with 2 started leave 3 queued, so j = 0..2 maps
                // to indices 5 - 3 + j = 2..4.
                multiItemInfo.setUrl(urlHistory.get(linkCount - urlCount + j));
                multiItemInfo.setHd(tvUrlBean.isHD());
                multiInfo.addItem(multiItemInfo);
            }
        }
        return multiInfo;
    }

    @Override
    public int getPlayedProgress() {
        if (currentDownloader != null) {
            return currentDownloader.getProgress();
        }
        return 0;
    }

    @Override
    public int getRate() {
        if (currentDownloader != null) {
            return currentDownloader.getRate();
        }
        return 0;
    }

    @Override
    public String getUrl2() {
        // Uses currentIndex, which checkItems sets together with currentDownloader.
        return currentDownloader == null ? "" : items.get(currentIndex).getUrl();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Holds the downloader weakly so a pending delayed message does not keep a discarded instance
     * alive; once it is collected, messages are ignored.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<MultiSourceDownloader> owner;

        public WeakHandler(MultiSourceDownloader owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner.get() == null) return;
            if (msg.what == MSG_WHAT_CHECK_STATUS) {
                owner.get().checkItems();
            }
        }
    }

    private void checkItems() {
        if (!running2) {
            return;
        }

        // Each check is one round: its time is appended now, and exactly one wait entry and one
        // status entry are appended below.
        round++; //开始检查前轮次
        timeList.add(timer.getTime());

        // Counts checks since the last source was started; it is compared with avg below and reset
        // to 0 when the next queued url starts.
        failCount++; //开始检查前失败次数+1
        boolean isAnyFound = false;
        int maxProgress = -1;
        int maxIndex = -1;
        int minProgress = Integer.MAX_VALUE;
        int minIndex = -1;
        int sumDiff = 0;
        List<DownloadSource> records = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            MultiItem item = items.get(i);
            DownloadWrapper downloadSource = item.getDownloader();
            if (downloadSource == null) {
                continue;
            }

            // An item past maxItemTimeMs is released and its wrapper cleared, so this and every
            // later round skip it.
            if (item.getTime() > maxItemTimeMs) {
                downloadSource.release();
                item.setDownloader(null);
                continue;
            }

            downloadSource.isPrepared();

            // records holds only items with a live wrapper, in item order.
            records.add(createRecord(downloadSource));

            // The change from the item's check baseline is summed over all items; a drop in
            // progress lowers the sum.
            int curProgress = downloadSource.getProgress();
            int preProgress = item.getCheckPregress();
            item.updateProgress(curProgress);

            if (curProgress != preProgress) {
                sumDiff += (curProgress - preProgress);
            }

            // Ties go to the later item for the maximum (>=) and to the earlier item for the
            // minimum (<).
            if (curProgress >= maxProgress) {
                maxProgress = curProgress;
                maxIndex = i;
            }

            if (curProgress < minProgress) {
                minProgress = curProgress;
                minIndex = i;
            }
        }

        // Adding 9 before dividing by 10 rounds a non-negative total up: a gain of 25 gives 34 /
        // 10 = 3, a gain of 0 gives 0.
        sumDiff = sumDiff + 9;
        int avg = sumDiff / 10;
        waitList.add(avg);

        // 通过进度阙值判断, 是否已有就绪的下载器
        if (maxProgress >= progressThreshold) {
            isAnyFound = true;
        }

        // createRecord stores progress in type and rate in index, so notifyProgress receives the
        // leading item's progress, its rate and the elapsed time.
        int recordSize = records.size();
        if (recordSize != 0 && recordSize > maxIndex) {
            DownloadSource maxRecord = records.get(maxIndex);
            notifyProgress(maxRecord.type, maxRecord.getIndex(), timer.getTime());
        }

        // 停所有未用线路
        if (isAnyFound) {

            // The winner keeps the download it already has and becomes currentDownloader; every
            // other item is released.
            currentDownloader = items.get(maxIndex).getDownloader();

            for (int i = 0; i < items.size(); i++) {
                MultiItem item = items.get(i);
                if (i != maxIndex) {
                    item.release();
                }
            }
            currentIndex = maxIndex;

            // 进入播放
            notifyReady(createRecord(currentDownloader), maxIndex, timer.getTime());
            // Both notifications carry timer time since reset; status 4 closes the round, and
            // returning here posts no further check.
            notifyPlay(currentDownloader.getPlayUrl(), timer.getTime());
            statusList.add(4);
            return;
        }

        // With nothing queued the round is marked 0 and only the existing items keep running.
        if (pendingUrls == null || pendingUrls.size() == 0) {
            statusList.add(0);
        } else {
            // Keep waiting while the checks since the last start stay within avg. Example: with
            // avg 3, checks 1 to 3 wait and the fourth may start the next url.
            if (failCount <= avg) {
                statusList.add(2);
            } else {
                // Even then the next url waits while the newest item's getTime() is below its
                // getExecuteTime().
                int lastIndex = items.size() - 1;
                boolean isLastOnTime = false;
                if (lastIndex > -1) {
                    MultiItem lastItem = items.get(lastIndex);
                    if (lastItem.getTime() < lastItem.getExecuteTime()) {
                        isLastOnTime = true;
                    }
                }

                if (!isLastOnTime) {
                    // Every item's check baseline is moved before the next url starts, so later
                    // gains are summed from this point.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).updateCheckProgress();
                    }

                    TvUrlBean tvUrlBean = pendingUrls.remove(0);
                    addUrlItem(tvUrlBean);
                    failCount = 0;
                    statusList.add(1);
                } else {
                    statusList.add(2);
                }
            }
        }

        if (minIndex != maxIndex && minIndex > -1) {
            MultiItem minItem = items.get(minIndex);
        }

        //判断下一次的触发时机
        int count = 0;
        // Polling continues while more than one item has a live wrapper, or while the item at
        // minIndex is the only one and still within maxItemTimeMs.
        for (int i = 0; i < items.size(); i++) {
            DownloadWrapper loop = items.get(i).getDownloader();
            if (loop != null) {
                count++;
            }
        }

        if (count > 1) {
            scheduleNext();
            return;
        } else if (count == 1 && minIndex > -1) {
            MultiItem last = items.get(minIndex);
            if (last.getTime() <= maxItemTimeMs) {
                scheduleNext();
                return;
            }
            last.release();
        }

        // Otherwise the run fails: this round's status becomes 3, error code 1 is sent and no
        // check is posted. This also happens when no item has a live wrapper, even if urls are
        // still queued.
        statusList.remove(statusList.size() - 1);
        statusList.add(3);
        notifyError(1);
    }

    /**
     * The url field is always the literal "0", and name holds the wrapper's source url.
     */
    private DownloadSource createRecord(DownloadWrapper downloadWrapper) {
        DownloadSource downloadSource = new DownloadSource();
        downloadSource.setUrl(0 + "");
        downloadSource.setName(downloadWrapper.getSrcUrl());
        downloadSource.setType(downloadWrapper.getProgress());
        downloadSource.setIndex(downloadWrapper.getRate());
        return downloadSource;
    }
}
