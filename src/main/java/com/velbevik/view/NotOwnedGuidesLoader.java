/*
 * Loads, off the main thread, the guides that GuideConfigLoader reports as not owned according to
 * the local database, to fill GuideVoyageSelectionActivity's list. Each start forces a new load.
 * Failures are logged and returned as null, which the activity handles like an empty list.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

final class NotOwnedGuidesLoader extends AsyncTaskLoader {
  final GuideVoyageSelectionActivity activity;

  NotOwnedGuidesLoader(GuideVoyageSelectionActivity activity, Context context) {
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
    forceLoad();
  }
  
  private ArrayList loadGuides() {
    ArrayList result;
    try {
      result = GuideConfigLoader.getNotOwnedGuides(this.activity.getApplicationContext(), this.activity.getLocalDatabase());
    } catch (Exception e) {
      AppUtils.logException(e, false);
      result = null;
    }
    return result;
  }
}
