/*
 * Runs owner.reportError later; startDownload posts it to the UI thread when no cache directory is
 * found.
 */
package com.lordara.base.version;

class ShowErrorRunnable implements Runnable {
   final VServiceBinder owner;
   final String message;

   ShowErrorRunnable(VServiceBinder owner, String message) {
      this.owner = owner;
      this.message = message;
   }

   @Override
   public void run() {
      owner.reportError(message);
   }
}
