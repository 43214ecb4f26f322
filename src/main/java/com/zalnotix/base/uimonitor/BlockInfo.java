/*
 * Holds one report of a main-thread stall: package, version name, device model, duration and
 * sampled stack. create fills the app fields from UiMonitor's context, and the chained setters add
 * duration and stack. build then writes everything as "key = value" lines ending in CRLF, which
 * toString joins.
 */
package com.zalnotix.base.uimonitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public final class BlockInfo {

    public String packageName;

    public String versionName = "";

    public String model;

    public long timeCost;

    public String stack;

    private StringBuilder basicInfo = new StringBuilder();

    private StringBuilder timeInfo = new StringBuilder();

    private StringBuilder stackInfo = new StringBuilder();

    private BlockInfo() {
    }

    /**
     * Needs UiMonitor.init to have stored a context, since the context is used here without a null
     * check.
     */
    public static BlockInfo create() {
        BlockInfo blockInfo = new BlockInfo();
        Context context = UiMonitor.getContext();
        // A failed version lookup is logged and leaves versionName empty instead of failing the
        // report.
        if (blockInfo.versionName == null || blockInfo.versionName.length() == 0) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                blockInfo.versionName = packageInfo.versionName;
            } catch (Throwable e) {
                Log.e("Block", "newInstance: ", e);
            }
        }
        blockInfo.model = Build.MODEL;
        blockInfo.packageName = UiMonitor.getContext().getPackageName();
        return blockInfo;
    }

    public BlockInfo setStack(String stack) {
        this.stack = stack;
        return this;
    }

    public BlockInfo setTimeCost(long cost) {
        this.timeCost = cost;
        return this;
    }

    /**
     * Each call appends again, so calling build twice duplicates every line in toString.
     */
    public BlockInfo build() {
        basicInfo.append("packageName").append(" = ").append(packageName).append("\r\n");
        basicInfo.append("versionName").append(" = ").append(versionName).append("\r\n");
        basicInfo.append("model").append(" = ").append(Build.MODEL).append("\r\n");
        timeInfo.append("timecost").append(" = ").append(timeCost).append("\r\n");
        // A null or empty stack adds no stack section.
        if (!TextUtils.isEmpty(stack)) {
            stackInfo.append(stack).append("\r\n");
        }
        return this;
    }

    public String getStack() {
        return stack;
    }

    @Override
    public String toString() {
        return basicInfo.toString()+timeInfo.toString()+stackInfo.toString();
    }
}
