/*
 * Offers three sign-in routes. Facebook login runs here; joining and logging in open other screens
 * with the mode from the MODE_KEY extra. The Facebook route sets pendingRequestCode to 309, runs
 * the account login with the access token in the background and hands the status to
 * handleAuthResult. When a started screen returns, onActivityResult passes success back to the
 * caller and finishes, except while the Facebook flow is pending.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.HtmlUtils;
import com.reor_global.barbados.guide.R;

public class GuideChooserMtripLoginActivity extends AbstractFacebookActivity {

	/**
	 * Mode read from MODE_KEY, -1 when absent. It is passed to the join and login screens and to
	 * super.shareContent.
	 */
	int loginMode;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on pendingRequestCode rather than requestCode. Once the Facebook button has set
		// 309, returning results are ignored here and the screen stays open.
		switch (pendingRequestCode) {
		case 309:
			break;
		default:
			if (resultCode == RESULT_OK) {
				// Modes 53 and 54 are recorded as an email login; any other mode only sets the
				// result.
				switch (loginMode) {
				case 53:
				case 54:
					checkAccess("Account", "Login", "email", true);
					break;
				}
				setResult(RESULT_OK);
			}
			// Finishes for any result, OK or not.
			finish();
		}

	}

	@Override
	public final void onLocationCheckRequired() {
		finish();
	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_chooser_mtrip_login);
		loginMode = getIntent().getIntExtra("MODE_KEY", -1);

		View facebookBtn = findViewById(R.id.facebookBtn);
		facebookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pendingRequestCode = 309;
				GuideChooserMtripLoginActivity.this.shareContent(309);
			}
		});

		View joinBtn = findViewById(R.id.joinMtripBtn);
		joinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuideNavigator.getInstance().openLoginRegister(
						GuideChooserMtripLoginActivity.this, loginMode);
			}
		});

		View loginBtn = findViewById(R.id.loginToMtripBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuideNavigator.getInstance().openLogin(
						GuideChooserMtripLoginActivity.this, loginMode);
			}
		});

		TextView orTV = (TextView) findViewById(R.id.orTV);
		// The email label is coloured with a six-digit hex colour string formatted from a
		// constant.
		orTV.setText(getString(R.string.or_use_your)
				+ " "
				+ AppUtils.fromHtml(HtmlUtils.colorText(
						getString(R.string.email_address), String
								.format("#%06X", Integer.valueOf(851998)))));
	}

	@Override
	public final void onLocationResult(int resCode, int requestCode, Location location) {

	}

	@Override
	protected final void shareContent(int requestCode) {
		switch (requestCode) {
		case 309:
			// Message 93 is sent before the login starts and answered with progress message 93
			// when its result arrives.
			sendHandlerMessage(93);	

			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					return requestFacebookLogin();
				}

				@Override
				protected void onPostExecute(Integer statusFb) {
					if (!isFinishing()) {
						sendProgressMessage(93);
						// Statuses 200 and 208 are recorded as a Facebook login. Every status,
						// including the -1 failure value, goes to handleAuthResult.
						if ((statusFb == 200)
								|| (statusFb == 208)) {
							checkAccess("Account", "Login", "Facebook", true);
						}
						handleAuthResult(statusFb);
					}
				}

			}.execute();
			break;

		default:
			sendProgressMessage(93);
			break;
		}
		// Runs for every request code, just after the login task starts, and passes loginMode
		// instead of requestCode.
		super.shareContent(loginMode);

	}

	private Integer requestFacebookLogin() {
		// Stays -1 when AuthService throws; the exception is logged.
		Integer statusFB = -1;
		try {
			AuthService service = new AuthService(getApplicationContext(),getDatabase());
			statusFB = service.login(getApplicationContext(),
					getAccessTokenString());
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return statusFB;
	}

}
