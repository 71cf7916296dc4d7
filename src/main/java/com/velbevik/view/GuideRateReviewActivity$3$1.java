package com.velbevik.view;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Puts the Facebook profile's name in the name field, unless the screen has closed meanwhile.
 */
final class GuideRateReviewActivity$3$1 implements GraphRequest.GraphJSONObjectCallback {
    final GuideRateReviewActivity$3 task;

    GuideRateReviewActivity$3$1(GuideRateReviewActivity$3 task) {
        this.task = task;
    }

    @Override
    public final void onCompleted(JSONObject object, GraphResponse response) {
        if (object != null && task.activity.nameEditText != null && !task.activity.isFinishing()) {
            task.activity.nameEditText.setText(object.optString("name"));
        }
    }
}
