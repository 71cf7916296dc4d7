/*
 * Shows a trip itinerary as a ViewPager of day pages, with the weekday and day number of the
 * current DayPlan above it and buttons for the trip map, reordering visits and switching the day.
 * onSetup loads the DayPlan from the database and builds the views only when one exists; otherwise
 * it opens the guide, which is why later methods null-check the views, formatters and plan. When a
 * swipe settles, the 1-based selected day is written back to the database. Reordering needs a
 * location: a known one is used directly, otherwise a location request returns through
 * onLocationResult. Both paths end in reorderItinerary, which rebuilds the order off the UI thread
 * and removes the loading dialog.
 */
package com.velbevik.view.trip;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.dao.services.LocationService;
import com.velbevik.itinerary.ItineraryBuilder;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for switch itinerary days activity
 * 
 */

public class TripActivitySwitchActivity extends AbstractMtripActivity implements VisitListener {

    private TextView dateTextView;
    private TextView dayNumberTextView;

    /**
     * Loaded in onSetup and shared with the pager listener, the date views and getItinerary; it is
     * set to null in onDestroy.
     */
    DayPlan itinerary;
    /**
     * Location used by reorderItinerary, set either by the order button from the provider's last
     * location or by onLocationResult.
     */
    public Location currentLocation;

    private ViewPager viewPager;

    private SimpleDateFormat sdfDay, sdfDate;

    /**
     * Removes the loading dialog shown by the order button, and is skipped once the activity is
     * finishing; it is posted with runOnUiThread so the fragment change runs on the UI thread.
     */
    private final Runnable dismissDialogTask = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()) {
                AlertDialogFragment.removeLoading(getSupportFragmentManager());
            }
        }
    };

    @Override
    public final boolean shouldRegisterLocalReceiver() {
        return true;
    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }

    @Override
    public final void onLocationResult(int resultId, int requestCode, Location location) {
        // Only results for the request made by the order button are handled, and the arrival check
        // passes true here while the click handler passes false.
        if (R.id.orderReorderLL == requestCode) {
            try {
                if (checkArrival(location, this.getDatabase(), true)) {
                    currentLocation = location;
                    reorderItinerary();
                } else {
                    if (location == null) {
                        isLocationReady();
                    }
                    // Without a usable location the reorder is dropped and only the loading dialog
                    // is removed, so it does not stay on screen; the catch below does the same on
                    // any exception.
                    runOnUiThread(dismissDialogTask);
                }
            } catch (Exception e) {
                runOnUiThread(dismissDialogTask);
            }

        }
    }

    @Override
    public final void onLocationCheckRequired() {
        GuideNavigator.getInstance().openTripList(this, true);
    }

    /**
     * Update the pages view pager
     */
    private void refreshPages() {
        // Setting a new adapter resets the pager, so the current index is saved and restored: if
        // page 2 was showing, page 2 is shown again with fresh content.
        int selected = viewPager.getCurrentItem();
        TripDaysPagerAdapter adapter = new TripDaysPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selected);
    }

    /**
     * implementation of {@link VisitListener}
     */
    @Override
    public final void onVisitChanged() {
        refreshPages();
    }

    /**
     * implementation of {@link VisitListener}
     */
    @Override
    public final void onVisitDeleted() {
        refreshPages();
        MtripUtils.showStartToastResource(this, R.string.Removed_from_your_itinerary);

    }

    /**
     * implementation of {@link VisitListener}
     */
    @Override
    public final void onVisitsReordered() {
        // The date views are updated before the pages are rebuilt.
        updateDateViews();
        refreshPages();
    }

    /**
     * refresh the top part of the screen with the day of week and day number
     */
    final void updateDateViews() {
        // Any of these can be null: the plan when none was found, the views when onSetup skipped
        // setup, the formatters when their construction threw, and all of them after onDestroy.
        if (sdfDate != null && sdfDay != null && dateTextView != null && dayNumberTextView != null && itinerary != null) {
            Date date = itinerary.getDateOfDay();
            if (date != null) {
                // dateTextView gets the weekday abbreviation from the "EEE" pattern and
                // dayNumberTextView the two-digit day of month from "dd", so the 5th of a month
                // shows "05".
                dateTextView.setText(sdfDay.format(date));
                dayNumberTextView.setText(sdfDate.format(date));
            }
        }
    }

    /**
     * recalculate the order of visits from the current location, then dismiss
     * the loading dialog
     */
    final void reorderItinerary() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... paramArrayOfParams) {
                // The builder receives all day plans, the database and the current location; with
                // no location nothing is built, yet the task still returns true and the dialog is
                // still removed.
                if (currentLocation != null) {
                    new ItineraryBuilder(getApplicationContext(), getDatabase().getDayPlans(),
                            getDatabase(), new org.mapsforge.a.a.a_2(currentLocation));
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Skipped once the activity is finishing, matching the check in dismissDialogTask.
                if (!isFinishing()) {
                    checkAccess("Itinerary", "Order", "", true);
                    AlertDialogFragment.removeLoading(getSupportFragmentManager());
                }

            }

        }.execute();
    }

    @Override
    public final void onPageAction(int page, String action) {
        super.onPageAction(page, action);
        // Only these two page ids trigger a rebuild of the day pages.
        if (page == 1048 || page == 1049) {
            refreshPages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are cleared after super.onDestroy, so callbacks that arrive later find null and
        // the guards in updateDateViews return early.
        currentLocation = null;
        itinerary = null;
        viewPager = null;
        dateTextView = null;
        dayNumberTextView = null;
        sdfDate = null;
        sdfDay = null;
    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        trackScreenIfEnabled("Itinerary/List", true);
        itinerary = getDatabase().getDayPlan(false);
        // When no day plan exists the guide opens and none of the views or listeners below are set
        // up.
        if (itinerary == null) {
            GuideNavigator.getInstance().openGuide(this);
        } else {
            setContentView(R.layout.trip_activity_switch_activity);
            org.mapsforge.b.a.a_2.b().a(true);
            // Go to the trip map
            findViewById(R.id.mapIcon1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideNavigator.getInstance().openTripMapSwitch(TripActivitySwitchActivity.this);
                }
            });
            try {
                // Failures while creating a formatter are swallowed, which leaves it null so
                // updateDateViews shows nothing.
                sdfDate = new SimpleDateFormat("dd", AppPreferences.getLocale(getApplicationContext()));
                sdfDay = new SimpleDateFormat("EEE", AppPreferences.getLocale(getApplicationContext()));
            } catch (Exception e) {
            }
            // top date views
            dateTextView = (TextView) findViewById(R.id.dateTV);
            dayNumberTextView = (TextView) findViewById(R.id.dayNumberTV);
            // view pager
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // margin between the pages, can be any drawable
            viewPager.setPageMargin(10);
            // setPageMargin takes pixels, and the drawable fills that 10-pixel gap between pages.
            viewPager.setPageMarginDrawable(R.drawable.bkg_row_items);
            // populate the days pages
            refreshPages();
            updateDateViews();
            // keep the selected day in sync with the visible page
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int lastPosition = -1, selectedPosition = 0;
                boolean movedForward;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (lastPosition == position || lastPosition == -1) {
                        lastPosition = -1;
                    } else {
                        lastPosition = position;
                    }
                    // if this page is larger than the last page
                    if (position > lastPosition) {
                        movedForward = true;
                    } else if (position < lastPosition) {
                        movedForward = false;
                    }

                }

                @Override
                public void onPageSelected(int position) {
                    selectedPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The selection is saved only when scrolling settles, not on every page
                    // change.
                    boolean isScrolling = state != ViewPager.SCROLL_STATE_IDLE;
                    if (!isScrolling) {
                        // Pager positions are 0-based and days are 1-based: settling on position 2
                        // stores day 3, together with the plan's dayNumber and endIndex.
                        itinerary.selectedDay = selectedPosition + 1;
                        getDatabase().updateSelection(itinerary.selectedDay, itinerary.dayNumber,
                                itinerary.endIndex);
                        updateDateViews();
                    }
                }
            });
            // order
            findViewById(R.id.orderReorderLL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the preference flag is off, visits are reordered from the location;
                    // when it is on, the order dialog is shown instead.
                    if (!AppPreferences.getInstance(getApplicationContext()).enabled) {
                        if (currentLocation == null) {
                            // A location obtained earlier is reused, and the provider's last
                            // location is read only when none exists.
                            currentLocation = LocationProvider.getInstance().getLastLocation();
                        }
                        if (currentLocation != null && checkArrival(currentLocation,
                                getDatabase(), false)) {
                            GuideNavigator.getInstance().showTextDialog(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary), R.string.Please_wait_while_we_re_order_your_trip_itinerary);
                            reorderItinerary();
                        } else {
                            GuideNavigator.getInstance().showTextDialog(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary), R.string.Please_wait_while_we_re_order_your_trip_itinerary);
                            // The loading dialog stays up until onLocationResult either reorders
                            // the visits or removes it.
                            LocationService.requestLocation(
                                    TripActivitySwitchActivity.this, true, R.id.orderReorderLL);
                        }
                    } else {
                        GuideNavigator.getInstance();
                        SwitchOrderDialog.showOrderDialog(getSupportFragmentManager());
                    }

                }
            });
            // switch day
            findViewById(R.id.switchDayLL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchDayDialog.show(getSupportFragmentManager());
                }
            });
            // Reverses the mapping in the pager listener, so selected day 3 opens position 2.
            viewPager.setCurrentItem(itinerary.selectedDay - 1);
        }
    }

    /**
     * @return the itinerary
     */
    public final DayPlan getItinerary() {
        // Null when onSetup found no plan, and after onDestroy.
        return itinerary;
    }
}
