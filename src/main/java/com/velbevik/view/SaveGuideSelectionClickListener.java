/*
 * Handles taps on the save button by starting a new SendGuideSelectionTask, so each tap sends the
 * current selectedGuides again.
 */
package com.velbevik.view;

import android.view.View;

final class SaveGuideSelectionClickListener implements View.OnClickListener
{
  final GuideVoyageSelectionActivity activity;

  SaveGuideSelectionClickListener(GuideVoyageSelectionActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    new SendGuideSelectionTask(this.activity).execute();
  }
}
