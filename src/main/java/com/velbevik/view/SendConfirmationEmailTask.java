/*
 * Resends the confirmation email for GuideLoginActivity on a background thread. The address
 * arrives as the first execute argument, as passed from onPageAction, and is handed to
 * AuthService.sendConfirmationEmail. The outcome is shown as a toast: success on 200, connection
 * failure otherwise. Message 93 is sent before the work and again after it, unless the activity is
 * finishing.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class SendConfirmationEmailTask extends AsyncTask {
    final GuideLoginActivity loginActivity;
    
    SendConfirmationEmailTask(final GuideLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }
    
    @Override
    protected Object doInBackground(final Object[] args) {
        // Expects a String as the first execute argument; the untyped AsyncTask gives no
        // compile-time check.
        final String email = (String) args[0];
        return sendConfirmationEmail(email);
    }
    
    @Override
    protected void onPostExecute(final Object emailSent) {
        if (loginActivity.isFinishing()) {
            return;
        }
        
        loginActivity.sendProgressMessage(93);
        
        if ((Integer) emailSent == 200) {
            loginActivity.showToast(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account);
        } else {
            loginActivity.showToast(R.string.The_connection_to_the_authentication_server_failed);
        }
    }
    
    @Override
    protected void onPreExecute() {
        loginActivity.sendHandlerMessage(93);
    }
    
    private Integer sendConfirmationEmail(final String... args) {
        Integer result;
        try {
            final AuthService authService = new AuthService(loginActivity.getApplicationContext(), loginActivity.getDatabase());    
            result = authService.sendConfirmationEmail(args[0], loginActivity.getApplicationContext());
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            // Failures become -1 and show the connection-failure toast.
            result = -1;
        }
        
        return result;
    }
}
