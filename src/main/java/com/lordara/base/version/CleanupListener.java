/*
 * Version listener that deletes the downloaded file as soon as it is reported ready and ignores
 * every other event; autoUpdate in VServiceBinder pairs it with UpdateStartListener.
 */
package com.lordara.base.version;

import com.lordara.base.cleaner.FileCleaner;
import com.lordara.base.version.listener2.VListener;

class CleanupListener extends VListener.VListenerStub {
   final VServiceBinder owner;

   CleanupListener(VServiceBinder owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onFileReady(String path) {
      FileCleaner.delete(path);
   }

   @Override
   public void onPrepare() {
   }

   @Override
   public void onProgress(int progress) {
   }

   @Override
   public void onFail() {
   }

   @Override
   public void onFailWithMessage(String message) {
   }
}
