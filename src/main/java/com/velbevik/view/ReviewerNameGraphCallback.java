package com.velbevik.view;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Puts the Facebook profile's name in the name field, unless the screen has closed meanwhile.
 */
final class ReviewerNameGraphCallback implements GraphRequest.GraphJSONObjectCallback {
    final PrefillReviewerNameTask task;

    ReviewerNameGraphCallback(PrefillReviewerNameTask task) {
        this.task = task;
    }

    @Override
    public final void onCompleted(JSONObject object, GraphResponse response) {
        if (object != null && task.activity.nameEditText != null && !task.activity.isFinishing()) {
            task.activity.nameEditText.setText(object.optString("name"));
        }
    }
}
