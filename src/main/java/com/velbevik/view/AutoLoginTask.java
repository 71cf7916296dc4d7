package com.velbevik.view;

import android.app.Activity;
import android.os.AsyncTask;

import com.velbevik.util.AppPreferences;

/**
 * Runs after auth code 204. It resets the app data, then closes the login screen with RESULT_OK if the reset succeeded.
 */
final class AutoLoginTask extends AsyncTask {
    final GuideLoginActivity loginActivity;
    
    AutoLoginTask(final GuideLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }
    
    @Override
    protected Object doInBackground(final Object[] args) {
        return autoLogin();
    }
    
    @Override
    protected void onPostExecute(final Object loggedIn) {
        // The screen closes with RESULT_OK only when resetAppData returned TRUE, else with
        // RESULT_CANCELED.
        if (loginActivity.isFinishing()) {
            return;
        }
        
        loginActivity.sendProgressMessage(93);
        loginActivity.setResult(Boolean.TRUE.equals(loggedIn) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        loginActivity.finish();
    }
    
    @Override
    protected void onPreExecute() {
        loginActivity.sendHandlerMessage(93);
    }
    
    private Boolean autoLogin() {
        Boolean result;
        try {
            final AppPreferences prefs = AppPreferences.getInstance(loginActivity.getApplicationContext());
            result = prefs.resetAppData(loginActivity.getApplicationContext(), loginActivity.getLocalDatabase(), null);
        } catch (final Exception e) {
            // A failed reset gives FALSE and the exception is not passed on.
            result = Boolean.FALSE;
        }
        
        return result;
    }
}
