/*
 * Runs AuthService.authenticate with the form's email and password on a background thread for
 * RegisterClickListener, then passes the integer code to
 * GuideLoginRegisterActivity.handleAuthResult. It mirrors JoinAccountTask: onPreExecute sends
 * message 93 and disables the button. onPostExecute is skipped while the activity is finishing;
 * otherwise it sends the paired message and re-enables the button.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.storage.AuthService;

final class RegisterUserTask extends AsyncTask {
    final RegisterClickListener parent;
    final String email;
    final String password;
    
    RegisterUserTask(final RegisterClickListener parent, final String email, final String password) {
        this.parent = parent;
        this.email = email;
        this.password = password;
    }
    
    @Override
    protected Object doInBackground(final Object[] params) {
        int registerResult = -1;
        final AuthService authService = new AuthService(parent.registerActivity.getApplicationContext(), parent.registerActivity.getDatabase());
        
        registerResult = authService.authenticate(parent.registerActivity.getApplicationContext(), email, password);
        
        return registerResult;
    }
    
    @Override
    protected void onPostExecute(final Object couponBean) {
        Integer registerResult = (Integer) couponBean;
        
        if (parent.registerActivity.isFinishing()) {
            return;
        }
        
        parent.registerActivity.sendProgressMessage(93);
        
        if (parent.joinButton != null) {
            parent.joinButton.setEnabled(true);
        }
        
        // In mode 55, code 200 shows the confirmation prompt; codes the activity does not handle
        // go to the superclass.
        parent.registerActivity.handleAuthResult(registerResult);
    }
    
    @Override
    protected void onPreExecute() {
        parent.registerActivity.sendHandlerMessage(93);
        
        parent.joinButton.setEnabled(false);
    }
}
