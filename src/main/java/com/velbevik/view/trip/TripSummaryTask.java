/*
 * Fills the Genius screen after setup. In the background it works out whether favorites exist and
 * whether only-favorites mode applies, writing both into the activity. It also reads the main
 * trip's day numbers and, when accommodation is enabled, the current accommodation name. On the UI
 * thread it sets the favorites switch, the date fragment and the accommodation text from that
 * result.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Poi;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.reor_global.barbados.guide.R;

final class TripSummaryTask extends AsyncTask<Void, Void, Object[]> {
    final TripGeniusActivity activity;

    TripSummaryTask(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object[] doInBackground(Void... params) {
        return this.loadSummary();
    }

    @Override
    protected final void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        if(result != null) {
            if(!this.activity.isFinishing()) {
                // Every view it touches must still be set; onDestroy nulls them all.
                if(this.activity.onlyFavoritesSwitch != null && this.activity.onlyFavoritesHelper != null && this.activity.dateFragment != null && this.activity.accommodationText != null) {
                    String text;
                    try {
                        // onlyFavorites and hasFavorites were written by loadSummary on the
                        // background thread before this runs.
                        this.activity.onlyFavoritesSwitch.setChecked(this.activity.onlyFavorites);
                        this.activity.onlyFavoritesSwitch.setEnabled(this.activity.hasFavorites);
                        this.activity.onlyFavoritesHelper.setEnabled(this.activity.hasFavorites);
                        TowDateFragment dateFragment = this.activity.dateFragment;
                        // Entries 0 and 1 are the start and end day numbers, parsed back from
                        // their string form.
                        long start = Long.valueOf(result[0].toString()).longValue();
                        long end = Long.valueOf(result[1].toString()).longValue();
                        Context context = this.activity.getApplicationContext();
                        dateFragment.setDates(start, end, context);
                        if(this.activity.hasAccommodation) {
                            // A non-blank name is shown and the accommodation button hidden;
                            // otherwise the text asks the user to specify one.
                            if(result.length == 3 && !AppUtils.isBlankString(result[2].toString())) {
                                text = result[2].toString();
                                this.activity.accommodationText.setText(text);
                                this.activity.hideAccommodationViews();
                            } else {
                                TextView accommodationText = this.activity.accommodationText;
                                text = this.activity.getString(R.string.Specify_your_accommodation);
                                accommodationText.setText(text);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }

                }
            }
        }
    }

    private Object[] loadSummary() {
        // The mode stays on only when the stored KY_IS_ONLY_FAV flag is set and favorites exist;
        // for example, a set flag with no favorites turns it off.
        boolean onlyFavorites = true;
        try {
            AttractionDao dao = this.activity.getDatabase();
            boolean hasFavorites = dao.hasFavoriteAttractions();
            this.activity.hasFavorites = hasFavorites;
            if(!this.activity.settings.getBoolean("KY_IS_ONLY_FAV") || !this.activity.hasFavorites) {
                onlyFavorites = false;
            }

            this.activity.onlyFavorites = onlyFavorites;
            DayPlan trip = dao.getMainTrip();
            // Without a main trip the result is null and onPostExecute changes nothing, though the
            // favorites fields are already written.
            if(trip != null) {
                if(this.activity.hasAccommodation) {
                    Poi accommodation = dao.loadCurrentAccommodation();
                    if(accommodation != null) {
                        // Three entries only when an accommodation is loaded; onPostExecute checks
                        // the length before reading the name.
                        return new Object[]{trip.getStartDayNumber(), trip.getEndDayNumber(), accommodation.name};
                    }
                }

                return new Object[]{trip.getStartDayNumber(), trip.getEndDayNumber()};
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        return null;
    }
}
