/*
 * Reads the transport record for this voyage item from the local database in the background. On
 * the main thread, it fills the dialog's view only when transport_type is Plane. The item id comes
 * from the JSON string stored under the "mess" argument.
 */
package com.velbevik.view.fragment.dialog;

import android.os.AsyncTask;

import org.json.JSONObject;

import com.velbevik.util.AppUtils;

final class PlaneTransportTask extends AsyncTask {

    final VoyageDetailDialog dialog;

    PlaneTransportTask(VoyageDetailDialog owner) {
        dialog = owner;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchInBackground();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String response = (String) result;
        JSONObject object;
        super.onPostExecute(response);
        if (!dialog.isActivityGone() && !AppUtils.isBlankString(response))
            try {
                object = new JSONObject(response);
                // The comparison ignores case, so "PLANE" and "plane" also qualify; any other type
                // leaves the view unchanged.
                if ("Plane".equalsIgnoreCase(object.optString("transport_type")))
                    dialog.populateDetails(dialog.getView(), object);
            } catch (Exception exception) {
                AppUtils.logException(exception, false);
            }
    }

    private String fetchInBackground() {
        String response;
        try {
            response = dialog.getLocalDatabase().getTransportJson(
                    new JSONObject(dialog.getArguments().getString("mess")).optInt("id"));
        } catch (Exception exception) {
            // A missing argument, bad JSON or a database error yields null, which onPostExecute
            // treats as blank and skips.
            AppUtils.logException(exception, false);
            response = null;
        }
        return response;
    }
}
