/*
 * Trip settings screen where the user edits the main trip's name and dates, saves them or resets
 * trip data. onSetup presets the dates from the main trip and starts loader 0, which fills the
 * name field. The save button runs SaveTripClickListener, which first calls validateDates. The
 * reset button opens a dialog, and page action 1047 starts ResetTripDataTask.
 */
package com.velbevik.view.trip;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;

import com.velbevik.GuideNavigator;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.reor_global.barbados.guide.R;

import java.util.Date;

public class TripSettingActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<String[]> {
    private TowDateFragment dateFragment;
    EditText tripNameEdit;

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
    }

    @Override
    public final void onLocationCheckRequired() {
        // Hands off to GuideNavigator to open the trip; this screen is not finished here.
        GuideNavigator.getInstance().openTrip(this, true);
    }

    @Override
    protected final void onSetup(Bundle bundle) {
        super.onSetup(bundle);
        this.setContentView(R.layout.trip_setting_activity);
        this.tripNameEdit = (EditText)this.findViewById(R.id.yourTripNameET);
        View button = this.findViewById(R.id.saveBtn);
        button.setOnClickListener(new SaveTripClickListener(this));
        this.dateFragment = (TowDateFragment)this.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        button = this.findViewById(R.id.resetTripBtn);
        button.setOnClickListener(new ResetClickListener(this));
        DayPlan trip = this.getDatabase().getMainTrip();
        // Without a main trip, the date fragment keeps its own defaults.
        if(trip != null) {
            this.dateFragment.setDates(trip.getStartDayNumber(), trip.getEndDayNumber(), this.getApplicationContext());
        }

        // The name arrives later through onLoadFinished, so the field may be briefly empty.
        this.getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dateFragment = null;
        this.tripNameEdit = null;
        // The fields are nulled, so a late onLoadFinished finds tripNameEdit null and does
        // nothing.
        this.getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader<String[]> onCreateLoader(int id, Bundle args) {
        return new TripNameLoader(this, this);
    }

    @Override
    public void onLoadFinished(Loader<String[]> loader, String[] data) {
        // Expects exactly two entries, hint then title, as TripNameLoader builds them; anything
        // else leaves the field as it is.
        if(data != null) {
            if(data.length == 2) {
                if(!this.isFinishing()) {
                    if(this.tripNameEdit != null) {
                        this.tripNameEdit.setHint(data[0]);
                        this.tripNameEdit.setText(data[1]);
                    }

                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<String[]> loader) {
    }

    /**
     * Returns false after showing one message for the first rule that fails: more than 30 days,
     * departure before arrival, or less than half a day between start and end. Example: a start
     * and end 0.25 days apart pass the first two checks and fail the last.
     */
    protected final boolean validateDates() {
        boolean valid = true;
        long start = this.getStartMillis();
        long end = this.getEndMillis();
        long arrival = this.getStartMillis();
        long departure = this.getEndMillis();
        // Over-long trips are reported through GuideNavigator.sendErrorReport, not
        // showErrorMessage.
        if(AppUtils2.daysBetween(arrival, departure) > 30.0D) {
            String message = this.getString(R.string.Maximum_duration_of_the_itinerary_is_decimalValue__days____Please_review_your_trip_dates, new Object[]{Integer.valueOf(30)});
            GuideNavigator.sendErrorReport(this, message);
            valid = false;
        } else {
            Date departureDate = new Date(departure);
            Date arrivalDate = new Date(arrival);
            if(departureDate.before(arrivalDate)) {
                this.showErrorMessage(R.string.Your_departure_date_must_be_after_your_arrival_date);
                valid = false;
            }
        }

        if(valid) {
            // Runs only if the earlier checks passed, so at most one message is shown.
            if(AppUtils2.daysBetween(start, end) < 0.5D) {
                String message = this.getString(R.string.Your_trip_starts_and_ends_the_same_day_tow_points__invalid_arrival_and_departure_start_periods);
                GuideNavigator.sendErrorReport(this, message);
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public final void onPageAction(int id, String value) {
        super.onPageAction(id, value);
        // Id 1047 confirms the reset; the task then shows progress and reloads data.
        if(id == 1047) {
            (new ResetTripDataTask(this)).execute(new Void[0]);
        }

    }

    /**
     * Read straight from the date fragment, which holds the user's current picks;
     * SaveTripClickListener uses them too.
     */
    protected final long getStartMillis() {
        return this.dateFragment.getStartMillis();
    }

    protected final long getEndMillis() {
        return this.dateFragment.getEndMillis();
    }

    @Override
    public final void onPageSelected(int id, String value) {
        super.onPageSelected(id, value);
    }
}
