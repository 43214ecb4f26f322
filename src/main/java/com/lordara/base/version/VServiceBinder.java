/*
 * Service-side implementation of the version IPC interface. It holds the update state shared by
 * binder threads and the download callbacks: the current VListener, the isUpdating flag, progress
 * and the info being downloaded, all volatile. A check either reuses the running update or sends
 * an UpdateRequest, and startUpdate swaps the listener but starts a download only when idle.
 * UpdateDownloadListener and reportError reset isUpdating and progress when a download ends or
 * fails.
 */
package com.lordara.base.version;

import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.listener2.CheckResultListener;
import com.lordara.base.version.listener2.VListener;
import com.lordara.base.version.bean.AppInfo;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.cache.CacheFiles;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.DownloadStart;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.download.error.IOError;

class VServiceBinder extends IVersionService.Stub {
   volatile VListener listener;
   volatile boolean isUpdating;
   volatile int progress;
   private volatile AppVInfo updateInfo;
   final VService service;

   VServiceBinder(VService service) {
      this.service = service;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      // The outer handler also swallows the logged runtime exception
      try {
         try {
            return super.onTransact(code, data, reply, flags);
         } catch (RuntimeException e) {
            Logger.error("VManager", "Unexpected remote exception");
            e.printStackTrace();
            throw e;
         }
      } catch (Throwable e) {
         return false;
      }
   }

   @Override
   public void checkUpdate(CheckResultListener callback, boolean isBlock) throws RemoteException {
      Logger.debug("VManager", "isUpdating = " + isUpdating);
      // While a download runs, the current listener is detached and receives onFail, and the
      // caller gets the stored info through onUpdateFound instead of a new request.
      if (isUpdating) {
         this.setListener(null);
         callback.onUpdateFound(updateInfo);
      } else {
         new UpdateRequest(service, new AppInfo(service), callback).start();
      }
   }

   @Override
   public void startUpdate(VListener listener, AppVInfo updateInfo) {
      this.setListener(listener);
      // A call made during a download only switches listeners, and the new listener receives the
      // current progress.
      if (!isUpdating) {
         startDownload(updateInfo);
         isUpdating = true;
         this.updateInfo = updateInfo;
      }
   }

   @Override
   public void cancelUpdate() {
      isUpdating = false;
      updateInfo = null;
      Logger.debug("VManager", "cancel updating, isUpdating = " + isUpdating);
   }

   @Override
   public void autoUpdate() throws RemoteException {
      // Chains a check into a download whose listener deletes the file once it is ready.
      CheckResultListener callback = new UpdateStartListener(this, new CleanupListener(this));
      checkUpdate(callback, true);
   }

   @Override
   public void setListener(VListener listener) {
      try {
         if (listener != null) {
            // The new listener is primed with onPrepare and the current progress before the old
            // one gets onFail; a RemoteException stops the remaining calls, but the field is still
            // replaced.
            listener.onPrepare();
            listener.onProgress(progress);
         }

         if (this.listener != null) {
            this.listener.onFail();
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      }
      this.listener = listener;
      Logger.debug("VManager", "mVListener change to " + this.listener);
   }

   @Override
   public void killProcess() {
      BaseApplicationLike.killCurrProcess(false);
   }

   private void startDownload(AppVInfo appVInfo) {

      String cachePath = null;
      String err = null;
      try {
         cachePath = CacheFiles.getUpdateCacheDir(service);
      } catch (Exception e) {
         err = e.getMessage();
         e.printStackTrace();
      }
      // An exception or an empty path aborts the download; the IOError message, including the
      // exception text when there is one, reaches the listener through reportError on the UI
      // thread.
      if (TextUtils.isEmpty(cachePath)) {
         String message = (TextUtils.isEmpty(err) ? new IOError() : new IOError(err)).getMessage();
         BaseApplicationLike.runOnUiThread(new ShowErrorRunnable(this, message));
         return;
      }
      // The task downloads appVInfo.download with its p2p parameters and MD5 into the cache path,
      // and its events go to a new UpdateDownloadListener bound to this binder and info.
      DownloadManager.createTask(appVInfo.download, appVInfo.p2p, appVInfo.md5).setFileName(cachePath).setDownloadListener(new UpdateDownloadListener(this, appVInfo));
      int curVersion = PackageUtils.getCurrentVersionCode(service);
      int newVersion = appVInfo.versionCode;
      VersionReporter.getInstance().report(service, new DownloadStart(), curVersion, newVersion);
   }

   void reportError(String errCode) {
      if (listener != null) {
         try {
            listener.onFailWithMessage(errCode);
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }
      // Clears the busy flag and progress so a later startUpdate can begin again; updateInfo keeps
      // its last value.
      isUpdating = false;
      progress = 0;
   }
}
