/*
 * Fills the reviewer name field. The background step reads the name last saved in app preferences.
 * The main-thread step either shows that name or asks the Facebook Graph API for the user's
 * profile, passing the result to ReviewerNameGraphCallback.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

final class PrefillReviewerNameTask extends AsyncTask<Object, Object, Object> {
    final GuideRateReviewActivity activity;

    PrefillReviewerNameTask(GuideRateReviewActivity activity){
        this.activity = activity;
    }


    private String loadUserName(){
        try
        {
            Context context = this.activity.getApplicationContext();
            return AppPreferences.getInstance(context).getAgencyInfo(context).caption;
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return loadUserName();
    }

    @Override
    protected final void onPostExecute(final Object _userName) {
        final String userName = (String) _userName;
        super.onPostExecute(userName);
        // Both checks skip the update after the activity has been destroyed or is closing.
        if (this.activity.nameEditText != null) {
            if (!this.activity.isFinishing()) {
                // A null name always goes online; an empty name is shown only when not logged in
                // to Facebook, so a logged-in user with no saved name gets the Graph request
                // instead.
                if (userName != null && (userName.length() > 0 || !AbstractFacebookActivity.isLoggedIn())) {
                    this.activity.nameEditText.setText(userName);
                }

                // Get it online
                else {
                    final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new ReviewerNameGraphCallback(this));
                    request.executeAsync();
                }
            }
        }
    }
}
