/*
 * Runs the local database's ride-service check on a background thread. Back on the main thread, it
 * reveals the given button and binds an AddressUberClickListener when the answer is true. The task
 * keeps the dialog, JSON, label and location flag so that listener can read them later from the
 * task itself.
 */
package com.velbevik.view.fragment.dialog;

import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

/**
 * Checks off the main thread whether the voyage offers Uber. Only then does it show the button and attach the
 * click handler that uses this JSON.
 */
final class AddressUberCheckTask extends AsyncTask {

    final VoyageDetailDialog dialog;
    final boolean hasLocation;
    final String label;
    final JSONObject json;
    final View view;

    AddressUberCheckTask(VoyageDetailDialog owner, View button, JSONObject json, boolean locationKnown, String text) {
        dialog = owner;
        view = button;
        this.json = json;
        hasLocation = locationKnown;
        label = text;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkOnline();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean online = (Boolean) result;
        super.onPostExecute(online);
        // A false or null answer, or isActivityGone() being true, leaves the button untouched, so
        // it keeps whatever visibility the layout gave it.
        if (online != null && !dialog.isActivityGone() && online.booleanValue()) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new AddressUberClickListener(this));
        }
    }

    private Boolean checkOnline() {
        Boolean online;
        try {
            online = dialog.getLocalDatabase().hasUber();
        } catch (Exception e) {
            online = false;
        }
        return online;
    }
}
