/*
 * Rating prompt with three choices, each recording the answer in app preferences, reporting it
 * through the host activity's checkStatus, and closing the dialog. Accepting opens a market URI
 * for the app's package through GuideNavigator when the device is online. Postponing sets a
 * reminder flag. Declining sets DONT_ASK_AGAIN and opens a mailto draft carrying device and app
 * details. Location support from LocationDialogFragment is switched off.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RateDialogFragment extends LocationDialogFragment {
    

    /**
     * Removes any fragment already held under the class-name tag in its own transaction, then
     * shows a new dialog under that same tag and returns it.
     */
    public static RateDialogFragment showRateDialog(FragmentManager fragmentManager) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(RateDialogFragment.class.toString());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();

        // Create and show the dialog.
        RateDialogFragment frag = new RateDialogFragment();
        frag.show(fragmentManager, RateDialogFragment.class.toString());
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each click handler below casts getActivity() to AbstractMtripActivity, so the host must
        // be one, or a ClassCastException is thrown on click.
        View v = inflater.inflate(R.layout.rate_mtrip_guide_activity, container);

        View yesRateIt = v.findViewById(R.id.yesRateItBtn);
        yesRateIt.setOnClickListener(new OnClickListener() {

                                         @Override
                                         public void onClick(View v) {
                                             // The vote flags are written before the connection
                                             // check, so the choice counts as a vote even offline,
                                             // while DONT_ASK_AGAIN is set only when online.
                                             AppPreferences prefs = AppPreferences.getInstance(getActivity().getApplicationContext());
                                             // do not count for rating, once he voted
                                             prefs.preBoolean("ALREADY_VOTED", true);
                                             prefs.preBoolean("REMIND_ME_LATER", false);
                                             prefs.preInt("COUNTER", 0);

                                             // ensureInternetConnected is passed the not-connected
                                             // string resource; on false, nothing is opened but
                                             // the dialog still closes.
                                             if (((AbstractMtripActivity) getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                                                 // do not ask again
                                                 prefs.preBoolean("DONT_ASK_AGAIN", true);
                                                 AbstractMtripActivity mtripActivity = (AbstractMtripActivity) getActivity();
                                                 mtripActivity.checkStatus("Rating_request", "Rating_YES", "");
                                                 // The URI is built from the running app's package
                                                 // name.
                                                 GuideNavigator.getInstance().openUrlInBrowser("market://details?id=" + getActivity().getPackageName(), (AbstractMtripActivity) getActivity());
                                             }

                                             // Dismissal runs on both the online and offline
                                             // paths.
                                             dismiss();
                                         }
                                     }
        );
        View remindMeLater = v.findViewById(R.id.remindMeLaterBtn);
        remindMeLater.setOnClickListener(new OnClickListener() {

                                             @Override
                                             public void onClick(View v) {
                                                 //Remind me later
                                                 //Reset counter
                                                 AbstractMtripActivity mtripActivity = (AbstractMtripActivity) getActivity();
                                                 // Unlike the yes path, ALREADY_VOTED is left as it
                                                 // is, and COUNTER restarts from 0 along with the
                                                 // reminder flag.
                                                 mtripActivity.checkStatus("Rating_request", "Rating_MAYBE", "");
                                                 AppPreferences appPreferences = AppPreferences.getInstance(getActivity().getApplicationContext());
                                                 appPreferences.preBoolean("REMIND_ME_LATER", true);
                                                 appPreferences.preInt("COUNTER", 0);
                                                 dismiss();
                                             }
                                         }
        );
        View dontAskAgain = v.findViewById(R.id.dontAskAgainBtn);
        dontAskAgain.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Don't ask me again => send an e-mail with the device information
                                                AppPreferences appPreferences = AppPreferences.getInstance(getActivity().getApplicationContext());
                                                AbstractMtripActivity mtripActivity = (AbstractMtripActivity) getActivity();
                                                mtripActivity.checkStatus("Rating_request", "Rating_NO", "");
                                                // DONT_ASK_AGAIN is written before the mail intent
                                                // is built, so it stays set even if building or
                                                // starting the intent throws.
                                                appPreferences.preBoolean("DONT_ASK_AGAIN", true);
                                                GuideNavigator.getInstance();
                                                Context activity = getActivity();
                                                Context applicationContext = activity.getApplicationContext();
                                                // ACTION_SENDTO with a mailto URI limits the target
                                                // to apps that handle mail.
                                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "admin@company.example", null));
                                                String guideName = applicationContext.getString(R.string.Guide);
                                                // SessionUtils.init runs before getSessionId is read
                                                // for the subject line.
                                                SessionUtils.init(applicationContext);
                                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, guideName + " " + SessionUtils.getSessionId());
                                                // The body opens with spaces and blank lines, and a
                                                // further run of blank lines is prepended when it is
                                                // put in EXTRA_TEXT, so the device details sit below
                                                // empty space at the top of the draft.
                                                String body = "  \n\n\n\n" + "\nMy devices information : \n "
                                                        + "\nSystem version : " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                                                // SDK_INT is the numeric API level, not the release
                                                // name.
                                                body += "\nAndroid version : " + Build.VERSION.SDK_INT;
                                                body += "\nDevice info : " + Build.DEVICE + "/" + Build.MODEL + " (" + Build.PRODUCT + ")";
                                                body += "\n\nApplication info : \n";
                                                body += "\nVersion : " + applicationContext.getString(R.string.userDisplayedVersion);
                                                // One formatter, using the default locale and time
                                                // zone, formats both the local time and the value
                                                // from AppUtils2.getNow.
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault());
                                                body += "\nDate : " + dateFormat.format(Calendar.getInstance().getTime());
                                                body += "\nDate (GMT) : " + dateFormat.format(AppUtils2.getNow());
                                                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + body);
                                                // The draft is started from the activity context;
                                                // the application context is used only for strings
                                                // and session setup.
                                                activity.startActivity(emailIntent);
                                                dismiss();
                                            }
                                        }
        );

        return v;
    }

	/**
	 * Opts out of location: isLocationEnabled reports false, and onLocationResult ignores every
	 * result.
	 */
	@Override
	public final boolean isLocationEnabled() {
		return false;
	}

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

}
