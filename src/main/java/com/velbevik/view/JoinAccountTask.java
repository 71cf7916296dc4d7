/*
 * Checks the typed email and password against AuthService on a background thread for
 * JoinClickListener, then hands the integer code to GuideLoginActivity.handleAuthResult.
 * onPreExecute sends message 93 and disables the join button. onPostExecute sends the paired
 * message and re-enables the button, but only if the activity is not finishing.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.storage.AuthService;

final class JoinAccountTask extends AsyncTask {
    final JoinClickListener parent;
    final String email;
    final String password;
    
    JoinAccountTask(final JoinClickListener parent, final String email, final String password) {
        this.parent = parent;
        this.email = email;
        this.password = password;
    }
    
    @Override
    protected Object doInBackground(final Object[] params) {
        int joinResult = -1;
        final AuthService authService = new AuthService(parent.loginActivity.getApplicationContext(), parent.loginActivity.getDatabase());
        
        joinResult = authService.authenticate(parent.loginActivity.getApplicationContext(), email, password);
        
        return joinResult;
    }
    
    @Override
    protected void onPostExecute(final Object couponBean) {
        Integer joinResult = (Integer) couponBean;
        
        // A finishing activity gets no callback, so the button stays disabled and the code is
        // dropped.
        if (parent.loginActivity.isFinishing()) {
            return;
        }
        
        parent.loginActivity.sendProgressMessage(93);
        
        if (parent.joinButton != null) {
            parent.joinButton.setEnabled(true);
        }
        
        parent.loginActivity.handleAuthResult(joinResult);
    }
    
    @Override
    protected void onPreExecute() {
        parent.loginActivity.sendHandlerMessage(93);
        
        parent.joinButton.setEnabled(false);
    }
}
