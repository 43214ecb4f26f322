/*
 * Splits a segment list into a start-delay point and two acceleration stages by adding up segment
 * durations against thresholds from the VcContext config, then times those stages as the player
 * reports progress. planStartDelay or planStages fill in the stage end indices that stageOf reads
 * later; planStartDelay may also arm a one-shot latch that awaitStartDelay blocks on until
 * releaseStartDelay or a reset counts it down. The stage start and finish methods record
 * elapsed-time costs, and the zero-cost guards stop a stage from being reported again once its
 * cost is set. markCheckStart, stopWaiting and isTimedOut together decide whether waiting has
 * passed the UDP acceleration timeout.
 */
package com.zalnotix.vc.player;

import android.os.SystemClock;

import com.zalnotix.vc.AccelTimeouts;
import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.bean.Ts;
import com.zalnotix.vc.bean.TsItem;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.LogUtil;
import com.zalnotix.vc.util.UdpReporter;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * vc 的播放阶段和结果的检测，诸如迭代的阶段划分，起播延迟的情况
 */

public class StageChecker {
    /**
     * Armed only by planStartDelay when a start-delay segment is found; null means playback need
     * not wait.
     */
    private CountDownLatch startLatch;
    /**
     * Index of the last segment whose running duration still fits within beginDelay, or -1 when no
     * start delay is pending.
     */
    private int delayIndex = -1;

    /**
     * Unlike planStages, this does not reset timing state first, and it returns without changing
     * anything when the config is missing or all three thresholds are non-positive.
     */
    public synchronized void planStartDelay(List<Ts> segments) {
        AccelTimeouts vcConfig = VcContext.INSTANCE.getVcConfig();
        if (vcConfig == null) {
            return;
        }
        long beginDelay = vcConfig.getBeginDelay();
        long cdnAccelDuration = vcConfig.getCdnAccelDuration();
        long totalAccelDuration = vcConfig.getTotalAccelDuration();
        if (beginDelay <= 0 && cdnAccelDuration <= 0 && totalAccelDuration <= 0) {
            return;
        }

        // Waiting applies only when stage one is off but stage two is configured; planStages uses
        // just cdnAccelDuration <= 0.
        stageWaiting = cdnAccelDuration <= 0 && totalAccelDuration > 0;

        int findStartDelay = -1, findStageOne = -1, findStageTwo = -1;
        long sumDuration = 0;
        int duration;
        for (int i = 0; i < segments.size(); i++) {
            Ts ts = segments.get(i);
            // Scaled by 1000 and truncated to int before summing, whereas planStages sums item
            // durations unscaled.
            duration = (int) (ts.duration * 1000);
            sumDuration += duration;

            // Keeps overwriting, so the result is the last index within beginDelay: with
            // beginDelay 5000 and segments of 2000 each, the sums 2000, 4000 and 6000 give index
            // 1.
            if (isThresholdReached(beginDelay, sumDuration)) {
                findStartDelay = i;
            }

            // Stage two is tested only for segments outside stage one. Example with cdn 5000,
            // total 10000 and 2000 per segment: stage one ends at index 2 (sum 6000, previous 4000
            // < 5000), and stage two ends at index 4 (sum 10000).
            if (isThresholdReachedWithDuration(cdnAccelDuration, sumDuration, duration)) {
                findStageOne = i;
            } else if (isThresholdReachedWithDuration(totalAccelDuration, sumDuration, duration)) {
                findStageTwo = i;
            }
        }
        if (findStartDelay >= 0) {
            LogUtil.d("StageChecker", "起播延迟直到第" + findStartDelay + "片下载完成");
            // A count of one means a single releaseStartDelay or reset lets every waiter proceed.
            startLatch = new CountDownLatch(1);
            delayIndex = findStartDelay;
        } else {
            LogUtil.d("StageChecker", "没有配置起播延迟");
        }
        recordStageEnds(findStageOne, findStageTwo);
    }

    /**
     * 重置状态后按片段列表重新划分阶段，片段序号从 offset 开始计
     */
    public synchronized void planStages(List<TsItem> items, int offset) {
        AccelTimeouts vcConfig = VcContext.INSTANCE.getVcConfig();
        if (vcConfig == null) {
            return;
        }
        // Clears the latch, the stage ends and all timing before replanning, so costs measured
        // earlier are discarded.
        resetState();
        long cdnAccelDuration = vcConfig.getCdnAccelDuration();
        long totalAccelDuration = vcConfig.getTotalAccelDuration();
        long sumDuration = 0;
        if (cdnAccelDuration <= 0 && totalAccelDuration <= 0) {
            return;
        }

        stageWaiting = cdnAccelDuration <= 0;

        int findStageOne = -1, findStageTwo = -1;
        for (int i = 0; i < items.size(); i++) {
            long duration = items.get(i).duration;
            sumDuration += duration;

            if (isThresholdReachedWithDuration(cdnAccelDuration, sumDuration, duration)) {
                // Adding the offset turns list positions into the segment numbers that stageOf is
                // later asked about.
                findStageOne = i + offset;
            } else if (isThresholdReachedWithDuration(totalAccelDuration, sumDuration, duration)) {
                findStageTwo = i + offset;
            }
        }
        recordStageEnds(findStageOne, findStageTwo);
    }


    /**
     * True while the running sum has not passed the threshold; a non-positive threshold disables
     * it.
     */
    private boolean isThresholdReached(long threshold, long sumDuration) {
        //当总时长小于阈值时启用阈值
        return threshold > 0 && sumDuration <= threshold;
    }

    private boolean isThresholdReachedWithDuration(long threshold, long sumDuration, long duration) {
        //sumDuration-duration 允许对 sumDuration 超出 threshold 的片段不要取舍
        if (threshold > 0) {
            // The second clause also accepts the segment that crosses the threshold: with
            // threshold 5000, previous sum 4000 and a 2000 segment, the sum is 6000 > 5000 but
            // 4000 < 5000, so that segment counts.
            return sumDuration <= threshold || (sumDuration - duration) < threshold;
        }
        return false;
    }

    public void awaitStartDelay() {
        // Read into a local so that a concurrent releaseStartDelay nulling the field cannot cause
        // a null dereference; the method is not synchronized, so blocking here does not hold the
        // monitor the synchronized methods need.
        CountDownLatch l = startLatch;
        if (l == null)
            return;
        try {
            LogUtil.d("StageChecker", "等待起播下载量满足");
            l.await();
            LogUtil.d("StageChecker", "起播下载量满足");
        } catch (InterruptedException e) {
            // On interrupt the method returns even though the condition was not met.
            e.printStackTrace();
        }
    }

    public void releaseStartDelay() {
        if (startLatch != null) {
            // Counted down before being dropped so that any thread already in awaitStartDelay is
            // released.
            startLatch.countDown();
            startLatch = null;
        }
        delayIndex = -1;
    }

    public int getDelayIndex() {
        return delayIndex;
    }

    private int stageOneEnd = -1;
    private int stageTwoEnd = -1;

    /**
     * A negative end means the stage is absent, and stageOf then never returns that stage for
     * non-negative indices.
     */
    private void recordStageEnds(int findStageOne, int findStageTwo) {
        LogUtil.d("StageChecker", findStageOne < 0 ? "没有配置阶段一" : "阶段一直到第" + findStageOne + "片下载完成");
        LogUtil.d("StageChecker", findStageTwo < 0 ? "没有配置阶段二" : "阶段二直到第" + findStageTwo + "片下载完成");
        stageOneEnd = findStageOne;
        stageTwoEnd = findStageTwo;
    }

    /**
     * Zero means not started; the start methods test for zero, so each start is stamped only once
     * until resetState.
     */
    private long stageOneStart = 0, stageTwoStart = 0, stageThreeStart = 0;
    private long stageOneCost = 0, stageTwoCost = 0;
    private long checkStart = 0;

    private void finishStageOne() {
        // Only a started stage whose cost is still zero is finished, which keeps repeated calls
        // from reporting twice.
        if (stageOneStart > 0 && stageOneCost == 0) {
            stageOneCost = SystemClock.elapsedRealtime() - stageOneStart;
            UdpReporter.reportCdnPlayStart(stageOneCost);
            DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
            if (debugDialog != null) debugDialog.setStageMsg(stageOneCost, stageTwoCost, "未开始");
        }
    }

    private void finishStageTwo(boolean success, String message) {
        if (stageTwoStart > 0 && stageTwoCost == 0) {
            stageTwoCost = SystemClock.elapsedRealtime() - stageTwoStart;
            UdpReporter.reportUdpPlayResult(stageTwoCost, success, message);
            DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
            if (debugDialog != null)
                debugDialog.setStageMsg(stageOneCost, stageTwoCost, message);
        }
    }

    public void startStageOne() {
        if (stageOneStart == 0) {
            LogUtil.d("StageChecker", "开始阶段一");
            stageOneStart = SystemClock.elapsedRealtime();
            stageOneCost = 0;
        }
    }

    public void startStageTwo() {
        // Closes stage one first so that its cost is reported before stage two's clock starts; the
        // dialog then shows stage two as in progress.
        finishStageOne();
        if (stageTwoStart == 0) {
            LogUtil.d("StageChecker", "开始阶段二");
            stageTwoStart = SystemClock.elapsedRealtime();
            stageTwoCost = 0;
        }
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) debugDialog.setStageMsg(stageOneCost, stageTwoCost, "进行中");
    }

    public void failStageTwo(String message) {
        LogUtil.d("StageChecker", "阶段二失败：" + message);
        finishStageOne();
        finishStageTwo(false, message);
        // With stage two's end cleared, stageOf maps indices past stage one to 0.
        stageTwoEnd = -1;
    }

    public void completeStageThree() {
        // The guard lets only the first call stamp stage three and report stage two as successful.
        if (stageThreeStart == 0) {
            LogUtil.d("StageChecker", "开始阶段三");
            stageThreeStart = SystemClock.elapsedRealtime();
            finishStageOne();
            finishStageTwo(true, "成功");
        }
    }

    /**
     * Set by the plan methods when a wait for stage two applies; cleared by stopWaiting and
     * resetState.
     */
    private boolean stageWaiting = false;

    /**
     * 处于等待状态且距开始检测已超过 UDP 加速超时时间时返回 true；没有配置时视为超时
     */
    public boolean isTimedOut() {
        AccelTimeouts vcConfig = VcContext.INSTANCE.getVcConfig();
        if (vcConfig == null) return true;
        long udpAccelTimeout = vcConfig.getUdpAccelTimeout();
        // Depends on markCheckStart having run; while checkStart is still 0, the difference is the
        // whole time since boot.
        return stageWaiting && SystemClock.elapsedRealtime() - checkStart > udpAccelTimeout;
    }

    public void markCheckStart() {
        if (checkStart == 0)
            checkStart = SystemClock.elapsedRealtime();
    }

    public synchronized void stopWaiting() {
        stageWaiting = false;
    }

    private void resetState() {
        if (startLatch != null) {
            // Releases waiters but keeps the reference; a latch at zero makes later
            // awaitStartDelay calls return at once.
            startLatch.countDown();
        }
        delayIndex = -1;
        stageWaiting = false;
        stageOneEnd = -1;
        stageTwoEnd = -1;

        stageOneStart = 0;
        stageTwoStart = 0;
        stageThreeStart = 0;
        stageOneCost = 0;
        stageTwoCost = 0;
        checkStart = 0;
    }

    public synchronized void reset() {
        resetState();
    }

    public synchronized int stageOf(int index) {
        // Stage one is checked first, so it wins: with ends 2 and 4, index 2 gives 1, index 3
        // gives 2 and index 5 gives 0.
        if (index <= stageOneEnd) {
            return 1;
        } else if (index <= stageTwoEnd) {
            return 2;
        }
        return 0;
    }
}
