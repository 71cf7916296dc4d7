/*
 * Click handler for the footer's upgrade button. It initializes the session from the activity's
 * application context, reads the purchase SKU from that context and asks the activity to launch
 * the purchase.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.View;

import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;

final class FooterUpgradeClickListener implements View.OnClickListener
{
    final AbstractMtripActivity activity;
    
    FooterUpgradeClickListener(final AbstractMtripActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        final Context applicationContext = this.activity.getApplicationContext();
        final AbstractMtripActivity activity = this.activity;
        // The session is initialized before getPurchaseSku is read, in the same order the banner
        // listener uses.
        SessionUtils.initSession(applicationContext);
        activity.launchPurchase(SessionUtils.getPurchaseSku(applicationContext), true);
    }
}
