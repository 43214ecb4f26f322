/*
 * Installs Tinker once per process with custom load and patch reporters, a default listener, an
 * upgrade patcher and HotPatchResultService for results, then registers the armeabi and
 * armeabi-v7a native library ABIs. Patch metadata lives as HotPatchRsp JSON under SP_HOTPATCHRSP
 * in the "sp_hotpatch" preferences. reportResult reads that metadata, builds a labelled report
 * with the patch version, download type and error message, and sends it as a UDP event.
 * saveErrorMsg rewrites the errorMsg field in the same stored JSON. Both return silently when the
 * stored JSON is empty or unparseable, so nothing is reported or updated until the patch info has
 * been saved.
 */
package com.lordara.base.hotpatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.hotpatch.reporter.LoadReporter;
import com.lordara.base.hotpatch.reporter.PatchReporter;
import com.lordara.base.hotpatch.bean.HotPatchReporter;
import com.lordara.base.hotpatch.bean.HotPatchRsp;
import com.lordara.base.utils.sp.SpHelper;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.zalnotix.base.download.utils.DownloadUtils;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.UDPEvent;

import java.lang.ref.WeakReference;

public class HotPatchManager {
    /**
     * Held weakly so that tracking the top activity does not keep it from being collected;
     * getTopActivity returns null when the reference is unset or cleared.
     */
    private static WeakReference<Activity> activityRef;

    public static Activity getTopActivity(){
        return activityRef ==null ? null : activityRef.get();
    }

    /**
     * Guards against a second install in the same process; it is a plain static field, not
     * synchronized.
     */
    private static boolean installed = false;
    /**
     * Set to true by HotPatchResultService when the stored patch is marked as forced, then passed
     * to the hot-patch dialog.
     */
    public static  boolean forceHotPatch;

    public static void install(ApplicationLike appLike) {
        if (installed) {
            TinkerLog.w("HotPatchManager_Tinker", "install tinker, but has installed, ignore");
            return;
        }
        //or you can just use DefaultLoadReporter
        LoadReporter loadReporter = new LoadReporter(appLike.getApplication());
        //or you can just use DefaultPatchReporter
        PatchReporter patchReporter = new PatchReporter(appLike.getApplication());
        //or you can just use DefaultPatchListener
        PatchListener patchListener = new DefaultPatchListener(appLike.getApplication());
        //you can set your own upgrade patch if you need
        AbstractPatch upgradePatchProcessor = new UpgradePatch();
        Application application = appLike.getApplication();
        TinkerInstaller.install(appLike, loadReporter, patchReporter, patchListener, HotPatchResultService.class, upgradePatchProcessor);

        TinkerLoadLibrary.installNavitveLibraryABI(application, "armeabi");

        TinkerLoadLibrary.installNavitveLibraryABI(application, "armeabi-v7a");
        // Set only after install and ABI registration have finished, so an exception before this
        // point leaves it false and a later call tries again.
        installed = true;
    }


    /**
     * Synchronized on the class, so concurrent result reports read the stored patch info one at a
     * time.
     */
    public synchronized static void reportResult(int patchResult) {
        BaseApplicationLike.getContext();

        String json = getSpHotPatch().getString("SP_HOTPATCHRSP");
        Logger.debug("HotPatchManager_Tinker", "hotpatch reporter, the info of patch is " + json);
        if (TextUtils.isEmpty(json))
            return;
        HotPatchRsp patch = null;
        try {
            // A JsonSyntaxException leaves patch null, and the null check below ends the method
            // without reporting.
            patch = EventReporter.GSON.fromJson(json, HotPatchRsp.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (patch == null)
            return;

        HotPatchReporter reporter = buildReporter(patchResult, patch);

        sendReport(reporter);
    }

    @NonNull
    private static HotPatchReporter buildReporter(int patchResult, HotPatchRsp patch) {
        // The tag is a fixed prefix plus a label, e.g. patchResult 3 gives "热修复-补丁包下载失败".
        String reporterTag = getResultDesc(patchResult);
        HotPatchReporter reporter = new HotPatchReporter(reporterTag);
        reporter.commonData.put("hotpatch_version", patch.patchVersion);
        // The download type is "p2p" when DownloadUtils.hasFileId finds a file id in patch.p2p,
        // otherwise "http".
        reporter.extraData.put("下载类型", (DownloadUtils.hasFileId(patch.p2p) ? "p2p" : "http") + "下载");
        reporter.extraData.put("失败原因", patch.errorMsg);
        Logger.debug("HotPatchManager_Tinker", "hotpatch reporter ，上报事件 " + reporterTag);
        return reporter;
    }

    @NonNull
    private static String getResultDesc(int patchResult) {
        String hotpatchTag;
        // Codes 1, 2 and 3 have their own labels; every other code, including the 0 that
        // HotPatchResultService sends for a failed or null result, gets the default label.
        switch (patchResult) {
            case 1:
                hotpatchTag = "成功";
                break;
            case 2:
                hotpatchTag = "补丁包功能生效";
                break;
            case 3:
                hotpatchTag = "补丁包下载失败";
                break;
            default:
                hotpatchTag = "失败";
        }
        return "热修复-" + hotpatchTag;
    }


    private static void sendReport(HotPatchReporter reporter) {
        // Every hot-patch report uses event id 1284 and reporter version 3; the action name comes
        // from the tag built in buildReporter.
        new UDPEvent((short) 1284)
                .addActionName(reporter.actionName)
                .addCommonData(reporter.commonData)
                .addExtObj(reporter.extraData)
                .setReporterVersion(3)
                .setLogTag("HotPatchReporter")
                .report();

    }
    /**
     * Both HotPatchManager and HotPatchResultService reach the "sp_hotpatch" preferences through
     * this method, so the patch JSON and the success flag live in one store.
     */
    public static SpHelper getSpHotPatch(){
        return  BaseApplicationLike.getSpMangager().getSpHelper(BaseApplicationLike.getContext(), "sp_hotpatch",
                Context.MODE_PRIVATE,
                false);
    }

    public static void saveErrorMsg(String msg,boolean isAppend) {
        String json = HotPatchManager.getSpHotPatch().getString("SP_HOTPATCHRSP");
        if (TextUtils.isEmpty(json))
            return;
        HotPatchRsp patch = null;
        try {
            patch = EventReporter.GSON.fromJson(json, HotPatchRsp.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (patch == null)
            return;

        // Append example: a stored errorMsg "A" with msg "B" becomes "A\nB".
        if(isAppend){
            String  data = patch.errorMsg;
            data+="\n";
            data+=msg;
            patch.errorMsg = data;
        } else {
            patch.errorMsg = msg;
        }


        // The whole updated object is serialized back under the same key, replacing the previous
        // JSON.
        HotPatchManager.getSpHotPatch()
                .putString("SP_HOTPATCHRSP",EventReporter.GSON.toJson(patch));

    }
}
