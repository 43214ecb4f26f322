/*
 * Works out from segment durations and the PlayTimeConfig limits up to which segment index each
 * stage lasts, and times the stages for reporting. checkStageOne arms a latch that awaitStageOne
 * blocks on until releaseStageOne or a reset counts it down. checkStageTwo resets everything and
 * recomputes the stage-two index that getStageTwoStatus compares against. failStageTwo and
 * finishStageThree report the time since startStageTwo at most once per reset.
 */
package com.zalnotix.vd.player;

import android.os.SystemClock;

import com.zalnotix.vd.PlayTimeConfig;
import com.zalnotix.vd.VcContext;
import com.zalnotix.vd.bean.Ts;
import com.zalnotix.vd.bean.TsItem;
import com.zalnotix.vd.ui.DebugDialog;
import com.zalnotix.vd.util.LogUtil;
import com.zalnotix.vd.util.UdpReporter;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StageChecker {

    /**
     * 阶段一
     */
    private CountDownLatch stageOneLatch;
    /**
     * Index of the segment whose download lets startup proceed, or -1 when no startup delay is
     * set.
     */
    private int stageOneIndex = -1;
    /**
     * 阶段二
     */
    private boolean waiting = false;
    private int stageTwoIndex = -1;
    private long stageStart = 0;
    private long stageThreeStart = 0;
    private long stageDuration = 0;
    private long waitStart = 0;

    /**
     * Durations are multiplied by 1000 before they are compared with the limits. Example: with a
     * begin limit of 5000 and 2-second segments, cumulative times run 2000, 4000, 6000, so the
     * delay lasts until segment 1. With a total limit of 5000, the stage-two end is segment 2,
     * because isInRange also counts the segment that crosses the limit.
     */
    public synchronized void checkStageOne(List<Ts> tsList) {
        PlayTimeConfig vcConfig = VcContext.INSTANCE.getVcConfig();
        if (vcConfig == null) {
            return;
        }
        long cbs = vcConfig.getWaitBeginTime();
        long cts = vcConfig.getTotalAccelTime();
        if (cbs <= 0 && cts <= 0) { // 未配置时不阻塞播放
            return;
        }
        waiting = cts > 0;
        int delayBegin = -1;
        int firstStageEnd = -1;
        int secondStageEnd = -1;
        long time = 0;
        for (int i = 0; i < tsList.size(); i++) {
            Ts ts = tsList.get(i);
            int current = (int) (ts.duration * 1000);
            time += current;
            if (isWithinLimit(cbs, time)) { // 起播延迟范围内，未配置时直接起播
                delayBegin = i;
            }
            if (isInRange(0, time, current)) {
                firstStageEnd = i;
            } else if (isInRange(cts, time, current)) { // 阶段二
                secondStageEnd = i;
            }
        }
        if (delayBegin >= 0) { // 起播延迟
            LogUtil.d("StageChecker", "起播延迟直到第" + delayBegin + "片下载完成");
            stageOneLatch = new CountDownLatch(1);
            stageOneIndex = delayBegin;
        } else {
            LogUtil.d("StageChecker", "没有配置起播延迟");
        }
        logStageIndexes(firstStageEnd, secondStageEnd);
    }

    /**
     * Starts from a full reset, which releases a pending awaitStageOne. Durations are summed
     * without scaling, and the found positions are shifted by serverIndex to match the caller's
     * indexes. waiting is set only when the CDN limit is unset and the total limit is set.
     */
    public synchronized void checkStageTwo(List<TsItem> tsList, int serverIndex) {
        PlayTimeConfig vcConfig = VcContext.INSTANCE.getVcConfig();
        if (vcConfig == null) {
            return;
        }
        reset();
        long cba = vcConfig.getCdnAccelTime();
        long cts = vcConfig.getTotalAccelTime();
        if (cba <= 0 && cts <= 0) { // 未配置时不阻塞播放
            return;
        }
        waiting = cba <= 0;
        int firstStageEnd = -1;
        int secondStageEnd = -1;
        long time = 0;
        for (int i = 0; i < tsList.size(); i++) {
            TsItem ts = tsList.get(i);
            time += ts.duration;
            if (isInRange(cba, time, ts.duration)) {
                firstStageEnd = i + serverIndex;
            } else if (isInRange(cts, time, ts.duration)) {
                secondStageEnd = i + serverIndex;
            }
        }
        logStageIndexes(firstStageEnd, secondStageEnd);
    }

    /**
     * Counts the latch down but keeps the reference, so later awaitStageOne calls return at once
     * until checkStageOne arms a new latch.
     */
    private void reset() {
        if (stageOneLatch != null) {
            stageOneLatch.countDown();
        }
        stageOneIndex = -1;

        waiting = false;
        stageTwoIndex = -1;
        stageStart = 0;
        stageThreeStart = 0;
        stageDuration = 0;
        waitStart = 0;
    }

    /**
     * Reads the latch without the lock and blocks the calling thread. An interrupt is printed, and
     * the method then returns as if the latch had been released.
     */
    public void awaitStageOne() {
        CountDownLatch latch = stageOneLatch;
        if (latch != null) {
            try {
                LogUtil.d("StageChecker", "等待起播下载量满足");
                latch.await();
                LogUtil.d("StageChecker", "起播下载量满足");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseStageOne() {
        if (stageOneLatch != null) {
            stageOneLatch.countDown();
            stageOneLatch = null;
        }
        stageOneIndex = -1;
    }

    public int getStageOneIndex() {
        return stageOneIndex;
    }

    private void logStageIndexes(int firstStageEnd, int secondStageEnd) {
        LogUtil.d("StageChecker", firstStageEnd < 0 ? "没有配置阶段一" : "阶段一直到第" + firstStageEnd + "片下载完成");
        LogUtil.d("StageChecker", secondStageEnd < 0 ? "没有配置阶段二" : "阶段二直到第" + secondStageEnd + "片下载完成");
        // Besides logging, this is where both check methods store stageTwoIndex.
        stageTwoIndex = secondStageEnd;
    }

    private void reportStageTime(boolean success, String message) {
        long start = stageStart;
        // Reports only after stage two has started and before any earlier report, so a failure
        // followed by a success, or the reverse, sends a single result.
        if (start > 0 && stageDuration == 0) {
            long duration = SystemClock.elapsedRealtime() - start;
            stageDuration = duration;
            // 上报播放时间
            UdpReporter.reportUdpPlayResult(duration, success, message);
            DebugDialog dialog = VcContext.INSTANCE.getDebugDialog();
            if (dialog != null) {
                dialog.setStageMsg(0, duration, message);
            }
        }
    }

    /***********************
     * 阶段二
     **********************/
    public void startStageTwo() {
        if (stageStart == 0) {
            LogUtil.d("StageChecker", "开始阶段二");
            stageStart = SystemClock.elapsedRealtime();
            stageDuration = 0;
        }
        DebugDialog dialog = VcContext.INSTANCE.getDebugDialog();
        if (dialog != null) {
            dialog.setStageMsg(0, stageDuration, "进行中");
        }
    }

    public void failStageTwo(String message) {
        LogUtil.d("StageChecker", "阶段二失败：" + message);
        reportStageTime(false, message);
        stageTwoIndex = -1;
    }

    public void finishStageThree() {
        if (stageThreeStart == 0) {
            LogUtil.d("StageChecker", "开始阶段三");
            stageThreeStart = SystemClock.elapsedRealtime();
            reportStageTime(true, "成功");
        }
    }

    public boolean isStalled() {
        PlayTimeConfig vcConfig = VcContext.INSTANCE.getVcConfig();
        if (vcConfig == null) {
            return true;
        }
        long udpAccelTimeout = vcConfig.getUdpAccelTimeout();
        // A missing config counts as stalled. If markWaiting has not run, waitStart is 0, so while
        // waiting the whole uptime counts as time waited.
        return waiting && SystemClock.elapsedRealtime() - waitStart > udpAccelTimeout;
    }

    public void markWaiting() {
        if (waitStart == 0) {
            waitStart = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void clearWaiting() {
        waiting = false;
    }

    public synchronized int getStageTwoStatus(int index) {
        // Example: with stageTwoIndex 7, index 7 gives 2 and index 8 gives 0; with -1, every
        // non-negative index gives 0.
        return index <= stageTwoIndex ? 2 : 0;
    }

    public synchronized void resetAll() {
        reset();
    }

    private boolean isWithinLimit(long limit, long time) {
        return limit > 0 && time <= limit;
    }

    /**
     * True when the cumulative time is within the limit, or when this segment began before the
     * limit, so the segment that crosses the limit is included.
     */
    private boolean isInRange(long limit, long time, long dur) {
        return limit > 0 && (time <= limit || time - dur < limit);
    }
}
