/*
 * Handles taps on the e-mail login button. It checks, in order, for a valid address, an Internet
 * connection and isPasswordValid on the password field, stopping at the first failure. When all
 * pass, it hides the soft keyboard and starts JoinAccountTask, which reads loginActivity and
 * joinButton back from this listener.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class JoinClickListener implements View.OnClickListener {
    final GuideLoginActivity loginActivity;
    /**
     * Holds the field the activity passes as its password field; its text is sent as the password.
     */
    final EditText couponField;
    final View joinButton;
    
    JoinClickListener(final GuideLoginActivity loginActivity, final EditText couponField, final View joinButton) {
        this.loginActivity = loginActivity;
        this.couponField = couponField;
        this.joinButton = joinButton;
    }
    
    @Override
    public void onClick(final View view) {
        final String email = loginActivity.emailField.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            loginActivity.showMissingInfoError(R.string.You_must_provide_a_valid_email_address_or_username);
        } else if (loginActivity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in)) {
            final String coupon = couponField.getText().toString();
            
            // A rejected password shows nothing from here; any message is up to isPasswordValid.
            if (loginActivity.isPasswordValid(coupon)) {
                final InputMethodManager imm = (InputMethodManager) loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(couponField.getWindowToken(), 0);
                
                new JoinAccountTask(this, email, coupon).execute();
            }
        
        }
    }    
}
