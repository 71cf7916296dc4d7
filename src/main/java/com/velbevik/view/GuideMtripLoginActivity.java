/*
 * Sign-in screen whose form slides in and whose background is a blurred splash image decoded on a
 * background thread. Two WaitingButtons each receive an ActionTask. Each task pairs an input check
 * in canExecute, a blocking AuthService call in doInBackground, and a processResponse step that
 * reacts to the status code. The MODE_KEY extra, read once in onSetup and captured by the
 * validation task, decides where a successful login leads. Any result other than 200 re-enables
 * the form. onDestroy nulls the shared view fields, which is why the callbacks test them for null.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.component.police.WaitingButton;
import com.reor_global.barbados.guide.R;

public class GuideMtripLoginActivity extends AbstractMtripActivity {
	EditTextMtrip nameField;
	EditTextMtrip couponField;
	WaitingButton validationButton;

	@Override
	public final void onLocationResult(final int reason,
			final int channelIndex, final Location location) {

	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public final void onLocationCheckRequired() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		validationButton = null;
		couponField = null;
		nameField = null;
	}

	@Override
	protected final void onSetup(final Bundle state) {
		super.onSetup(state);
		this.setContentView(R.layout.guide_mtrip_login);
		/* Let's set default state to invisible */
		final View main = this.findViewById(R.id.layoutMainLL);
		main.setVisibility(View.INVISIBLE);

		final Context appcontext = this.getApplicationContext();
		// This flag is captured by the AsyncTask below, so exactly one path makes the form
		// visible: the delayed Runnable when the flag is true, or onPostExecute when it is false.
		final boolean handleUrl = AppUtils.isKitKatOrLater();

		if (handleUrl) {
			final Animation anim = AnimationUtils.loadAnimation(appcontext, R.anim.bottom_down);
			main.startAnimation(anim);
			// The form stays INVISIBLE while it animates and is shown once the animation's
			// duration has elapsed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					main.setVisibility(View.VISIBLE);
				}
			}, anim.getDuration());

		}
		/* Load the blurred splash screen as background off the UI thread */
		new AsyncTask<Void, Bitmap, Bitmap>() {
			@Override
			protected final Bitmap doInBackground(final Void... params) {
				Bitmap bkg = AppUtils
						.loadDrawableBitmap(GuideMtripLoginActivity.this.getResources(),
								R.drawable.mtrip_splash_screen);
				// The blur runs inside doInBackground, so both decoding and blurring stay off the
				// UI thread. Only onPostExecute touches the view.
				bkg = ActivityHelper.blurBitmapSafely(bkg,
						GuideMtripLoginActivity.this.getApplicationContext());
				return bkg;
			}

			@Override
			protected final void onPostExecute(final Bitmap result) {
				super.onPostExecute(result);
				DialogUtils.setDrawable(
						GuideMtripLoginActivity.this.findViewById(R.id.bkgLoginIV),
						new BitmapDrawable(getResources(), result));
				if (!handleUrl) {
					main.setVisibility(View.VISIBLE);
				}
			}
		}.execute();

		this.nameField = (EditTextMtrip) this
				.findViewById(R.id.nameET);

		this.couponField = (EditTextMtrip) this
				.findViewById(R.id.couponET);

		final EditTextMtrip bookingField = (EditTextMtrip) this.
				findViewById(R.id.bookindIdET);

		final View helpITV = this.findViewById(R.id.helpITV);
		helpITV.setVisibility(View.GONE);
		final View bookingNumberLL = findViewById(R.id.bookingNumberLL);
		bookingNumberLL.setVisibility(View.GONE);

		final View passwordLayout = this
				.findViewById(R.id.passwordLL);

		final View nameLayout = this
				.findViewById(R.id.nameLL);
		final Intent extra = this.getIntent();
		// Defaults to -1 when the extra is absent. Only 44 and 48 lead anywhere after a successful
		// login.
		final int mode = extra.getIntExtra("MODE_KEY", -1);

		validationButton = (WaitingButton) this.findViewById(R.id.waitingValidationBtn);
		final WaitingButton forgotPasswordButton = (WaitingButton) this
				.findViewById(R.id.waitingForgotPasswordBtn);
		final WaitingButton requestDetailsButton = (WaitingButton) this
				.findViewById(R.id.waitingRequestDetailsLoginBtn);

		final View skipBtn = this.findViewById(R.id.skipLoginBtn);
		skipBtn.setVisibility(View.GONE);

		validationButton.setActionTask(new ActionTask() {

			@Override
			public Object doInBackground() {
				final HttpResponse<Object> httpResponse = new HttpResponse<Object>();
				final AuthService authService = new AuthService(GuideMtripLoginActivity.this
						.getApplicationContext(), GuideMtripLoginActivity.this.getDatabase());
				// Login uses the fields' tags instead of the typed text when either typed value is
				// blank and both fields carry a tag. Example: a typed name, an empty password and
				// tags on both fields lead to loginWithTags. If both fields have text, the typed
				// values are used even when tags exist.
				if ((AppUtils.isBlankString(GuideMtripLoginActivity.this.nameField.getInputText()
						.toString()) || AppUtils.isBlankString(GuideMtripLoginActivity.this.
								couponField
						.getInputText()
						.toString())) && GuideMtripLoginActivity.this.nameField.getTag() != null
						&& GuideMtripLoginActivity.this.couponField.getTag() != null) {
					httpResponse.statusCode = authService.loginWithTags(
							GuideMtripLoginActivity.this.getApplicationContext(),
							GuideMtripLoginActivity.this.nameField.getTag().toString(),
							GuideMtripLoginActivity.this.couponField.getTag().toString());
				} else {
					httpResponse.statusCode = authService.login(GuideMtripLoginActivity.this.
							getApplicationContext(),
							GuideMtripLoginActivity.this.nameField.getInputText().toString(),
							GuideMtripLoginActivity.this.couponField.getInputText().toString());
				}
				// For mode 44, the account flag is read after login into the response body.
				// processResponse later casts it to Boolean.
				if (mode == 44) {
					httpResponse.body = GuideMtripLoginActivity.this.getDatabase().getAccountFlag();
				}
				return httpResponse;
			}

			@Override
			public boolean onPostExecute(final Object result) {
				// A null result is passed through as null. Reading its status code then throws
				// inside processResponse's try block; the exception is logged, and the finally
				// block still re-enables the form.
				return this.processResponse(result == null ? null : (HttpResponse<Object>) result);
			}

			@Override
			public boolean canExecute() {
				boolean result = false;
				// Each field passes if it has valid text or a tag, so a tag alone is enough. The
				// internet check runs only when both fields pass, and its result becomes the
				// return value.
				if (!(GuideMtripLoginActivity.this.nameField != null && (GuideMtripLoginActivity.this.
						nameField.isTextValid() || GuideMtripLoginActivity
						.this.nameField.getTag() != null))) {

					GuideMtripLoginActivity.this.showMissingInfoError(R.
							string.You_must_provide_a_valid_email_address_or_username);
				} else if (GuideMtripLoginActivity.this.couponField == null
						|| (!GuideMtripLoginActivity.this.couponField.isTextValid() && GuideMtripLoginActivity.
								this.couponField.getTag() == null)) {

					GuideMtripLoginActivity.this.showMissingInfoError(R.
							string.You_must_provide_a_valid_password);
				} else {
					result = GuideMtripLoginActivity.this
							.ensureInternetConnected(R.
									string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in);
				}
				return result;
			}

			@Override
			public void onPreExecute() {
				// Locks the other button and both fields while the login request runs. The finally
				// block in processResponse unlocks them.
				forgotPasswordButton.setEnabled(false);
				GuideMtripLoginActivity.this.nameField.setEnabled(false);
				GuideMtripLoginActivity.this.couponField.setEnabled(false);
			}

			private boolean processResponse(final HttpResponse<Object> httpResponse) {
				boolean result = false;
				// A closing activity gets no dialogs or navigation, and the result is false.
				if (GuideMtripLoginActivity.this.isFinishing()) {
					return result;
				}
				try {
					// 200 and 220 are both treated as success. With any mode other than 44 or 48,
					// success navigates nowhere and the result stays false.
					if (httpResponse.statusCode == 200 || httpResponse.statusCode == 220) {
						GuideMtripLoginActivity
								.this
								.checkStatus("user", "login",
										"");
						switch (mode) {

						case 44:
							// Unboxing here assumes doInBackground filled the body, which it does
							// only for mode 44, the same mode that reaches this case.
							final boolean free = (Boolean) httpResponse.body;
							if (!free) {
								GuideNavigator.getInstance()
										.openLoadTripWithParent(GuideMtripLoginActivity.this,
												GuideMtripLoginActivity.this.getIntent());
							} else {

								GuideNavigator.getInstance().setTripEditMode(
										GuideMtripLoginActivity.this, false);
							}
							result = true;
							break;

						case 48:
							GuideNavigator.getInstance().openLoadTripWithParent(GuideMtripLoginActivity.
									this,
									GuideMtripLoginActivity.this.getIntent());
							result = true;
							break;
							default:
								break;
						}
					} else if (httpResponse.statusCode == 201) {
						// The name field's text is inserted into the incorrect-password message.
						GuideNavigator.showOkMessageDialog(
								GuideMtripLoginActivity.this,
								GuideMtripLoginActivity
										.this
										.getString(
												R.string.Sorry__it_appears_the_password_you_entered_for_STRING_is_incorrect,
												GuideMtripLoginActivity.this.nameField
														.getInputText().toString()),
								GuideMtripLoginActivity.this.getString(R.string.Whoops__));
					} else if (httpResponse.statusCode == 203) {
						GuideMtripLoginActivity
								.this
								.showErrorDialog(
										R.string.Sorry__it_appears_the_email_address_you_entered_is_incorrect__,
										R.string.Whoops__);
					} else if (httpResponse.statusCode == 230) {
						GuideMtripLoginActivity
								.this
								.showErrorDialog(
										R.string.The_information_entered_is_incorrect,
										R.string.Please_enter_your_name_and_booking_ID_exactly_as_displayed_in_your_booking_confirmation__);
					} else {
						GuideMtripLoginActivity.this.showErrorDialog(
								R.string.The_connection_to_the_authentication_server_failed,
								R.string.Whoops__);
					}
				} catch (final Exception e) {

					AppUtils.logException(e, false);
				} finally {
					// A return inside finally replaces any result set above, so a closing screen
					// always yields false.
					if (GuideMtripLoginActivity.this.isFinishing()) {
						// the screen is closing, its views are left as they are
						return false;
					}
					// The form is restored for every outcome except exactly 200, including the 220
					// success code and a null response.
					if (httpResponse == null || httpResponse.statusCode != 200) {
						if (forgotPasswordButton != null) {
							forgotPasswordButton.setVisibility(View.VISIBLE);
						}
						if (passwordLayout != null) {
							passwordLayout.setVisibility(View.VISIBLE);
						}
						if (nameLayout != null) {
							nameLayout.setVisibility(View.VISIBLE);
						}
						if (GuideMtripLoginActivity.this.nameField != null) {
							GuideMtripLoginActivity.this.nameField.setEnabled(true);
						}
						if (GuideMtripLoginActivity.this.couponField != null) {
							GuideMtripLoginActivity.this.couponField.setEnabled(true);
						}
						if (forgotPasswordButton != null) {
							forgotPasswordButton.setEnabled(true);
						}
						if (requestDetailsButton != null) {
						}
					}
				}
				return result;
			}
		});

		forgotPasswordButton.setActionTask(new ActionTask() {

			@Override
			public Object doInBackground() {
				final AuthService authService = new AuthService(GuideMtripLoginActivity.this
						.getApplicationContext(), GuideMtripLoginActivity.this.getDatabase());
				// The typed name field text is sent as the address for the account email. The
				// returned Integer is the status that processResponse branches on.
				return authService.sendAccountEmail(GuideMtripLoginActivity.this.nameField
						.getInputText().toString(), GuideMtripLoginActivity.this.getApplicationContext());
			}

			@Override
			public boolean onPostExecute(final Object result) {
				return this.processResponse((Integer) result);
			}

			@Override
			public boolean canExecute() {
				boolean result = false;
				// A name shorter than 2 characters is rejected with an error, and no request is
				// made.
				if (GuideMtripLoginActivity.this.nameField == null
						|| (GuideMtripLoginActivity.this.nameField.getInputText().toString().length() < 2)) {

					GuideMtripLoginActivity
							.this
							.showMissingInfoError(R.
									string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
				} else {
					result = true;
				}
				return result;
			}

			@Override
			public void onPreExecute() {
				if (GuideMtripLoginActivity.this.validationButton != null) {
					GuideMtripLoginActivity.this.validationButton.setEnabled(false);
				}
			}

			// This always returns false. The validation button is re-enabled only if the screen is
			// not closing.
			private boolean processResponse(final Integer statusCode) {
				if (!GuideMtripLoginActivity.this.isFinishing()) {
					if (GuideMtripLoginActivity.this.validationButton != null) {
						GuideMtripLoginActivity.this.validationButton.setEnabled(true);
					}
					final String email = GuideMtripLoginActivity.this.nameField.getInputText().toString();
					// 200 means the email was sent, -1 means the connection failed, and any other
					// code is reported as an unknown address.
					if (statusCode == 200) {
						GuideNavigator
								.showOkDialog(
										GuideMtripLoginActivity.this,
										GuideMtripLoginActivity.this.getString(
												R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING,
												email));
					} else if (statusCode != -1) {

						GuideNavigator.showOkDialog(GuideMtripLoginActivity.this, GuideMtripLoginActivity.this.
								getString(
										R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account,
										email));

					} else {
						GuideMtripLoginActivity
								.this
								.showErrorMessage(R.
										string.The_connection_to_the_authentication_server_failed);
					}
				}
				return false;
			}
		});

		// The request-details button is hidden and receives no task.
		if (requestDetailsButton != null) {
			requestDetailsButton.setVisibility(View.GONE);
		}
		final Context applicationContext = this.getApplicationContext();
		// Check if the user is logged in.
		if (AuthService.isUserLoggedIn(applicationContext)) {
			// For a user who is already logged in, the name field is prefilled from the stored
			// agency info.
			this.nameField.setInputText(AppPreferences.getInstance(applicationContext)
					.getAgencyInfo(applicationContext).getFacebookUserId(applicationContext));
		}
	}

	@Override
	public final void onPermissionGranted() {
		super.onPermissionGranted();
	}

	@Override
	public final void onPageAction(final int page, final String action) {
		super.onPageAction(page, action);
		switch (page) {
		// This page id opens the device's mail app through a mailto intent. Every other page only
		// runs the superclass handler.
		case 21232331:
			GuideNavigator.getInstance();
			final Intent email = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", "admin@guide.example", null));
			this.startActivity(email);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onPageSelected(final int selectedPage, final String event) {
		super.onPageSelected(selectedPage, event);
	}

}
