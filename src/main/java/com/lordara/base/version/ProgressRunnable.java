/*
 * Broadcasts the owner's progress as a status string, reading the value when the task runs, not
 * when it is queued.
 */
package com.lordara.base.version;

class ProgressRunnable implements Runnable {
   final UpdateDownloadListener parent;

   ProgressRunnable(UpdateDownloadListener parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      parent.broadcastStatus(String.valueOf(parent.owner.progress));
   }
}
