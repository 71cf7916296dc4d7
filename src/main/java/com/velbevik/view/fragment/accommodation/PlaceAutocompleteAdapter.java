package com.velbevik.view.fragment.accommodation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An adapter that handles Autocomplete requests from the Places Geo Data API.
 * {@link AutocompletePrediction} results from the API are frozen and stored directly in this adapter. (See
 * {@link DataBufferUtils#freezeAndClose(com.google.android.gms.common.data.DataBuffer)}.)
 *
 */
public final class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * The BOLD span.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);

    /**
     * The APIClient client to connect.
     */
    GoogleApiClient apiClient;

    /**
     * The coordinates of the bounding box.
     */
    LatLngBounds bounds;

    /**
     * The autocomplete filter.
     */
    AutocompleteFilter filter;

    /**
     * The list of predictions.
     */
    ArrayList<AutocompletePrediction> predictions;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param client  the ApiClient.
     * @param filter  the autocomplete filter.
     */
    public PlaceAutocompleteAdapter(Context context, GoogleApiClient client,
                                    AutocompleteFilter filter) {
        // Rows come from place_adapter_row. getView also reads text2, so that layout must hold
        // both text1 and text2.
        super(context, R.layout.place_adapter_row, android.R.id.text1);
        this.apiClient = client;
        this.filter = filter;
    }

    @Override
    public final Object getItem(int position) {
        // Items come from predictions, not ArrayAdapter's own list, which is never filled.
        return getPrediction(position);
    }

    @Override
    public final int getCount() {
        // The count is 0 before the first query, and after a query made while disconnected or one
        // that failed.
        return this.predictions != null ? this.predictions.size() : 0;
    }

    /**
     * GETTER.
     */

    /**
     * Returns the autocomplete prediction corresponding to the position.
     *
     * @param position the position.
     * @return the autocomplete prediction.
     * <p/>
     * If there are no predictions or the position is out of range, then it returns null.
     */
    public final AutocompletePrediction getPrediction(int position) {
        AutocompletePrediction result;

        // A position past the end gives null instead of throwing.
        if (this.predictions == null || position >= this.predictions.size()) {
            result = null;
        } else {
            result = this.predictions.get(position);
        }

        return result;
    }

    /**
     * CREATION of the view of the row.
     */


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or recycles the row. Text is set only when a prediction exists
        // for the position.
        View row = super.getView(position, convertView, parent);

        // Get the prediction.
        AutocompletePrediction item = getPrediction(position);

        // 1 text in the view.
        TextView view = (TextView) row.findViewById(android.R.id.text1);

        // 2 last text in the view.
        TextView view2 = (TextView) row.findViewById(android.R.id.text2);

        // Copy the data into the view with the adequate text style.
        if (item != null) {
            // The parts of the text matching the query are shown in bold.
            view.setText(item.getPrimaryText(boldStyle));
            view2.setText(item.getSecondaryText(boldStyle));
        }

        return row;
    }
    /*------------------------------------- Filter implementation ----------------------------------*/

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so blocking on the request is allowed. A
                // null constraint keeps the old predictions and returns an empty result.
                FilterResults results = new FilterResults();
                // Query the autocomplete API for the entered constraint.
                if (constraint != null) {
                    // Build a new display list; the shared one is replaced on the UI thread.
                    ArrayList<AutocompletePrediction> list = null;

                    // list starts as null above, so while disconnected the list ends up
                    // empty.
                    if (apiClient.isConnected()) {
                        // Query the autocomplete API

                        PendingResult<AutocompletePredictionBuffer> pred =
                                Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(),
                                        bounds, filter);

                        // Wait for predictions, set the timeout.
                        AutocompletePredictionBuffer b =
                                pred.await(60L, TimeUnit.SECONDS);

                        // Waits at most 60 seconds for the request.
                        Status status = b.getStatus();

                        if (status.isSuccess()) {
                            // Each buffer is closed or released exactly once. freezeAndClose
                            // copies the predictions into a list that outlives the buffer.
                            list = DataBufferUtils.freezeAndClose(b);
                        } else {
                            b.release();
                        }
                    }

                    // Update the results.
                    if (list != null) {
                        results.values = list;
                        results.count = list.size();
                    }
                }

                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null) {
                    predictions = results != null
                            ? (ArrayList<AutocompletePrediction>) results.values : null;
                }
                // Zero results invalidate the list instead of just notifying a change.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            /**
             * Converting the result into a string if necessary.
             */

            @Override
            public final CharSequence convertResultToString(Object resultValue) {
                CharSequence result;

                if (resultValue instanceof AutocompletePrediction) {
                    // The field gets the primary text without styling, as plain characters.
                    result = ((AutocompletePrediction) resultValue).getPrimaryText(null);
                } else {
                    result = super.convertResultToString(resultValue);
                }

                return result;
            }
        };
    }
}
