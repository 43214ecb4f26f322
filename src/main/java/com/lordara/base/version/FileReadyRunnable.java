/*
 * IO-thread task for a finished download: it broadcasts the file path as the status, then clears
 * the other cached update files; an exception in either step is swallowed, and any remaining step
 * is skipped.
 */
package com.lordara.base.version;

import com.lordara.base.version.cache.CacheFiles;

import java.io.File;

class FileReadyRunnable implements Runnable {
   final UpdateDownloadListener parent;
   final File file;

   FileReadyRunnable(UpdateDownloadListener parent, File file) {
      this.parent = parent;
      this.file = file;
   }

   @Override
   public void run() {
      try {
         parent.broadcastStatus(file.getAbsolutePath());
         CacheFiles.clearOtherFiles(file);
      } catch (Exception e) {
         //ignored
      }
   }
}
