/*
 * Background task that UpdateDownloadListener runs on the IO thread after a download error: it
 * reports a DownloadFail event with the current and target version codes, then broadcasts the
 * error message as the status.
 */
package com.lordara.base.version;

import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.DownloadFail;

class DownloadFailRunnable implements Runnable {
   final UpdateDownloadListener parent;
   final String message;

   DownloadFailRunnable(UpdateDownloadListener parent, String message) {
      this.parent = parent;
      this.message = message;
   }

   @Override
   public void run() {
      int curVersion = PackageUtils.getCurrentVersionCode(parent.owner.service);
      int newVersion = parent.info.versionCode;
      VersionReporter.getInstance().report(parent.owner.service, new DownloadFail(parent.owner.service, message), curVersion, newVersion);
      parent.broadcastStatus(message);
   }
}
