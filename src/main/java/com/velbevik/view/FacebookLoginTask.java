/*
 * Signs in with the Facebook access token on a background thread and hands the numeric result back
 * to GuideLoginMainActivity. doInBackground builds an AuthService and calls
 * authenticateWithFacebook. onPostExecute sends message 93, records the login and passes the code
 * to handleAuthResult. The activity sends the paired sendHandlerMessage(93) before execute, since
 * this task has no onPreExecute.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;

final class FacebookLoginTask extends AsyncTask {
	final GuideLoginMainActivity loginActivity;
	
	FacebookLoginTask(GuideLoginMainActivity loginActivity) {
		super();
		this.loginActivity = loginActivity;
	}
	
	@Override
	protected Object doInBackground(final Object[] args) {
		return loginWithFacebook();
	}

    private Integer loginWithFacebook() {
        Integer authenticationResult;
        
        try {
            final AuthService authService = new AuthService(loginActivity.getApplicationContext(), loginActivity.getDatabase());
            authenticationResult = authService.authenticateWithFacebook(loginActivity.getApplicationContext(), AbstractFacebookActivity.getAccessTokenString());
            
            
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            // Any exception becomes -1, which falls to the default case of
            // GuideLoginMainActivity.handleAuthResult and shows the authentication-failed dialog.
            authenticationResult = -1;
        }
        return authenticationResult;    
    }

    @Override
    protected void onPostExecute(final Object facebookSession) {
        final Integer authenticationResult = (Integer) facebookSession;
        
        loginActivity.sendProgressMessage(93);
        
        // Only 200 and 208 are recorded through checkAccess; every code, these included, still
        // goes to handleAuthResult.
        if ((authenticationResult == 200) || (authenticationResult == 208)) {
            loginActivity.checkAccess("Account", "Login", "Facebook", true);
        }
        
        loginActivity.handleAuthResult(authenticationResult);
    }
}
