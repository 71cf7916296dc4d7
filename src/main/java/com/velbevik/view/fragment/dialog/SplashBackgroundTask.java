package com.velbevik.view.fragment.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.velbevik.storage.ActivityHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.reor_global.barbados.guide.R;

/**
 * Loads and blurs the splash drawable in the background, then sets it behind the form on
 * bkgLoginIV.
 */
final class SplashBackgroundTask extends AsyncTask<Void, Void, Bitmap> {
    final RegisterGuideDialog owner;

    SplashBackgroundTask(RegisterGuideDialog owner) {
        this.owner = owner;
    }

    @Override
    protected final Bitmap doInBackground(final Void... voids) {
        final Bitmap bkgBitmap = AppUtils.loadDrawableBitmap(this.owner.getResources(), R.drawable.mtrip_splash_screen);
        // getActivity is called on the background thread, so the fragment must still be attached
        // here.
        return ActivityHelper.blurBitmapSafely(bkgBitmap, this.owner.getActivity().getApplicationContext());
    }

    @Override
    protected final void onPostExecute(final Bitmap bgBitmap) {
        super.onPostExecute(bgBitmap);
        // Runs on the main thread; it needs the fragment's view to still exist.
        DialogUtils.setViewBackground(this.owner.getView().findViewById(R.id.bkgLoginIV), new BitmapDrawable(this.owner.getResources(), bgBitmap));
    }
}
