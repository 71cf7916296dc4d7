/*
 * Click handler for the banner's upgrade button. It initializes the session, reads the purchase
 * SKU and asks the hosting activity to launch that purchase, using the context of the view it was
 * built with.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.View;

import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;

final class BannerUpgradeClickListener implements View.OnClickListener
{
    final View view;
    final AbstractMtripActivity activity;
    
    BannerUpgradeClickListener(final View view, final AbstractMtripActivity activity) {
        this.view = view;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        final Context context = this.view.getContext();
        // The click is dropped when the stored view has no context, or the activity is null or
        // finishing, so no purchase starts from a closing screen.
        if (context == null || this.activity == null || this.activity.isFinishing()) {
            return;
        }
        SessionUtils.initSession(context);
        this.activity.launchPurchase(SessionUtils.getPurchaseSku(context), true);
    }
}
