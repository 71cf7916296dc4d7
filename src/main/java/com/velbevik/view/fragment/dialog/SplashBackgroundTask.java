/*
 * Loads the splash drawable as a bitmap and blurs it on a background thread, then sets the result
 * as the background of the dialog's bkgLoginIV view on the main thread. Each end checks that the
 * fragment still has an activity or view, since the task can outlive both.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.velbevik.storage.ActivityHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.reor_global.barbados.guide.R;

final class SplashBackgroundTask extends AsyncTask<Void, Void, Bitmap> {
    final RegisterGuideDialog owner;

    SplashBackgroundTask(RegisterGuideDialog owner) {
        this.owner = owner;
    }

    @Override
    protected final Bitmap doInBackground(final Void... voids) {
        // getActivity is called on the background thread; it is null once the fragment is detached.
        final Context activity = this.owner.getActivity();
        // A null activity yields a null bitmap, which onPostExecute then ignores.
        if (activity == null) {
            return null;
        }
        final Bitmap bkgBitmap = AppUtils.loadDrawableBitmap(activity.getResources(), R.drawable.mtrip_splash_screen);
        return ActivityHelper.blurBitmapSafely(bkgBitmap, activity.getApplicationContext());
    }

    @Override
    protected final void onPostExecute(final Bitmap bgBitmap) {
        super.onPostExecute(bgBitmap);
        final View view = this.owner.getView();
        // A null bitmap, from a detached fragment or a failed load, or a destroyed view leaves the
        // background unchanged.
        if (bgBitmap == null || view == null) {
            return;
        }
        DialogUtils.setViewBackground(view.findViewById(R.id.bkgLoginIV), new BitmapDrawable(view.getResources(), bgBitmap));
    }
}
