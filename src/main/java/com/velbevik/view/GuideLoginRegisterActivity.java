/*
 * Register or login form whose behaviour depends on the MODE_KEY intent extra.
 * RegisterClickListener reads nameField, emailField and mode to validate input, then runs
 * RegisterUserTask, which returns its code to handleAuthResult. Code 202, and code 200 in mode 55,
 * show a dialog tagged with the confirmation-prompt string id. onPageSelected matches that id and
 * resends the confirmation email through RegisterAccountTask. Codes this screen does not handle go
 * to the superclass.
 */
package com.velbevik.view;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * The login/registration activity
 * 
 * @see AbstractMtripActivity
 */
public class GuideLoginRegisterActivity extends AbstractMtripActivity {

	EditText nameField;
    EditText emailField;
	/**
	 * Read by RegisterClickListener: 51 requires a name, 54 an address, and anything else,
	 * including the default -1 for a missing extra, requires both.
	 */
	int mode;

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		
		final Context context = this.getApplicationContext();
		
		/** Build the layout */
		setContentView(R.layout.guide_login_register_activity);
        
		mode = getIntent().getIntExtra("MODE_KEY", -1);
		nameField = (EditText) findViewById(R.id.nameET);
		emailField = (EditText) findViewById(R.id.yourEmailET);
		final EditText passwordField = (EditText) findViewById(R.id.couponET);
		final EditText confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordET);
		final View joinButton = findViewById(R.id.joinMtripBtn);

		final View userEmailNameLayout = findViewById(R.id.userEmailNameLL);
		userEmailNameLayout.setVisibility(View.VISIBLE);
		
		emailField.setVisibility(View.VISIBLE);
		
		// Both fields are prefilled from the stored agency info: the address from
		// getFacebookUserId and the name from caption.
		emailField.setText(AppPreferences.getInstance(context).getAgencyInfo(context).getFacebookUserId(context));
		nameField.setText(AppPreferences.getInstance(context).getAgencyInfo(context).caption);
		
		
		joinButton.setOnClickListener(new RegisterClickListener(this, passwordField, confirmPasswordField, joinButton));
	}
	
	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public final void onLinkClick(String linkHref) {
		if (! AppUtils.isValidEmail(linkHref)) {
			showToast(R.string.Please_enter_a_valid_email);
		} else {
			if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
				sendAuthEmail(linkHref);
			}
		}
		
	}
	
	@Override
	public final void onLocationCheckRequired() {
		finish();
	}
	
	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
		
	}
	
	@Override
	public final void onPageSelected(int messageTextId, String toastText) {
		switch (messageTextId) {
		// The message id here is the string resource that the 202 and mode-55 dialogs are created
		// with, so only those dialogs trigger a resend.
		case R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__:
			if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
				String email = emailField.getText().toString();
				// The address is read when the dialog reports back, so edits made after
				// registration are used.
				new RegisterAccountTask(this, email).execute();
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public final void onPageAction(int actionTextId, String toastText) {
		
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        emailField = null;
    }
	
	@Override
	protected final int handleAuthResult(int authResult) {
		switch (authResult) {
		case 201:
			// Reads the same yourEmailET view by id and formats the address into the
			// no-such-account message.
			String email = ((EditText) findViewById(R.id.yourEmailET)).getText().toString();
			GuideNavigator.showCancelDialog(this, getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account, email));

            // After the break, control reaches the final return, so 201 also goes to the
            // superclass handler.
            break;
		
		case 202:
			GuideNavigator.getInstance().showDialog(this,	
			        getString(R.string.Resend),
			        getString(R.string.OK),
			        getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__),
			        R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
			return 0;

		case 203:
		    
		    String email2 = emailField.getText().toString();
		    // An empty or one-character address shows the missing-info error instead of the
		    // forgot-password dialog; either way 203 is returned.
		    if ((email2 == null) || (email2.length() < 2)) {
		        showMissingInfoError(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);                
		    } else {
		        GuideNavigator.getInstance().showForgotPasswordDialog(this, email2);
		    }
		    return authResult;
		    
		case 200:
			// Success is handled here only in mode 55, which shows the confirmation-prompt dialog
			// and returns 0; other modes defer to the superclass.
			switch (mode) {
			case 55:
				GuideNavigator.getInstance().showDialog(this, 
						getString(R.string.Resend), 
						getString(R.string.OK), 
						getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__),
						R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
				return 0;
				
			default:
				return super.handleAuthResult(authResult);
			}
		default:
			return super.handleAuthResult(authResult);
		}
		
		return super.handleAuthResult(authResult);
		
    }
	
	

}
