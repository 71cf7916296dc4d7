/*
 * Drives one registration attempt through the ActionTask steps the submit WaitingButton calls:
 * canExecute checks the form, onPreExecute locks the inputs, doInBackground sends the data and
 * onPostExecute reports the outcome. registerUser calls AuthService.register; on HTTP 201 it
 * stores the raw body and the uuid and user_auth_token from auth_data as secure strings, then
 * authenticates with them, stores the user's guides and returns the authentication response. Any
 * other status has its body reduced to result.message and its status set to -500.
 * handleRegistration treats only status 200 as success and opens the splash screen; otherwise it
 * shows the server message or a generic error.
 */
package com.velbevik.view.fragment.dialog;

import android.widget.CheckBox;

import com.velbevik.GuideNavigator;
import com.velbevik.MtripApplication;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.ActionTask;
import com.reor_global.barbados.guide.R;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

final class RegisterSubmitCallback implements ActionTask {
    final RegisterGuideDialog owner;
    final EditTextMtrip firstNameField;
    final EditTextMtrip lastNameField;
    final EditTextMtrip passwordField;
    final EditTextMtrip cityField;
    final EditTextMtrip emailField;
    final CheckBox subscribeBox;

    RegisterSubmitCallback(RegisterGuideDialog owner, EditTextMtrip firstNameET, EditTextMtrip lastNameET, EditTextMtrip passwordET, EditTextMtrip cityET, EditTextMtrip emailET, CheckBox subscribeCB) {
        this.owner = owner;
        this.firstNameField = firstNameET;
        this.lastNameField = lastNameET;
        this.passwordField = passwordET;
        this.cityField = cityET;
        this.emailField = emailET;
        this.subscribeBox = subscribeCB;
    }

    @Override
    public final boolean onPostExecute(final Object response) {
        // The cast relies on doInBackground returning registerUser's result, which is either null
        // or an HttpResponse<String>.
        return handleRegistration((HttpResponse<String>) response);
    }

    @Override
    public final Object doInBackground() {
        return registerUser();
    }

    @Override
    public final boolean canExecute() {
        ((AbstractMtripActivity) this.owner.getActivity()).checkStatus("Container", "Sign In", "Create Profile");

        // Checks run in form order and stop at the first failure, so only one field shows an error
        // at a time.
        if (this.firstNameField.getText().toString().length() <= 0) {
            this.firstNameField.setError(this.owner.getString(R.string.Please_fill_every_fields));;
            return false;
        }

        if (this.lastNameField.getText().toString().length() <= 0) {
            this.lastNameField.setError(this.owner.getString(R.string.Please_fill_every_fields));;
            return false;
        }

        // Passwords need at least 8 characters; a 7-character entry stops here.
        if (this.passwordField.getText().toString().length() < 8) {
            this.passwordField.setError(this.owner.getString(R.string.You_must_provide_a_valid_password_with_at_least_8_characters));
            return false;
        }

        if (this.cityField.getText().toString().length() <= 0) {
            this.cityField.setError(this.owner.getString(R.string.Please_fill_every_fields));
            return false;
        }

        // The spinner has no selected item when the country list came back empty or the adapter
        // was cleared.
        if (this.owner.countrySpinner.getSelectedItem() == null) {
            MtripUtils.showEndToastResource(this.owner.getActivity(), R.string.Please_fill_every_fields);
            return false;
        }

        // Entries shorter than 2 characters get the generic message; longer ones then go through
        // isValidEmail.
        if (this.emailField.getText().toString().length() < 2) {
            this.emailField.setError(this.owner.getString(R.string.Please_fill_every_fields));;
            return false;
        }

        if (!AppUtils.isValidEmail(this.emailField.getText().toString())) {
            this.emailField.setError(this.owner.getString(R.string.Please_enter_a_valid_email));;
            return false;
        }

        // The connectivity check comes last, so input errors are reported even when offline.
        return ((AbstractMtripActivity) this.owner.getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in);
    }

    @Override
    public final void onPreExecute() {
        // Locks the inputs while the request runs; handleRegistration re-enables the same set.
        this.firstNameField.setEnabled(false);
        this.lastNameField.setEnabled(false);
        this.emailField.setEnabled(false);
        this.subscribeBox.setEnabled(false);
        this.owner.countrySpinner.setEnabled(false);
        this.cityField.setEnabled(false);
    }

    private boolean handleRegistration(final HttpResponse<String> response) {
        // Returns before touching any view once the activity is gone, so the inputs stay disabled
        // in that case.
        if (this.owner.isActivityGone()) {
            return false;
        }

        try {
            if (response != null) {
                // A status of 200 comes from the authentication call that follows a 201
                // registration, because registerUser returns that response instead of the
                // registration one.
                if (response.statusCode == 200) {
                    ((AbstractMtripActivity) this.owner.getActivity()).checkStatus("Container", "Sign In Pass", "Create Profile");

                    MtripUtils.showStartToastResource(this.owner.getActivity(), R.string.Thank_you_for_registering);
                    GuideNavigator.getInstance().openSplashScreen(this.owner.getActivity());
                } else {
                    ((AbstractMtripActivity) this.owner.getActivity()).checkStatus("Container", "Sign In Fail", "Create Profile");
                    // A non-blank body is shown as is; for a rejected registration it holds the
                    // result.message text set in registerUser.
                    if (!AppUtils.isBlankString(response.body)) {
                        MtripUtils.showEndToast(this.owner.getActivity(), response.body);
                    } else if (((AbstractMtripActivity) this.owner.getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                        MtripUtils.showEndToastResource(this.owner.getActivity(), R.string.An_error_occurred_during__registration);
                    }
                }
            } else {
                ((AbstractMtripActivity) this.owner.getActivity()).checkStatus("Container", "Sign In Fail", "Create Profile");
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        } finally {
            // Runs after success, failure or an exception, so the form is usable again whenever
            // the activity is still there.
            if (!this.owner.isActivityGone()) {
                this.firstNameField.setEnabled(true);
                this.lastNameField.setEnabled(true);
                this.emailField.setEnabled(true);
                this.subscribeBox.setEnabled(true);
                this.owner.countrySpinner.setEnabled(true);
                this.cityField.setEnabled(true);
            }
        }
        // Returns false on every path.
        return false;
    }

    private HttpResponse<String> registerUser() {
        try {
            final AppPreferences settings = ((AbstractMtripActivity) this.owner.getActivity()).getSettings();
            HttpResponse<String> response = AuthService.register(this.firstNameField.getText().toString(), this.lastNameField.getText().toString(), this.passwordField.getText().toString(), ((Locale) this.owner.countrySpinner.getSelectedItem()).getCountry(), this.cityField.getText().toString(), this.emailField.getText().toString(), this.subscribeBox.isChecked(), this.owner.getContext());

            // A null response or blank body is passed through unchanged; handleRegistration then
            // reports it as a failure unless its status is 200.
            if (response == null || response.body == null || AppUtils.isBlankString(response.body)) {
                return response;
            }

            // Only 201 Created counts as a completed registration; for example, a 200 from
            // register falls through to the error path below and becomes -500.
            if (response.statusCode == HttpURLConnection.HTTP_CREATED) {
                settings.setSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSERoldtest", response.body);

                final JSONObject jsonObject = new JSONObject(response.body);
                final JSONObject authJson = jsonObject.optJSONObject("auth_data");
                final String userIdValue = authJson.optString("uuid");
                // Together with the entry two lines below, this is what the dialog's onCancel
                // checks; once both are non-blank, cancelling no longer opens the login dialog.
                settings.setSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER", userIdValue);
                final String appIdValue = authJson.optString("user_auth_token");
                settings.setSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER2", appIdValue);

                // the authentication response replaces the registration response
                response = AuthService.authenticate(appIdValue, userIdValue);
                // A failed authentication still returns its response, whose status then decides
                // what handleRegistration shows; the stored credentials remain.
                if (response != null && response.isSuccess()) {
                    final JSONObject userdata = new JSONObject(response.body);
                    settings.setSecureString("MAIN_MAP_MTRIP_V8_MAP_VIEW_ACTIVITY", userdata.optJSONArray("guides").toString());
                }

                // Tracker errors are contained here so they cannot discard the response already
                // obtained.
                try {
                    if (!AppUtils.isBlankString(userIdValue)) {
                        //register the tracking user with userId
                        ((MtripApplication) this.owner.getActivity().getApplication()).getTracker().set("&uid", userIdValue);
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex, false);
                }

                return response;
            }

            final JSONObject jsonObject = new JSONObject(response.body);
            final JSONObject resultJSONObject = jsonObject.optJSONObject("result");
            if (resultJSONObject != null) {
                // Without a result object the raw body is kept and later shown in the failure
                // toast.
                response.body = resultJSONObject.optString("message");
            }
            // -500 marks a rejected registration; it never equals 200, so handleRegistration takes
            // the failure branch.
            response.statusCode = -500;
            return response;
        } catch (final Exception e) {
            // Any exception, including JSON parse errors, is logged and yields null, which
            // handleRegistration reports as a failure without a toast.
            AppUtils.logException(e, true);
        }
        return null;
    }
}
