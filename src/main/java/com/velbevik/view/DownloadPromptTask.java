/*
 * Checks in the background whether any trip row still needs guide files and, if so, offers a
 * Later/Download dialog keyed by the "proceed now" message id. promptMissingDownloads in the
 * activity starts it, and the dialog's answer returns through the activity's onPageAction and
 * onPageSelected, which match on that same id.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class DownloadPromptTask extends AsyncTask {
    final GuideVoyageActivity activity;

    DownloadPromptTask(GuideVoyageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return check();
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean isMissingImg = (Boolean) o;
        super.onPostExecute(isMissingImg);
        if (!activity.isFinishing()) {
            activity.autoSyncEnabled = false;
            AppUtils.debugTrace();
            if (isMissingImg && !activity.isFinishing()) {
                activity.showLoadingDialog(activity.getString(R.string.Later), activity.getString(R.string.Download),
                        activity.getString(R.string.We_need_to_download_guide_s_data) + "\n" + activity.getString(R.string.Do_you_want_to_proceed_now__), R.string.Do_you_want_to_proceed_now__);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onDownloadProgress returns early while autoSyncEnabled is true; onPostExecute lowers it
        // again unless the activity is finishing.
        activity.autoSyncEnabled = true;
    }

    private Boolean check() {
        Cursor cursor = null;
        try {
            cursor = activity.getLocalDatabase().categoryTranslationJoin();
            // Scans the same categoryTranslationJoin cursor the list loader uses, through the
            // activity's column fields; a null cursor skips the loop and gives false.
            while (cursor != null && cursor.moveToNext()) {
                if (activity.isFinishing()) {
                    return false;
                }
                String source = cursor.getString(activity.requestCode5);
                // Rows whose source is blank or the literal "-1" have nothing to check and are
                // passed over.
                if (!AppUtils.isBlankString(source) && !"-1".equalsIgnoreCase(source)) {
                    int descriptionId = cursor.getInt(activity.requestCode4);
                    cursor.getInt(activity.requestCode6);
                    // The first row whose file status does not match in full ends the scan with
                    // true; rows A complete and B incomplete return true at B.
                    if (!MtripDataHandlerHelper.getFileCheckingStatus(activity.getApplicationContext(), source, false, descriptionId).matchesAll()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            // Closes the cursor on every exit, including the early returns in the loop and after a
            // logged exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
