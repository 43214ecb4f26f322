/*
 * Logs Tinker patch load and apply outcomes at info level under one tag, with the current process
 * name at the start of each message. Success messages include the cost in milliseconds.
 */
package com.lordara.base.hotpatch;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.ProcessUtils;

import java.io.File;

public class HotPatchLogger {


    public static void logLoadResult(File patchDirectory, int errorCode, long cost) {
        // Only 0 counts as a successful load; any other code is written into the failure message.
        if (errorCode == 0) {
            Logger.info("HotPatchManager_Tinker", ProcessUtils.getCurrentProcessName(BaseApplicationLike.getContext()) + " : load patch is success , it cost " + cost  + " ms.");
        } else {

            Logger.info("HotPatchManager_Tinker", ProcessUtils.getCurrentProcessName(BaseApplicationLike.getContext())  +" : load patch is fail，errorcode is" +errorCode);
        }
    }

    public static void logApplyResult(File patchFile, boolean success, long cost) {
        // A failed apply logs no cost, only the process name and the failure text.
        if (success) {
            Logger.info("HotPatchManager_Tinker", ProcessUtils.getCurrentProcessName(BaseApplicationLike.getContext()) + " : apply patch is success , it cost " +cost   + " ms.");
        } else {
            Logger.info("HotPatchManager_Tinker", ProcessUtils.getCurrentProcessName(BaseApplicationLike.getContext())  + " : apply patch is fail");
        }
    }
}
