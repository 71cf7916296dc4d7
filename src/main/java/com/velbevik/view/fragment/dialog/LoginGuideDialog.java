/*
 * Shows a full-screen dialog where the user signs in with email and password, asks for a password
 * reset, or moves to registration. Each of the two waiting buttons gets an ActionTask with four
 * parts: a validation step, a step that disables other controls, the network work, and a step that
 * reports the result. Sign-in makes two requests. The credential call stores the raw response, the
 * uid and an auth token in secure preferences, and a token login then caches the returned guides
 * before a navigator background task starts. When the activity is created, the panel is revealed
 * and a blurred splash bitmap is loaded off the main thread as the backdrop.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.MtripApplication;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.OpeningHoursFormatter;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.component.police.WaitingButton;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

/*
 * This class is a dialog to log in user.
 */
public class LoginGuideDialog extends LocationDialogFragment
{
	/**
	 * Creates a dialog that allows user to login.
	 * 
	 * @param manager
	 *            The activity's FragmentManager.
	 * @return A reference to the newly created dialog to login user.
	 */
	public static LoginGuideDialog newInstance(final FragmentManager manager)
	{
		// Initialize dialog
		LoadingDialog.removeFragmentByTag(manager, LoginGuideDialog.class.getName());

		// Any dialog under the same tag was removed just above, so showing through this method
		// does not stack a second login dialog.
		LoginGuideDialog dialog = new LoginGuideDialog();
		dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		dialog.setArguments(new Bundle());
		// The class name is the tag, the same one removed above, so the next call can find and
		// replace this instance.
		dialog.show(manager, LoginGuideDialog.class.getName());

		// Distribute result
		return dialog;
	}

	/**
	 * Location is switched off for this dialog, which is why the result callback below is left
	 * empty.
	 */
	@Override
	public final boolean isLocationEnabled()
	{
		return false;
	}

	@Override
	public final void onLocationResult(int statusCode, int receiveUpdatesStatusCode, Location location)
	{

	}

	/**
	 * Cancelling also finishes the hosting activity, while the dismiss() calls elsewhere in this
	 * dialog close only the dialog and keep the activity open.
	 */
	@Override
	public void onCancel(DialogInterface di)
	{
		super.onCancel(di);
		getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Set the soft input mode to resize, so that user can see all fields.
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// attachToRoot is false because the dialog fragment attaches the returned view itself.
		return inflater.inflate(R.layout.dialog_luxe_login_guide, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Cache data
		final EditTextMtrip emailET = (EditTextMtrip) view.findViewById(R.id.emailET);
		final EditTextMtrip passwordET = (EditTextMtrip) view.findViewById(R.id.passwordET);

		final TextView forgotPasswordButton = (TextView) view.findViewById(R.id.forgotPwdBtn);
		// The label is underlined by wrapping the string in HTML markup and converting it to
		// styled text.
		forgotPasswordButton.setText(AppUtils.fromHtml(OpeningHoursFormatter.underline(getString(R.string.Forgot_password))));

		// Register in the application button
		final View registerButton = view.findViewById(R.id.registerBtn);
		// Registration opens its own dialog and dismisses this one; dismiss does not call
		// onCancel, so the activity is not finished.
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((AbstractMtripActivity) getActivity()).checkStatus("Container", "Create Profile", "Sign In");
				RegisterGuideDialog.newInstance(getActivity().getSupportFragmentManager());
				dismiss();
			}
		});

		// Forgot password
		final WaitingButton forgotPasswordWaitingButton = (WaitingButton) view.findViewById(R.id.waitingForgotPasswordBtn);
		// The sign-in button is looked up before the reset task is set up, because that task
		// disables and re-enables it.
		final WaitingButton signInWaitingButton = (WaitingButton) view.findViewById(R.id.waitingSignInBtn);
		forgotPasswordWaitingButton.setActionTask(new ActionTask()
		{
			@Override
			public boolean onPostExecute(Object result)
			{
				final HttpResponse<String> response = (HttpResponse<String>) result;
				// The sign-in button is re-enabled first, whatever the outcome of the reset
				// request.
				signInWaitingButton.setEnabled(true);

				// Status -1000 shows the body only if it has text. Status 200 reports that the
				// email was sent. Any other non-null response with text shows that text, and a
				// null or blank response falls back to the connection-failure message.
				if (response != null && response.statusCode == -1000)
				{
					if (AppUtils.isBlankString(response.body) == false)
					{
						MtripUtils.showEndToast(getActivity(), response.body);
					}
				}
				else
				{
					final String email = emailET.getText().toString();
					if (response != null && response.statusCode == 200)
					{
						GuideNavigator.sendErrorReport((AbstractMtripActivity) getActivity(),
								getString(R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING, email));
					}
					else
					{
						if (response != null && AppUtils.isBlankString(response.body) == false)
						{
							MtripUtils.showEndToast(getActivity(), response.body);
						}
						else
						{
							((AbstractMtripActivity) getActivity()).showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
						}
					}
				}

				return false;
			}

			@Override
			public void onPreExecute()
			{
				signInWaitingButton.setEnabled(false);
			}

			@Override
			public Object doInBackground()
			{
				final String emailAddress = emailET.getText().toString();
				// The request uses the field's current text, the same text canExecute checked.
				return AuthService.requestPasswordReset(emailAddress);
			}

			@Override
			public boolean canExecute()
			{
				((AbstractMtripActivity) getActivity()).checkStatus("Container", "Forgot Password", "Sign In");

				// Only validate email
				if (emailET.isTextValid() == false)
				{
					emailET.setError(getString(R.string.Please_enter_a_valid_email));
					return false;
				}
				if (AppUtils.isValidEmail(emailET.getText().toString()) == false)
				{
					emailET.setError(getString(R.string.Please_enter_a_valid_email));
					return false;
				}
				return true;
			}
		});

		// Sign in
		signInWaitingButton.setActionTask(new ActionTask()
		{
			@Override
			public boolean canExecute()
			{
				((AbstractMtripActivity) getActivity()).checkStatus("Container", "Sign In", "Sign In");

				// Checks stop at the first failure, in this order: email validity, email format,
				// password presence, password length, then connectivity. For example, a valid
				// email with a 7-character password is stopped at the length check.
				if (!emailET.isTextValid())
				{
					emailET.setError(getString(R.string.Please_enter_a_valid_email));
					return false;
				}
				if (AppUtils.isValidEmail(emailET.getText().toString()) == false)
				{
					emailET.setError(getString(R.string.Please_enter_a_valid_email));
					return false;
				}
				if (!passwordET.isTextValid())
				{
					passwordET.setError(getString(R.string.Please_fill_every_fields));
					return false;
				}
				if (passwordET.getText().toString().length() < 8)
				{
					passwordET.setError(getString(R.string.You_must_provide_a_valid_password_with_at_least_8_characters));
					return false;
				}

				if (((AbstractMtripActivity) getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in))
				{
					return true;
				}

				return false;
			}

			/*
			 * This method should be run in the background to do the sign in.
			 * 
			 * @return The result of the sign in
			 */
			@Override
			public Object doInBackground()
			{
				// result stays null if anything below throws, and onPostExecute treats null as a
				// generic failure.
				HttpResponse<String> result = null;
				try
				{
					// Keys from an earlier login are cleared before the request, so a failed
					// attempt leaves no previous uid, token or guides behind.
					final AppPreferences preferences = ((AbstractMtripActivity) getActivity()).getSettings();

					// Clear the previously stored login data before signing in
					preferences.clearKeys("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER",
										  "MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER2",
										  "MAIN_MAP_MTRIP_V8_MAP_VIEW_ACTIVITY",
										  "MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSERoldtest");

					// do the actual sign in first.
					String email = emailET.getText().toString();
					String password = passwordET.getText().toString();
					
					result = AuthService.signIn(email, password, getActivity().getApplicationContext());
					// A null or blank response is returned unchanged, and onPostExecute shows the
					// generic error or the offline message.
					if (result == null || result.body == null || AppUtils.isBlankString(result.body) == true)
					{
						return result;
					}
					// On a non-200 status the body is replaced by result.message so onPostExecute
					// can toast it directly. A body without that object throws, and the catch
					// turns the result into null.
					if (result.statusCode != 200)
					{
						// Could not sign in, return the server message
						JSONObject resultJSON = new JSONObject(result.body);
						result.body = resultJSON.optJSONObject("result").optString("message");
						return result;
					}
					// The full successful response is stored before it is parsed.
					preferences.setSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSERoldtest", result.body);
					JSONObject resultJSON = new JSONObject(result.body);
					// The uid and token are read from the auth_data object of the response.
					resultJSON = resultJSON.optJSONObject("auth_data");

					// Set up the UID and store to prefs
					final String uid = resultJSON.optString("uuid");
					// The tracker call has its own try, so a tracker failure is logged without
					// stopping the login.
					try
					{
						if (AppUtils.isBlankString(uid) == false)
						{
							((MtripApplication) getActivity().getApplication()).getTracker().set("&uid", uid);
						}
					}
					catch (Exception e)
					{
						AppUtils.logException(e, false);
					}
					preferences.setSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER", uid);

					// Then attempt the login with the auth token.
					final String mtripAuthToken = resultJSON.optString("user_auth_token");
					preferences.setSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER2", mtripAuthToken);

					// The second request uses the token and uid just stored, and its status
					// decides what onPostExecute sees.
					result = AuthService.loginWithToken(mtripAuthToken, uid);
					// Status -504 marks a token login with no body. After the generic error is
					// shown while online, onPostExecute closes the dialog for this status.
					if (result == null || result.body == null)
					{
						// login could not be done.
						result.statusCode = -504;
					}
					else
					{
						resultJSON = new JSONObject(result.body);
						// On 200 the guides array is cached as a string. Otherwise the body
						// becomes result.message when that object exists, and the status is set to
						// -500 so onPostExecute takes the failure branch.
						if (result.statusCode == 200)
						{
							// login was done, cache the returned guides
							preferences.setSecureString("MAIN_MAP_MTRIP_V8_MAP_VIEW_ACTIVITY", resultJSON.optJSONArray("guides").toString());
						}
						else
						{
							// login fail, get error message to display
							JSONObject response = resultJSON.optJSONObject("result");
							if (response != null)
							{
								result.body = response.optString("message");
							}
							result.statusCode = -500;
						}
					}
				}
				catch (Exception e)
				{
					AppUtils.logException(e, false);
					result = null;
				}
				return result;
			}

			/*
			 * Disables the inputs while the sign in is running.
			 */
			@Override
			public void onPreExecute()
			{
				// Reset, register and both fields are disabled here, but the sign-in button itself
				// is left alone.
				forgotPasswordWaitingButton.setEnabled(false);
				registerButton.setEnabled(false);
				passwordET.setEnabled(false);
				emailET.setEnabled(false);
			}

			/*
			 * Checks the returned result of the sign in and implements the required actions.
			 * 
			 * @return always false
			 */
			@Override
			public boolean onPostExecute(Object result)
			{
				// The activity may have gone while the request ran, so neither views nor the
				// activity are touched then.
				if (isActivityGone())
				{
					return false;
				}

				try
				{
					final HttpResponse<String> response = (HttpResponse<String>) result;
					if (response != null && response.statusCode == 200)
					{
						// We have a result
						((AbstractMtripActivity) getActivity()).checkStatus("Container", "Sign In Pass", "Sign In");

						// Success starts the navigator's background task with the activity; the
						// dialog is not dismissed here.
						GuideNavigator.getInstance().runBackgroundTask((AbstractMtripActivity) getActivity());
					}
					else
					{
						((AbstractMtripActivity) getActivity()).checkStatus("Container", "Sign In Fail", "Sign In");

						// A failure carrying text, from either request, is toasted as it is.
						if (response != null && AppUtils.isBlankString(response.body) == false)
						{
							// We have an error message from the server, display it
							MtripUtils.showEndToast(getActivity(), response.body);
						}
						else
						{
							// With no body and no connection, the offline message replaces the
							// generic toast. The return still runs the finally block, so the
							// inputs are re-enabled.
							if (((AbstractMtripActivity) getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet) == false)
							{
								// no internet
								return false;
							}

							MtripUtils.showEndToastResource(getActivity(), R.string.An_error_has_occured__please_try_later);

							if (response != null && response.statusCode == -504)
							{
								dismiss();
							}
						}
					}
				}
				catch (Exception e)
				{
					AppUtils.logException(e, false);
				}
				finally
				{
					// Controls are re-enabled on every path that gets here with the activity
					// present, including after an exception.
					if (isActivityGone() == false)
					{
						forgotPasswordWaitingButton.setEnabled(true);
						passwordET.setEnabled(true);
						emailET.setEnabled(true);

						registerButton.setEnabled(true);
					}
				}
				return false;
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Load the background
		final View boxView = getView().findViewById(R.id.layoutMainLL);
		// The panel starts invisible. From KitKat on, it plays the slide-in animation and is made
		// visible after the animation's duration; on older versions it appears only once the
		// background has loaded.
		boxView.setVisibility(View.INVISIBLE);
		getActivity().getApplicationContext();
		final boolean isKitKatOrLater = AppUtils.isKitKatOrLater();

		if (isKitKatOrLater)
		{
			final Animation animDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_down);
			boxView.startAnimation(animDown);
			final Handler h = new Handler();

			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					boxView.setVisibility(View.VISIBLE);
				}
			}, animDown.getDuration());
		}

		// Decoding and blurring the splash image run in the AsyncTask's background step, off the
		// main thread.
		new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				Bitmap bmap = AppUtils.loadDrawableBitmap(getResources(), R.drawable.mtrip_splash_screen);
				return ActivityHelper.blurBitmapSafely(bmap, getActivity().getApplicationContext());
			}

			@Override
			protected void onPostExecute(Object result)
			{
				Bitmap bitmap = (Bitmap) result;
				super.onPostExecute(bitmap);

				// If the activity went away during the blur, the bitmap is dropped and no view is
				// touched.
				if (isActivityGone())
				{
					return;
				}

				// The view is checked as well because it can already be destroyed when the task
				// ends.
				if (bitmap != null && getView() != null)
				{
					DialogUtils.setBackgroundDrawable(getView().findViewById(R.id.bkgLoginIV), new BitmapDrawable(getResources(), bitmap));
				}

				if (!isKitKatOrLater)
				{
					boxView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}
}
