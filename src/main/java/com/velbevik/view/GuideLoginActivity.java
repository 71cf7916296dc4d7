/*
 * E-mail login screen. The join button's JoinClickListener validates the typed address and
 * password and runs JoinAccountTask, whose result code returns to handleAuthResult. That method
 * finishes with RESULT_OK on 200, opens dialogs tagged 4389302 or 489302 for 201 and 202, and
 * starts AutoLoginTask for 204. The dialog codes come back through onPageAction, which sends an
 * auth or confirmation email, and through onPageSelected, which closes the screen with RESULT_OK.
 * emailField is shared with the listener and cleared in onDestroy.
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
 * The e-mail login activity
 *    
 */
public class GuideLoginActivity extends AbstractMtripActivity {
	

    /**
     * Package-private so JoinClickListener can read the typed address; it is null after onDestroy.
     */
    EditText emailField;
	
	@Override
	protected final void onSetup(final Bundle savedInstanceState) {
		
		super.onSetup(savedInstanceState);

		setContentView(R.layout.guide_login_activity);

		final Context context = this.getApplicationContext();
		
		emailField = (EditText) findViewById(R.id.yourEmailET);
		final EditText passwordField = (EditText) findViewById(R.id.couponET);
		
		final View joinButton = findViewById(R.id.joinMtripBtn);
		
		// Prefills the address with whatever getFacebookUserId returns from the stored agency
		// info.
		emailField.setText(AppPreferences.getInstance(context).getAgencyInfo(context).getFacebookUserId(context));

		joinButton.setOnClickListener(new JoinClickListener(this, passwordField, joinButton));
	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public final void onLinkClick(final String linkHref) {
		// The link text itself is validated as an address and, if it is valid and the device is
		// online, gets an auth email.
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
	public final void onPageAction(final int action, final String pageText) {
		super.onPageAction(action, pageText);

		switch (action) {
			// 489302 is the action code given to the dialog in handleAuthResult for code 202.
			// It resends the confirmation email to the typed address.
			case 489302:
				if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
					new SendConfirmationEmailTask(this).execute(emailField.getText().toString());
				}
				break;
				
			case 4389302:
			    
			    String email = emailField.getText().toString();
				// An address shorter than two characters, such as "a", gets the missing-info error
				// rather than the invalid-address toast.
				if ((email == null) || (email.length() < 2)) {
			        showMissingInfoError(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);				
			    } else if (! AppUtils.isValidEmail(email)) {
	                showToast(R.string.Please_enter_a_valid_email);
	            } else {
	                if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
	                    sendAuthEmail(email);
	                }
	            }
				break;
			default:
				// do nothing
		}
	}
	

	@Override
	public final void onPageSelected(final int messageTextId, final String toastText) {
		super.onPageSelected(messageTextId, toastText);

		// Either dialog code closes the screen as successful; other codes leave it open.
		switch (messageTextId) {
		case 4389302:
		case 489302:
			setResult(RESULT_OK);
			finish();
			break;
		default: // don't care about other messages
		}
	}


	@Override
    protected void onDestroy() {
        super.onDestroy();
        emailField = null;
    }
	
	@Override
	protected final int handleAuthResult(final int authResult) {
		
		// Returns 0 for 200, 202 and 204, and -1 for 201 and any other code; 202 and 204 reach the
		// shared return at the end.
		switch (authResult) {
		case 200:
			setResult(RESULT_OK);
			finish();
			return 0;
		case 201:
			GuideNavigator.getInstance().showDialogWithButtons(getSupportFragmentManager(), 
					getString(R.string.Please_enter_a_valid_email), 
                        getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password), 
					getString(R.string.OK),
					getString(R.string.forgot_password),
					4389302);
			return -1;
		case 202:
			GuideNavigator.getInstance().showDialogWithButtons(getSupportFragmentManager(), 
			        getString(R.string.The_account_exists_but_has_not_been_validated__), 
			        getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__),
			        getString(R.string.OK),
			        getString(R.string.Resend),
			        489302);
			break;
		case 204:
			// Without a connection no task starts, yet 204 still returns 0.
			if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
				new AutoLoginTask(this).execute();
			}
			break;
		default:
			return -1;
		}
		
		return 0;
	}

}
