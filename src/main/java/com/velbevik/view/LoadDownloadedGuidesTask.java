/*
 * Reads the already-downloaded guides from the local database off the main thread. Back on the
 * main thread, it adds them to the activity's downloadedGuides and updates the free-guide count
 * label. The background step parks its result in pendingGuides, because its return value is always
 * false and carries no data.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import java.util.Collection;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class LoadDownloadedGuidesTask extends AsyncTask {
  final GuideVoyageSelectionActivity activity;
  private Collection pendingGuides;

  LoadDownloadedGuidesTask(GuideVoyageSelectionActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return this.loadDownloadedGuides();
  }

  @Override
  protected final void onPostExecute(Object result) {
    super.onPostExecute((Boolean) result);
    // The null check on downloadedGuides skips the copy once onDestroy has cleared the activity's
    // lists.
    if (this.pendingGuides != null && this.activity.downloadedGuides != null) this.activity.downloadedGuides.addAll(this.pendingGuides);
    if (!this.activity.isFinishing() && this.activity.guideCountText != null && !this.activity.isFinishing()) {
      if (this.activity.downloadedGuides.size() + this.activity.selectedGuides.size() >= 4) {
        this.activity.guideCountText.setText(this.activity.getString(R.string.You_have_selected_your_decimalValue__free_guides, 4));
      } else {
        // With 3 downloaded and 0 selected, the label asks for max(0, 4 - 3) = 1 more guide.
        this.activity.guideCountText.setText(this.activity.getString(R.string.Select_your_decimalValue__free_guide_s_, Math.max(0, 4 - (this.activity.downloadedGuides.size() + this.activity.selectedGuides.size()))));
      }
    }
  }

  private Boolean loadDownloadedGuides() {
    try {
      this.pendingGuides = this.activity.getLocalDatabase().getDefaultCurrency();
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }
    return false;
  }
}
