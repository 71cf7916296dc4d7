/*
 * Shows the main trip's date range and offers three actions: add places by hand, run the genius
 * planner, or load a saved trip. Setup loads the main trip in the background and passes its start
 * and end day numbers to the date fragment. The add and genius clicks share one path.
 * runTripAction validates the dates, writes them into the loaded trip and saves it off the UI
 * thread, then routes the chosen action through onItemSelected with code 1045. Screens started
 * from here report back through onActivityResult under request codes 30, 34 and 54.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.model.DayPlan;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.reor_global.barbados.guide.R;

import java.util.Date;

public class MyTripActivity extends AbstractMtripActivity implements
View.OnClickListener, ListItemSelectionListener {
    TowDateFragment dateFragment;
    DayPlan trip;

    View manualAddView;
    View geniusView;

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        AppPreferences.getTierThree();
        setContentView(R.layout.my_trip_activity_alternative);
        
        View view = findViewById(R.id.hack_fakeViewToPlace);
        // Sizes the placeholder view to a third of the screen height, for example 640 px on a 1920
        // px tall screen.
        view.getLayoutParams().height = settings.screenHeight / 3;
        dateFragment =  (TowDateFragment)getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        ToolBarFragment f = (ToolBarFragment)getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
        // Marks the my-trip tab as the current one in the shared toolbar.
        f.highlightTab(R.id.myTripRL);

        findViewById(R.id.loadTripBtn).setOnClickListener(this);

        geniusView = findViewById(R.id.geniusLL);
        AppPreferences tierOnePreferences = AppPreferences.getInstance (getApplicationContext());
        // When the genius feature is off, the view is hidden and gets no click listener, so the
        // 12111112 action cannot be started from this screen.
        if (tierOnePreferences.geniusEnabled) {
        	geniusView.setOnClickListener(this);
        } else {
        	geniusView.setVisibility(View.GONE);
        }
        manualAddView = findViewById(R.id.manualyAddPlaceLL);
        manualAddView.setOnClickListener(this);
        // The main trip is read off the UI thread. runTripAction later changes and saves this same
        // instance through the trip field.
        new AsyncTask<Void,Void,DayPlan>() {
            private DayPlan loadDayPlan() {
                DayPlan trip = null;
                // Any read error is swallowed and gives null, which onPostExecute treats the same
                // as having no trip.
                try {
                    trip = getDatabase().getMainTrip();
                } catch (Exception exc) {
                }
                return trip;
            }

            @Override
            protected DayPlan doInBackground(Void... params) {
                return loadDayPlan();
            }

            protected void onPostExecute(DayPlan result) {
                super.onPostExecute(result);
                // A result that arrives while the activity is finishing is dropped. A null trip
                // leaves the date fragment at its own defaults.
                if (!isFinishing()) {
                    trip = result;
                    if (trip != null && dateFragment != null) {
                        dateFragment.setDates(result.getStartDayNumber(),result.getEndDayNumber(),
                                getApplicationContext());
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // References are cleared so that async callbacks which run after destruction find null
        // views and skip their UI updates.
        super.onDestroy();
        trip = null;
        dateFragment = null;
        geniusView = null;
        manualAddView = null;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode,
                                       Location location) {

    }

    @Override
    public final void onLocationCheckRequired() {
        // The saved setting chooses the screen: POI search when it is true, otherwise the guide.
        // It defaults to false when unset.
        if (settings.getBoolean("is_street_map_open_in_search", false)) {
            GuideNavigator.getInstance()
            .openSearchPoi(this);
        } else {
            GuideNavigator.getInstance().openGuide (this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 30 comes from the genius planner opened in onItemSelected. Its result code is
        // not checked, and the trip screen opens again only if the freshly read main trip has a
        // valid range.
        if (requestCode == 30) {
            DayPlan plan = getDatabase().getMainTrip();
            if (plan.hasValidRange()) {
                GuideNavigator.getInstance().openTrip(this, true);
            }
        }
        else {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case 30:
                    DayPlan plan = getDatabase().getMainTrip();
                    if (plan.hasValidRange()) {
                        GuideNavigator.getInstance().openTrip(this, true);
                    }
                    return;
                case 34:
                    // After a request-34 login, the trip screen opens and this activity closes
                    // only when the returned "facebook-session" extra equals 30. A missing extra
                    // reads as -1.
                    if (data!=null && data.getIntExtra("facebook-session",-1) ==  30) {
                        GuideNavigator.getInstance().openTrip(this, true);
                        finish();
                    }
                    break;
                case 54:
                    // Request 54 is the login started from the load button. Once the user is
                    // logged in, the load-trip screen opens and the superclass is not called.
                    if (AuthService.isLoggedIn(getApplicationContext())) {
                        GuideNavigator.getInstance ().openLoadTrip(this);
                        return;
                    }
                    break;
                default:
                    break;
                }
            }
            if (requestCode == 30 && getDatabase().getMainTrip().isDeleted) {
                GuideNavigator.getInstance().openTrip(this, true);
            } else {
                // Results not consumed above go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
        case R.id.manualyAddPlaceLL:
            // The action codes pass through runTripAction unchanged and come back to
            // onItemSelected once the dates are valid.
            runTripAction (12111111);
            break;
        case R.id.geniusLL:
            runTripAction (12111112);
            break;
        case R.id.loadTripBtn:
            // Loading goes ahead only when showUpgradeDialog returns false. A user who is not
            // logged in goes through login first, and the login result returns as request 54.
            if (!showUpgradeDialog()) {
                if (AuthService.isLoggedIn(getApplicationContext())) {
                    GuideNavigator.getInstance().openLoadTrip(this);
                } else {
                    GuideNavigator.getInstance().openChooserLogin(54, this, 54);
                }
            }
            break;
        }
    }

    /**
     * Both action views stay disabled from onPreExecute until onPostExecute. This stops a second
     * tap from starting a parallel save of the same trip.
     */
    private void runTripAction(final int action) {
        new AsyncTask<Void, Void, TextFlagPair>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (geniusView != null) {
                    geniusView.setEnabled(false);
                }
                if (manualAddView != null) {
                    manualAddView.setEnabled(false);
                }
            }

            @Override
            protected TextFlagPair doInBackground(Void... params) {
                return validateAndStore();
            }

            // The dates are validated first, and the trip is saved only when they pass. Any
            // exception is logged and the result becomes null, so onPostExecute neither proceeds
            // nor shows a message.
            private TextFlagPair validateAndStore() {
                TextFlagPair pair = null;
                try {
                    pair = validateDates();
                    // If the date fragment is gone, a valid pair is still returned and the action
                    // runs, but nothing is saved.
                    if (pair.flag && dateFragment != null) {
                        trip.setStartMillis(dateFragment.getStartMillis());
                        trip.setEndMillis(dateFragment.getEndMillis());
                        getDatabase().saveTrip(trip, true);
                    }
                } catch (Exception exc) {
                    AppUtils.logException(exc, false);
                    pair = null;
                }
                return pair;
            }

            protected void onPostExecute(TextFlagPair result) {
                super.onPostExecute(result);
                // The views are re-enabled in the finally block, so a failure in onItemSelected or
                // in the dialog still leaves the buttons usable. All of this is skipped while
                // finishing.
                if (!isFinishing()) {
                    try {
                        if (result != null) {
                            if (result.flag) {
                                onItemSelected(1045, action);
                            } else {
                                GuideNavigator.showOkDialog(MyTripActivity.this,
                                        result.text);
                            }
                        }
                    } finally {
                        if (geniusView != null) {
                            geniusView.setEnabled(true);
                        }
                        if (manualAddView != null) {
                            manualAddView.setEnabled(true);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * The checks run in a fixed order and the first failure returns its message. Over 30 days
     * fails first, for example an arrival on the 1st and a departure 31 days later. A departure
     * before the arrival fails next. A gap under half a day fails last.
     */
    protected final TextFlagPair validateDates() {
        TextFlagPair pair = new TextFlagPair();
        pair.flag = true;

        long arrivalDate = dateFragment.getStartMillis();
        long departureDate = dateFragment.getEndMillis();

        double daysBetween = AppUtils2.daysBetween(arrivalDate,
                departureDate);
        if (daysBetween > 30.0) {
            pair.flag = false;
            // The limit 30 is passed as the format argument of the message, so it must match the
            // numeric check above.
            pair.text = getString(R.string.Maximum_duration_of_the_itinerary_is_decimalValue__days____Please_review_your_trip_dates,
                    30);
            return pair;
        }
        else if (new Date(departureDate).before(new Date(arrivalDate))) {
            pair.flag = false;
            pair.text = getString(R.string.Your_departure_date_must_be_after_your_arrival_date);
            return pair;
        }
        else if (AppUtils2.daysDifference(arrivalDate, departureDate) <  0.5D) { //Should have 12 hours difference
            pair.flag = false;
            pair.text = getString(R.string.Your_trip_starts_and_ends_the_same_day_tow_points__invalid_arrival_and_departure_start_periods);
            return pair;
        }
        
        return pair;
    }

    @Override
    public final void onItemSelected(int actionCode, int actionMode) {
        // Code 1045 comes from a successful runTripAction. 12111111 returns RESULT_OK and switches
        // to trip edit mode. 12111112 opens the genius planner with request code 30, and
        // onActivityResult handles its return.
        if (actionCode == 1045) {
            switch (actionMode) {
            case 12111111:
                setResult(Activity.RESULT_OK);
                GuideNavigator.getInstance().setTripEditMode(MyTripActivity.this, true);
                break;
            case 12111112:
                GuideNavigator.getInstance().openTripGenius(
                        this, false, 30);
                break;
            }
        }
    }
}
