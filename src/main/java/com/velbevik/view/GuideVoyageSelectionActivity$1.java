package com.velbevik.view;

import android.view.View;

/**
 * Each tap starts a new save task, even while one is already running.
 */
final class GuideVoyageSelectionActivity$1 implements View.OnClickListener
{
  final GuideVoyageSelectionActivity activity;

  GuideVoyageSelectionActivity$1(GuideVoyageSelectionActivity p1) {
    this.activity = p1;
  }

  @Override
  public final void onClick(View v) {
    new GuideVoyageSelectionActivity$2(this.activity).execute();
  }
}
