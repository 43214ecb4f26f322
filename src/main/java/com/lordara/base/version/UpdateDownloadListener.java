/*
 * Receives the callbacks for one update download and passes them on: to the owning binder's
 * progress and isUpdating state, to its remote VListener, and to package-local status broadcasts.
 * Event reporting, file cleanup and broadcasts are queued on the IO thread through small Runnable
 * classes that read back this listener's owner and info. Progress only moves forward, and both
 * completion and error leave the owner idle with zero progress.
 */
package com.lordara.base.version;

import android.content.Intent;
import android.os.RemoteException;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.UpdateActions;
import com.zalnotix.base.download.DownloadListener;
import com.zalnotix.base.download.DownloadTask;
import com.zalnotix.base.download.error.DownloadError;

import java.io.File;

class UpdateDownloadListener implements DownloadListener {
   final VServiceBinder owner;
   final AppVInfo info;

   UpdateDownloadListener(VServiceBinder owner, AppVInfo info) {
      this.owner = owner;
      this.info = info;
   }

   @Override
   public void onStart(DownloadTask task, String playUrl) {
   }

   @Override
   public void onProgress(DownloadTask task, int progress) {
      updateProgress(progress);
   }

   @Override
   public void onError(DownloadTask task, String url, DownloadError error, boolean tryOver) {
      // Error handling is split: the IO task reports and broadcasts the message, while reportError
      // notifies the VListener and resets the state right away on this thread.
      String errorMsg = error.getMessage();
      onDownloadError(errorMsg);
      owner.reportError(errorMsg);
   }

   @Override
   public void onComplete(DownloadTask task, File file, boolean isStreamPlaying, int code) {
      reportSuccess(isStreamPlaying, file);
      onDownloadFinished(file);
   }

   private void onDownloadError(final String msg) {
      BaseApplicationLike.runOnIOThread(new DownloadFailRunnable(this, msg));
   }

   private void reportSuccess(final boolean isStreamPlaying, final File file) {
      BaseApplicationLike.runOnIOThread(new DownloadSuccessRunnable(this, file, isStreamPlaying));
   }

   private void updateProgress(int progress) {
      // Lower or equal values are dropped: with owner.progress at 40, a report of 35 does nothing,
      // while 45 updates the field, calls onProgress(45) and queues a broadcast.
      if (owner.progress < progress) {
         owner.progress = progress;
         Logger.debug("VManager", owner.service.getPackageName() + " update progress = " + owner.progress);
         if (owner.listener != null) {
            try {
               owner.listener.onProgress(owner.progress);
            } catch (RemoteException e) {
               e.printStackTrace();
            }
         }
         BaseApplicationLike.runOnIOThread(new ProgressRunnable(this));
      }
   }

   private void onDownloadFinished(File file) {
      try {
         if (owner.listener != null) {
            owner.listener.onProgress(100);
            owner.listener.onFileReady(file.getAbsolutePath());
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      }
      // These are reset after the listener is notified, so the next startUpdate can begin a fresh
      // download from zero.
      owner.isUpdating = false;
      owner.progress = 0;

      BaseApplicationLike.runOnIOThread(new FileReadyRunnable(this, file));
   }

   void deleteStaleFiles(File file) {
      BaseApplicationLike.runOnIOThread(new StaleFilesRunnable(this, file));
   }


   /**
    * Status intents are restricted to this app's package; the status is a progress number, a file
    * path or an error message.
    */
   void broadcastStatus(String status) {
      Intent intent = new Intent(UpdateActions.STATUS_ACTION);
      intent.putExtra("status", status);
      intent.setPackage(owner.service.getPackageName());
      owner.service.getApplicationContext().sendBroadcast(intent);
   }
}
