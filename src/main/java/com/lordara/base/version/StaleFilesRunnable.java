/*
 * Deletes stale update downloads from the directory that holds the finished file.
 */
package com.lordara.base.version;

import com.lordara.base.utils.Md5Util;
import com.lordara.base.version.cache.CacheFiles;
import com.zalnotix.p2p.util.P2PFileUtils;

import java.io.File;

class StaleFilesRunnable implements Runnable {
   final UpdateDownloadListener parent;
   final File file;

   StaleFilesRunnable(UpdateDownloadListener parent, File file) {
      this.parent = parent;
      this.file = file;
   }

   @Override
   public void run() {
      for (File f : CacheFiles.listUpdateFiles(parent.owner.service.getApplicationContext(), file.getParent())) {
         String path = f.getAbsolutePath();
         // Only regular files ending in .vtd are checked; each one whose MD5 differs from the
         // expected hash is removed, so a copy matching info.md5 survives.
         if (f.isFile() && path.endsWith(".vtd") && !Md5Util.verifyMd5(path, parent.info.md5)) {
            P2PFileUtils.INSTANCE.deleteFile(path);
         }
      }
   }
}
