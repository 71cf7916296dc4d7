/*
 * Handles the save button. It checks the inputs in order and stops at the first problem with a
 * message. When all checks pass, it starts SaveReviewTask with the selected star index, the name
 * and the review text.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

final class SaveReviewClickListener implements View.OnClickListener {
    final GuideRateReviewActivity activity;
    final int poiId;

    SaveReviewClickListener(GuideRateReviewActivity activity, int poiId)
    {
        this.activity = activity;
        this.poiId = poiId;
    }

    @Override
    public final void onClick(View view)
    {
        float rating = activity.ratingBar.getSelectedRating();
        // A negative index means no star is selected.
        if (rating < 0.0F) {
            activity.showMissingInfoError(R.string.Please_rate_this_place_by_taping_on_the_stars);
        } else {
            String name = activity.nameEditText.getText().toString();
            // Names and descriptions need at least 3 characters, so "Al" is refused, and the same
            // 3 fills the placeholder in each message.
            if (name.length() < 3) {
                GuideNavigator.showOkDialog(activity, activity.getString(R.string.You_must_specify_your_name_or_nickname_of_at_least_decimalValue__characters, new Object[] { Integer.valueOf(3) }));
            } else {
                String description = activity.reviewEditText.getText().toString();
                if ((description == null) || (description.length() < 3)) {
                    GuideNavigator.showOkDialog(activity, activity.getString(R.string.The_description_must_have_at_least_decimalValue__characters, new Object[] { Integer.valueOf(3) }));
                } else {
                    new SaveReviewTask(this, rating, name, description).execute(new Object[0]);
                }
            }
        }
    }
}
