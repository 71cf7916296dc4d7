/*
 * Posts selectedGuides for the main voyage through AuthService and, when the server answers 202,
 * fetches the voyage with TravelHelper. The background step turns this into one status code.
 * onPostExecute uses that code to retry on network errors, show an error, or move on to a voyage
 * screen.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class SendGuideSelectionTask extends AsyncTask {
  final GuideVoyageSelectionActivity activity;

  SendGuideSelectionTask(GuideVoyageSelectionActivity param) {
    this.activity = param;
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    this.activity.sendHandlerMessage(95);
  }

  @Override
  protected final Object doInBackground(Object[] voids) {
    return this.checkAuthentication();
  }

  private Integer checkAuthentication() {
    try {
      AuthService auth = new AuthService(this.activity.getApplicationContext(), this.activity.getLocalDatabase());
      if (auth.sendGuideSelection(this.activity.getLocalDatabase().getMainVoyageId(), this.activity.selectedGuides, this.activity.getApplicationContext()) == 202) {
        int result = TravelHelper.fetchVoyage(this.activity.getLocalDatabase().getMainVoyageId(), this.activity, auth);
        // A -10 from fetchVoyage becomes 200 when a voyage is already stored locally, and 204
        // otherwise.
        if (result == -10) {
          return this.activity.getLocalDatabase().hasVoyage() ? 200 : 204;
        } else {
          return result;
        }
      }
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }

    // Any non-202 answer or exception ends here as -2000, which onPostExecute sends on to
    // openLoadVoyage.
    return -2000;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Integer result_int = (Integer) result;
    super.onPostExecute(result_int);

    if (!this.activity.isFinishing()) {
      if (result_int == -500 || result_int == -501 || result_int == -502) {
        if (this.activity.ensureInternetConnected(R.string.No_network_is_detected)) {
          // Trace with repeated failures: at counter 0 the task retries, at 1 it retries again,
          // and at 2 it resets to 0 and shows the error, so there are three attempts in all.
          if (this.activity.retryCount < 2) {
            this.activity.retryCount++;
            new SendGuideSelectionTask(this.activity).execute();
          } else {
            this.activity.retryCount = 0;
            if (result_int == -501 || result_int == -502) {
              this.activity.showErrorMessage(R.string.An_error_has_occured__please_try_later);
            } else {
              this.activity.showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
            }
          }
        }
      } else {
        this.activity.sendProgressMessage(95);
        if (result_int == 200) {
          GuideNavigator.getInstance().openVoyage(this.activity);
        } else {
          GuideNavigator.getInstance().openLoadVoyage(this.activity, false);
        }
      }
    }
  }
}
