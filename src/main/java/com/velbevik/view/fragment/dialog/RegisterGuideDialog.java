/*
 * Full-screen registration dialog that collects name, password, city, country and email and hands
 * them to RegisterSubmitCallback through the submit WaitingButton. Loader 0 fills its country
 * spinner: onViewCreated reads the saved country code, onActivityCreated starts the
 * CountryListLoader, which sorts all countries and records the saved or device country index, and
 * onLoadFinished installs a CountryAdapter and applies that index. A SplashBackgroundTask draws a
 * blurred splash image behind the form. Cancelling the dialog without stored user credentials
 * falls back to the login dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.WaitingButton;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Locale;

public class RegisterGuideDialog extends LocationDialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Read from preferences on the main thread; CountryListLoader compares it against each sorted
     * entry on its background thread.
     */
    String savedCountryCode;
    /**
     * -1 means no match; CountryListLoader sets these indexes and onLoadFinished reads them.
     */
    int savedCountryIndex = -1;
    int localeCountryIndex = -1;
    Spinner countrySpinner;


    public static RegisterGuideDialog newInstance(final FragmentManager fm) {
        // Removing any dialog already shown under this tag keeps a single instance on screen.
        LoadingDialog.removeFragmentByTag(fm, RegisterGuideDialog.class.getName());

        RegisterGuideDialog newFrag = new RegisterGuideDialog();
        newFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        newFrag.setArguments(new Bundle());
        newFrag.show(fm, RegisterGuideDialog.class.getName());
        return newFrag;
    }

    @Override
    public final boolean isLocationEnabled() {
        return false;
    }

    @Override
    public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroys the country loader so it stops delivering to this fragment; the spinner
        // reference goes with the view.
        getLoaderManager().destroyLoader(0);
        this.countrySpinner = null;
        this.savedCountryCode = null;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        final AppPreferences settings = ((AbstractMtripActivity) getActivity()).getSettings();
        // Opens the login dialog when either of the two stored secure credentials is blank;
        // registerUser fills both on a 201 response, after which cancelling simply closes.
        if (!isActivityGone() && (AppUtils.isBlankString(settings.getSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER")) || AppUtils.isBlankString(settings.getSecureString("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER2")))) {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            LoginGuideDialog.newInstance(fm);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // ADJUST_RESIZE lets the window shrink above the keyboard so the lower fields stay
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return inflater.inflate(R.layout.dialog_register_guide, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditTextMtrip firstNameET = (EditTextMtrip) view.findViewById(R.id.firstNameET);
        final EditTextMtrip lastNameET = (EditTextMtrip) view.findViewById(R.id.lastNameET);
        final EditTextMtrip passwordET = (EditTextMtrip) view.findViewById(R.id.passwordET);

        // Must be read here, before onActivityCreated starts the loader that searches for this
        // code.
        this.savedCountryCode = ((AbstractMtripActivity) getActivity()).getSettings().getPref("country_c_sp");
        this.countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
        this.countrySpinner.setOnTouchListener(new HideKeyboardListener(this));
        this.countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));

        final EditTextMtrip cityET = (EditTextMtrip) view.findViewById(R.id.cityET);
        final EditTextMtrip emailET = (EditTextMtrip) view.findViewById(R.id.emailET);
        final CheckBox subscribeCB = (CheckBox) view.findViewById(R.id.subscribe);

        // WaitingButton
        final WaitingButton submitBtn = (WaitingButton) view.findViewById(R.id.waitingSubmitBtn);
        // Validation, the network call and the result handling all happen in
        // RegisterSubmitCallback.
        submitBtn.setActionTask(new RegisterSubmitCallback(this, firstNameET, lastNameET, passwordET, cityET, emailET, subscribeCB));
    }

    @Override
    public Loader<ArrayList<Locale>> onCreateLoader(final int id, final Bundle args) {
        return new CountryListLoader(this, getActivity());
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final ArrayList<Locale> countries = (ArrayList<Locale>) data;

        // The load can finish after the activity or view is gone; nothing is touched then.
        if (isActivityGone() || this.countrySpinner == null) {
            return;
        }
        if (countries == null || countries.isEmpty()) {
            this.countrySpinner.setAdapter(null);
            return;
        }

        this.countrySpinner.setAdapter(new CountryAdapter(this, countries));
        // The saved index wins over the device one. Only positive indexes are applied, so a match
        // at position 0 leaves the spinner on the first row that setAdapter already selected.
        if (this.savedCountryIndex > 0 && this.savedCountryIndex < countries.size()) {
            this.countrySpinner.setSelection(this.savedCountryIndex);
        } else {
            if (this.localeCountryIndex > 0 && this.localeCountryIndex < countries.size()) {
                this.countrySpinner.setSelection(this.localeCountryIndex);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        if (!isActivityGone() && this.countrySpinner != null) {
            this.countrySpinner.setAdapter(null);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 matches the destroyLoader call in onDestroy; initLoader reuses an existing
        // loader with that id rather than starting another.
        getLoaderManager().initLoader(0, null, this);

        this.getView().findViewById(R.id.layoutMainLL).setVisibility(View.VISIBLE);

        // The blurred background is produced off the main thread and applied only if the view
        // still exists.
        new SplashBackgroundTask(this).execute();
    }
}
