/*
 * Validates the registration form when the join button is tapped, then starts RegisterUserTask.
 * The name and address checks depend on the activity's mode. After them, an Internet connection,
 * isPasswordValid and a matching confirmation are required in that order. Each failure shows its
 * message and returns without starting a task.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class RegisterClickListener implements View.OnClickListener {
    final GuideLoginRegisterActivity registerActivity;
    final EditText couponField;
    final EditText confirmPasswordField;
    final View joinButton;
    
    RegisterClickListener(final GuideLoginRegisterActivity registerActivity, final EditText couponField, final EditText confirmPasswordField, final View joinButton) {
        this.registerActivity = registerActivity;
        this.couponField = couponField;
        this.confirmPasswordField = confirmPasswordField;
        this.joinButton = joinButton;
    }
    
    @Override
    public void onClick(final View view) {
    	
    	final String name = registerActivity.nameField.getText().toString();
        final String email = registerActivity.emailField.getText().toString();
        switch (registerActivity.mode) {
        // Mode 51 needs only a non-empty name; the address is not checked.
        case 51:
        	if(name.length() <= 0){
   			 GuideNavigator.showCancelDialog(registerActivity, registerActivity.getString(R.string.You_must_provide_a_valid_email_address_or_username));
        		return;
        	}
        	break;
        // Mode 54 needs only a valid address; the name may be empty.
        case 54:
        	if (!AppUtils.isValidEmail(email)) {
				registerActivity.showToast(R.string.Please_enter_a_valid_email);
				return;
			}
        	break;
        default:
        	// Any other mode needs a name of at least three characters, so "Al" fails, and then a
        	// valid address.
        	if ((name == null) || (name.length() < 3)) {
	   			 GuideNavigator.showCancelDialog(registerActivity, 
	   					 registerActivity.getString(R.string.Please_enter_a_valid_username_of_at_least_decimalValue__characters, 3));
        		return;
        	}
        	if (! AppUtils.isValidEmail(email)) {
				registerActivity.showToast(R.string.Please_enter_a_valid_email);
				return;
			}
        }
        
        
        
        final String password = couponField.getText().toString();
        final String confirmation = confirmPasswordField.getText().toString();
        
        if (registerActivity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in)) {
            if (registerActivity.isPasswordValid(password)) {
                
                // The confirmation must be longer than five characters and equal the password:
                // "abc12" typed twice is rejected with the mismatch toast, since its length is 5.
                if ((password != null) && (confirmation != null) && (confirmation.length() > 5) && (password.equals(confirmation))) {
                    final InputMethodManager imm = (InputMethodManager) registerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(couponField.getWindowToken(), 0);
                    
                    // The task disables joinButton itself and re-enables it on completion unless
                    // the activity is finishing.
                    new RegisterUserTask(this, email, password).execute();
                    
                    
                } else {
                	registerActivity.showToast(R.string.The_passwords_do_not_match);
                }
                
            }
        }
        
    }    
}
