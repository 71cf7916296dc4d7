/*
 * Shows the "not licensed, please purchase" dialog through GuideNavigator's static helper, with
 * "Buy now" and "Cancel" buttons, under tag 9381.
 */
package com.velbevik;

import android.support.v4.app.FragmentActivity;

import com.reor_global.barbados.guide.R;

final class PurchaseDialogRunnable implements Runnable {

    final GuideNavigator navigator;

    final FragmentActivity activity;

    PurchaseDialogRunnable(GuideNavigator navigator, FragmentActivity activity) {
        this.navigator = navigator;
        this.activity = activity;
    }

    @Override
    public final void run() {
        GuideNavigator.getInstance();
        // Unlike the license-error dialog, this one passes null as the final argument, and the
        // body text comes from a formatted string resource.
        GuideNavigator.showDialogWithTag(activity.getSupportFragmentManager(),
                                 activity.getString(R.string.Buy_now),
                                 activity.getString(R.string.Cancel),
                                 activity.getString(R.string.This_application_is_not_licensed___Please_purchase_it_from_the_Android_Market_or_contact_us_for_details__STRING___, "contact@guide.example"),
                                 9381, null);
    }

}
