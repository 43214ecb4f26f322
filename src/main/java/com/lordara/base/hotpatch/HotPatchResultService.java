/*
 * Handles Tinker's patch result by recording success in the SP_HOTPATCH_IS_SUCCESS flag and
 * reporting the outcome through HotPatchManager.reportResult. It then decides how the process
 * restarts to pick up the new patch. A forced patch, read from the stored HotPatchRsp, shows a
 * dialog over the top activity. Any other patch restarts the process once the app is in the
 * background or the screen turns off.
 */
package com.lordara.base.hotpatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.hotpatch.bean.HotPatchRsp;
import com.lordara.base.utils.PackageUtils;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.zalnotix.base.reporter.EventReporter;

public class HotPatchResultService extends DefaultTinkerResultService {
    private final String TAG = "HotPatch_Tinker.HotPatchResultService";

    @Override
    public void onPatchResult(final PatchResult result) {

        // The flag is cleared first, so any early return or failed result leaves it false; only
        // the success branch sets it to true.
        HotPatchManager.getSpHotPatch().putBoolean("SP_HOTPATCH_IS_SUCCESS",false);
        if (result == null) {
            // A null result is reported with code 0, the same code as a failed patch.
            HotPatchManager.reportResult(0);
            Logger.error(TAG, "HotPatchResultService received null result!!!!");
            return;
        }
        TinkerLog.i(TAG, "HotPatchResultService receive result: %s", result.toString());

        //first, we want to kill the recover process
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            HotPatchManager.reportResult(1);
            Logger.debug(TAG, "hotpatch success, please restart process");

            HotPatchManager.getSpHotPatch().putBoolean("SP_HOTPATCH_IS_SUCCESS",true);
            // When checkIfNeedKill returns false, only a log line is written; no dialog and no
            // restart follow.
            if(checkIfNeedKill(result)){
                String json = HotPatchManager.getSpHotPatch().getString("SP_HOTPATCHRSP");
                // Gson returns null for empty or null JSON, and the null check below then takes
                // the non-forced restart path.
                HotPatchRsp p = EventReporter.GSON.fromJson(json,HotPatchRsp.class);

                // A forced patch sets the shared flag and hands it, together with the top
                // activity, to showHotPatchDialog; that activity may be null if none is tracked.
                if(p!=null && p.isForce){
                    HotPatchManager.forceHotPatch =true;
                    Logger.info(TAG, "it is force hotpatch, just show hotpatch force dialog");
                    BaseApplicationLike.getInstance().showHotPatchDialog(HotPatchManager.forceHotPatch,
                            HotPatchManager.getTopActivity());
                }else {
                    try {
                        //在后台时直接重启进程，在前台时等待灭屏后再重启进程
                        while(true){
                            // Checks the foreground state every 3000 ms on the calling thread; a
                            // background state kills the process directly, and the foreground
                            // state defers the kill to a screen-off broadcast.
                            SystemClock.sleep(3000);
                            if(!PackageUtils.isAppForeground(getApplicationContext(),getPackageName())){
                                Logger.info(TAG, "it is in background, just restart process");
                                killProcess(false);
                            }else {
                                Logger.info(TAG, "hotpatch wait screen to restart process");
                                new ScreenOffReceiver(getApplicationContext(), new ScreenOffReceiver.ScreenOffCallback() {
                                    @Override
                                    public void onScreenOff() {
                                        killProcess(false);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }else {

                Logger.info(TAG, "I have already install the newly patch version!");
            }
        } else {
            HotPatchManager.reportResult(0);
            Logger.debug(TAG, "patch fail, please check reason");
        }
    }

    /*
         * 主动杀死当前进程
         */
    private void killProcess(boolean isKillMainProcess) {
        // Passes isKillMainProcess straight to BaseApplicationLike.killCurrProcess; both call
        // sites pass false.
        Logger.info(TAG, "app is background now, i can kill quietly");
        BaseApplicationLike.killCurrProcess(isKillMainProcess);
        Logger.info(TAG, "app is background now, i can kill main process");
    }

    /**
     * 屏幕监听类
     */
    static class ScreenOffReceiver {

        interface ScreenOffCallback{
            void onScreenOff();
        }

        /**
         * Registers an ACTION_SCREEN_OFF receiver on the given context during construction. The
         * receiver unregisters itself on the first screen-off broadcast before it runs the
         * callback, so each instance fires the callback at most once.
         */
        ScreenOffReceiver(Context context, final ScreenOffCallback callback) {
            IntentFilter screenOffFilter = new IntentFilter();
            screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent becomes "", so the equals check below fails instead of
                    // throwing.
                    String action = (intent == null ? "" : intent.getAction());
                    TinkerLog.i("HotPatch_Tinker.HotPatchResultService", "ScreenReceiver action [%s] ", action);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        context.unregisterReceiver(this);
                        if(callback != null){
                            callback.onScreenOff();
                        }
                    }
                }
            }, screenOffFilter);
        }
    }
}
