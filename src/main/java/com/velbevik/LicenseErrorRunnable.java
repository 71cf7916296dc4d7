/*
 * Builds a license-error message with a fixed error code appended in parentheses and shows it
 * through GuideNavigator's static dialog helper, offering "try again" and "contact us" buttons
 * under tag 9382.
 */
package com.velbevik;

import android.support.v4.app.FragmentActivity;

import com.reor_global.barbados.guide.R;

final class LicenseErrorRunnable implements Runnable {

    final GuideNavigator navigator;

    final FragmentActivity activity;

    /** The error code. */
    final int errorCode;

    LicenseErrorRunnable(GuideNavigator navigator, FragmentActivity activity) {
        this.navigator = navigator;
        this.activity = activity;
    	// Always 15, so the message shown by run ends with " (15)".
    	errorCode = 15;
    }

    @Override
    public final void run() {
        String message = activity.getString(R.string.License_error___Please_contact_STRING, "contact@guide.example") + " (" + errorCode
                        + ")";
        GuideNavigator.getInstance();
        // The message text is passed twice: once as the dialog body and again as the final
        // argument.
        GuideNavigator.showDialogWithTag(activity.getSupportFragmentManager(),
                                 activity.getString(R.string.try_again),
                                 activity.getString(R.string.Contact_us), message, 9382, message);
    }

}
