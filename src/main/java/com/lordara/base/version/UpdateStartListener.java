/*
 * Check-result callback that turns a found update straight into a download: onUpdateFinished hands
 * the info and the stored VListener to owner.startUpdate, while no-update, error and
 * already-updating results are ignored.
 */
package com.lordara.base.version;

import com.lordara.base.version.listener2.CheckResultListener;
import com.lordara.base.version.listener2.VListener;
import com.lordara.base.version.bean.AppVInfo;

class UpdateStartListener extends CheckResultListener.CheckResultListenerStub {
   final VServiceBinder owner;
   final VListener listener;


   UpdateStartListener(VServiceBinder owner, VListener listener) {
      super();
      this.owner = owner;
      this.listener = listener;
   }

   @Override
   public void onUpdateFinished(AppVInfo updateInfo) {
      owner.startUpdate(listener, updateInfo);
   }

   @Override
   public void onNoUpdate() {
   }

   @Override
   public void onError(int code) {
   }

   @Override
   public void onUpdateFound(AppVInfo updateInfo) {
   }
}
