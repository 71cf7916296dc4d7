/*
 * Background task for UpdateDialog that reads a guide timestamp through the dialog's DAO off the
 * main thread and counts the days from it to now. Back on the main thread it writes that count
 * into the dialog's message view. The text is shown only if messageView is set, the activity is
 * still present and the count is not blank.
 */
package com.velbevik.view.fragment.dialog;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;

final class ElapsedTimeTask extends AsyncTask {
    final UpdateDialog owner;

    ElapsedTimeTask(UpdateDialog updateDialog) {
        this.owner=updateDialog;
    }



    @Override
    protected final Object doInBackground(Object[] params) {
        return computeElapsedDays();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String date = (String) result;
        super.onPostExecute(date);
        if (this.owner.messageView != null && !owner.isActivityGone() && !AppUtils.isBlankString(date)) {
            this.owner.messageView.setText(date);
        }
    }

    private String computeElapsedDays() {
        // Elapsed days
        String dateFormatted="";
        try {
            long timestamp = MtripUtils.getGuideTimestamp(owner.getDao());
            // Any count below 1 is shown as 1; a timestamp from earlier today, for example, gives
            // 0 days and is shown as 1.
            int elapsedDays = Math.max(1, (int) AppUtils2.daysBetween(timestamp, System.currentTimeMillis()));
            dateFormatted = elapsedDays + "";
        }catch(Exception ex) {
            AppUtils.logException(ex,false);
        }
        return dateFormatted;
    }
}
