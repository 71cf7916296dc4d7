/*
 * Main login chooser whose three buttons get Facebook, join and login listeners. shareContent with
 * dialog 309 sends message 93 and runs FacebookLoginTask, whose code comes back to
 * handleAuthResult; any other dialog sends only the closing progress message. A successful
 * sub-screen result, seen in onActivityResult when pendingRequestCode is not 309, records an
 * e-mail login and finishes. Both success paths return RESULT_OK with the facebook-session extra
 * copied from the launching intent.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

/**
 * The main login activity, offering Facebook, join and login options
 * 
 */

public class GuideLoginMainActivity extends AbstractFacebookActivity {

    @Override
    protected final void onSetup(final Bundle savedInstanceState) {

        super.onSetup(savedInstanceState);

        setContentView(R.layout.guide_chooser_mtrip_login);

        findViewById(R.id.facebookBtn).setOnClickListener(new GuideLoginMainFacebookListener(this));
        findViewById(R.id.joinMtripBtn).setOnClickListener(new GuideLoginMainJoinListener(this));
        findViewById(R.id.loginToMtripBtn).setOnClickListener(new GuideLoginMainLoginListener(this));
    }

    @Override
    protected final void shareContent(final int dialog) {
        switch (dialog) {

            case 309:
                // The task has no onPreExecute, so its opening message 93 is sent here; its
                // onPostExecute sends the matching sendProgressMessage.
                this.sendHandlerMessage(93);

                final FacebookLoginTask task = new FacebookLoginTask(this);
                task.execute();

                break;

            default:
                this.sendProgressMessage(93);
                break;
        }

        // Runs after either branch and passes the pendingRequestCode field, not the dialog
        // argument.
        super.shareContent(pendingRequestCode);
    }

    @Override
    public final boolean shouldRegisterLocalReceiver() {
        return false;
    }

    @Override
    protected final int handleAuthResult(final int authResult) {
        final Intent data;

        switch (authResult) {
            case 200:
                data = new Intent();
                // The extra is copied from the launching intent; if it was absent, -1 is passed
                // on.
                data.putExtra("facebook-session", this.getIntent().getIntExtra("facebook-session", -1));
                this.setResult(RESULT_OK, data);
                this.finish();
                return 0;
            case 205:
                GuideNavigator.showCancelDialog(this,
                        this.getString(R.string.An_account_with_the_same_email_address_already_exists) + "\n\n"
                                + this.getString(R.string.Please_provide_another_email_address));
                // Each handled failure returns the code itself; only 200 returns 0.
                return authResult;
            case 203:
                GuideNavigator.showCancelDialog(this,
                        this.getString(R.string.The_login_information_corresponds_to_an_account_but_the_password_is_incorrect) + "\n\n"
                                + this.getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password));
                return authResult;
            default:
                GuideNavigator.showCancelDialog(this,
                        this.getString(R.string.Authentication_failed) + "\n\n" + this.getString(R.string.Please_retry));
                return authResult;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When pendingRequestCode is 309 this block is skipped; that code's path runs
        // FacebookLoginTask and ends in handleAuthResult.
        if ((this.pendingRequestCode != 309) && (resultCode == RESULT_OK)) {
            this.checkAccess("Account", "Login", "email", true);

            final Intent confirmedData = new Intent();
            confirmedData.putExtra("facebook-session", this.getIntent().getIntExtra("facebook-session", -1));
            this.setResult(RESULT_OK, confirmedData);
            this.finish();
        }
    }

    @Override
    public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {

    }

	@Override
	public final void onLocationCheckRequired() {
		finish();
	}
  
}
