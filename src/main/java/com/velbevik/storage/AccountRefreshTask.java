/*
 * Background task that calls the owner's refresh method with the stored parameter and the
 * activity's application context. Any Exception thrown there is logged through AppUtils and not
 * rethrown, so run ends normally.
 */
package com.velbevik.storage;

import com.velbevik.model.BackgroundTask;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripProgressActivity;

final class AccountRefreshTask extends BackgroundTask {
   final AuthService owner;
   final String param;
   final AbstractMtripProgressActivity activity;

   AccountRefreshTask(AuthService owner, String name, String param, AbstractMtripProgressActivity activity) {
      super(name);
      this.owner = owner;
      this.param = param;
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         this.owner.refresh(this.param, this.activity.getApplicationContext());
      } catch (Exception ex) {
         AppUtils.logException(ex, false);
      }

   }
}
