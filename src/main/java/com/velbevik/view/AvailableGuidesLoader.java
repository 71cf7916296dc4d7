/*
 * Fetches, off the main thread, the guides that GuideConfigLoader reports as available for the
 * activity's current language code and app name, to fill GuideVoyageEditActivity's list.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.storage.GuideConfigLoader;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class AvailableGuidesLoader extends AsyncTaskLoader
{
  final GuideVoyageEditActivity activity;

  AvailableGuidesLoader(GuideVoyageEditActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  public final Object loadInBackground() {
    return this.loadGuides();
  }

  @Override
  protected final void onStartLoading() {
    super.onStartLoading();
    // Every start runs a new load, including the restartLoader call after ClearGuideDataTask,
    // because this class keeps no earlier result to deliver.
    forceLoad();
  }

  private ArrayList loadGuides() {
    ArrayList result;
    try {
      result = GuideConfigLoader.getAvailableGuides(this.activity.getApplicationContext(), this.activity.getLocalDatabase().getCurrentLanguageCode(), this.activity.getString(R.string.app_name));
    } catch (Exception e) {
      result = null;
    }
    return result;
  }
}
