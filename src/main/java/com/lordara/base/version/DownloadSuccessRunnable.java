/*
 * Background task that UpdateDownloadListener posts when a download completes: it reports a
 * DownloadSuccess event carrying the file's absolute path and both version codes.
 */
package com.lordara.base.version;

import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.DownloadSuccess;

import java.io.File;

class DownloadSuccessRunnable implements Runnable {
   final UpdateDownloadListener parent;
   final File file;
   final boolean success;

   DownloadSuccessRunnable(UpdateDownloadListener parent, File file, boolean success) {
      this.parent = parent;
      this.file = file;
      this.success = success;
   }

   @Override
   public void run() {
      int curVersion = PackageUtils.getCurrentVersionCode(parent.owner.service);
      int newVersion = parent.info.versionCode;
      VersionReporter.getInstance().report(parent.owner.service, new DownloadSuccess(file.getAbsolutePath()), curVersion, newVersion);
      // Cleanup runs only when the flag is true; the listener fills it from the download's
      // isStreamPlaying value.
      if (success) {
         parent.deleteStaleFiles(file);
      }
   }
}
