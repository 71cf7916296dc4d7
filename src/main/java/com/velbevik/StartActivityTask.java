/*
 * AsyncTask that may start another activity after background work. Its result is treated as an
 * Intent, and the start goes through the navigator's startActivitySafely only when that intent
 * exists and the target activity is still alive.
 */
package com.velbevik;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velbevik.view.AbstractMtripActivity;

final class StartActivityTask extends AsyncTask {

    final GuideNavigator navigator;

    final Context context;

    final Bundle extras;

    final AbstractMtripActivity activity;

    final boolean keepScreen;

    final boolean forceStart;

    /**
     * Fixes extras to null and both keepScreen and forceStart to true; only forceStart is passed
     * on when starting.
     */
    StartActivityTask(GuideNavigator navigator, Context context, AbstractMtripActivity activity) {
        this.navigator = navigator;
        this.context = context;
        this.extras = null;
        this.activity = activity;
        this.keepScreen = true;
        this.forceStart = true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The value returned here becomes the Intent that onPostExecute checks.
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Intent intent = (Intent) result;
        super.onPostExecute(intent);

        // Skips the start when there is no intent, no activity, or the activity is already
        // finishing, so nothing is launched from a dying screen.
        if ((intent != null) && (this.activity != null) && (!this.activity.isFinishing())) {
            this.navigator.startActivitySafely(this.activity,
                                       this.forceStart,
                                       intent);
        }
    }

}
