/*
 * Shows the None toast for GuideVoyageEditActivity. It is posted through runOnUiThread when the
 * loader returns no guides, just before that activity finishes.
 */
package com.velbevik.view;

import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

final class NoGuidesToastRunnable implements Runnable
{
  final GuideVoyageEditActivity activity;
  
  NoGuidesToastRunnable(GuideVoyageEditActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
	MtripUtils.showStartToastResource(this.activity, R.string.None);
  }
}
