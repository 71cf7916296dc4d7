/*
 * Sends a confirmation email for one address on a background thread and reports the outcome on
 * GuideLoginRegisterActivity, which starts it from onPageSelected with the current address.
 * onPreExecute sends message 93. Unless the activity is finishing, onPostExecute sends the paired
 * message and shows a confirmation dialog on 200 or a connection-failure toast otherwise.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class RegisterAccountTask extends AsyncTask {
	final GuideLoginRegisterActivity registerActivity;
	final String email;
	
	RegisterAccountTask(final GuideLoginRegisterActivity registerActivity, final String email) {
		this.registerActivity = registerActivity;
		this.email = email;
	}
	
	@Override
	protected Object doInBackground(final Object[] args) {
		return registerAccount();
	}

	private Integer registerAccount() {
		Integer result;
        try {
            final AuthService authService = new AuthService(registerActivity.getApplicationContext(), registerActivity.getDatabase());    
            result = authService.sendConfirmationEmail(email, registerActivity.getApplicationContext());    
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            // A failure is logged and turned into -1, which lands in the toast branch.
            result = -1;
        }
        
        return result;
	}

	@Override
    protected void onPostExecute(final Object emailSent) {
        if (registerActivity.isFinishing()) {
            return;
        }
        
        registerActivity.sendProgressMessage(93);
        
        // Only exactly 200 counts as sent; any other code, including -1, gives the same toast.
        if ((Integer) emailSent == 200) {
        	GuideNavigator.showOkDialog(registerActivity, registerActivity.getString(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account));
        } else {
            registerActivity.showToast(R.string.The_connection_to_the_authentication_server_failed);
        }
        
    }

    @Override
    protected void onPreExecute() {
    	registerActivity.sendHandlerMessage(93);
    }
}
