package com.velbevik.view;

import android.view.View;

import com.velbevik.GuideNavigator;

/**
 * Opens the login; onActivityResult prefills the name once the user is logged in.
 */
final class ReviewLoginClickListener implements View.OnClickListener {
    final GuideRateReviewActivity activity;

    ReviewLoginClickListener(GuideRateReviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        GuideNavigator.openLoginMain(activity, 243);
    }
}
