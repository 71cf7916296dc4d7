/*
 * Lists the filter choices for one subject and hands the chosen type and date range to a
 * FilterCallback found on the parent fragment or on the activity. Loader 0, started in
 * onActivityCreated, reads rows from the DAO and expands a date row into a trip-range item plus
 * nine month items. onLoadFinished wraps the items in a FilterItemAdapter that reads this dialog's
 * colours. A click toggles the item, notifies the callback and dismisses, except for the
 * "distance" type. That type first goes through the location permission and, when no last location
 * is known, a location request whose result returns through onLocationResult.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for selecting a filter subject/item.
 */
public class ItemPickerDialog extends LocationDialogFragment implements
        LoaderCallbacks<ArrayList<FilterItem>>,
        OnItemClickListener {

    /**
     * Text colours that FilterItemAdapter reads for enabled and disabled rows; they are assigned
     * in onViewCreated.
     */
    int selectedColor;
    int unselectedColor;

    private ListView listView;
    private ArrayAdapter<FilterItem> adapter;
    private DateFormat dateFormat;
    /**
     * Position of the clicked "distance" row, kept so applySelection can act on it once the
     * permission or location result arrives.
     */
    private int selectedPosition;

    public ItemPickerDialog() {
    }

    /**
     * Replaces any dialog already shown under this tag, then stores the subject id that the loader
     * reads as an int.
     */
    public static ItemPickerDialog newInstance(final FragmentManager fm, final int subjectId) {
        LoadingDialog.removeFragmentByTag(fm, ItemPickerDialog.class.toString());

        final ItemPickerDialog dialog = new ItemPickerDialog();
        final Bundle data = new Bundle();
        data.putInt("KY_CURRENT_SUBJECT", subjectId);
        dialog.setArguments(data);
        dialog.show(fm, ItemPickerDialog.class.toString());
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view_v3, container);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGDarkGreyColor);
        unselectedColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.ultraLightGreyColor);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 starts here, after onViewCreated has set the list view and the colours that
        // onLoadFinished and the adapter use.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Prefers the parent fragment over the activity, and returns null when neither implements
     * FilterCallback.
     */
    public final FilterCallback getCallback() {
        FilterCallback callback = null;
        if (getParentFragment() instanceof FilterCallback) {
            callback = (FilterCallback) getParentFragment();
        } else if (getActivity() instanceof FilterCallback) {
            callback = (FilterCallback) getActivity();
        }
        return callback;
    }

    @Override
    public final void onLocationResult(final int request, final int resId, final Location location) {
        // Applies the stored selection only for the request started with R.id.itemBtn1 in
        // checkLocationAndSelect and only when it carries a location; a null location leaves the
        // dialog open.
        if (R.id.itemBtn1 == resId && location != null) {
            applySelection();
        }
    }

    @Override
    public final boolean isLocationEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getDateFormat rebuilds the format lazily if it is needed again.
        dateFormat = null;
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // For request code 51, a grant continues the "distance" selection that onItemClick
            // started; a denial or an empty result leaves the dialog open.
            case 51: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null
                        && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay!
                    checkLocationAndSelect();
                }
                break;
            }
            default:
                break;
        }
    }

    private void checkLocationAndSelect() {
        // With no last known location, starts a location request tagged R.id.itemBtn1 and waits
        // for onLocationResult; otherwise it applies at once.
        if (LocationProvider.getInstance().getLastLocation() == null) {
            startLocationService(R.id.itemBtn1, true);
        } else {
            applySelection();
        }
    }

    private void applySelection() {
        // Does nothing when the adapter has been cleared or isActivityGone reports true, which can
        // happen while a permission or location request is pending.
        if (adapter != null && !isActivityGone()) {
            final FilterItem item = adapter.getItem(selectedPosition);
            if ((item != null)) {
                // Toggles the flag on the adapter's item, then passes its type and dates to the
                // callback; the dates are null for plain types.
                item.enabled = !item.enabled;
                getCallback().onDatesSelected(item.type, item.startDate, item.endDate);
                dismiss();
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final FilterItem item = adapter.getItem(position);
        // Applying "distance" is deferred until location access and a position are available.
        if ("distance".equalsIgnoreCase(item.type)) {
            selectedPosition = position;
            // requestLocationPermission has three outcomes here. 1140 does nothing, 1149 shows a
            // dialog that points the user to Settings to turn on location, and any other value
            // first checks the device for a location provider.
            switch (requestLocationPermission()) {
                case 1140: {
                    break;
                }
                case 1149: {
                    GuideNavigator.getInstance().showDialogWithTag(getActivity().getSupportFragmentManager(),
                            getString(R.string.Cancel), getString(R.string.Settings),
                            getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
                                    getString(R.string.app_icone_name)), 1445, null);
                    break;
                }
                default: {
                    final Context appContext = getActivity().getApplicationContext();
                    // Without a location provider, a Settings dialog is shown on the child
                    // fragment manager and nothing is applied.
                    if (!AppUtils.hasLocationProvider(appContext)) {
                        GuideNavigator.getInstance().showDialogWithTag(getChildFragmentManager(), getString(R.string.Cancel),
                                getString(R.string.Settings),
                                getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings),
                                R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings, null);
                    } else {
                        checkLocationAndSelect();
                    }
                    break;
                }
            }
        } else {
            // Other types apply at once: the item is toggled, the callback gets the item's type
            // and dates, and the dialog closes.
            item.enabled = !item.enabled;
            getCallback().onDatesSelected(item.type, item.startDate, item.endDate);
            dismiss();
        }
    }

    @Override
    public Loader<ArrayList<FilterItem>> onCreateLoader(final int id, final Bundle args) {
        return new AsyncTaskLoader<ArrayList<FilterItem>>(getActivity()) {
            @Override
            public ArrayList<FilterItem> loadInBackground() {
                return loadItems();
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }

            private ArrayList<FilterItem> loadItems() {
                final ArrayList<FilterItem> items = new ArrayList<FilterItem>();
                Cursor data = null;
                try {
                    // Any exception while reading, whether from the callback or the DAO, is logged
                    // in the catch, and the items gathered so far are returned.
                    final FilterCallback callback = getCallback();
                    final String selectedType = callback.getSelectedType();
                    data = getDao().getFilterItems(getArguments().getInt("KY_CURRENT_SUBJECT"));
                    /*
                     * Index 0 is count Index 1 is subject Index 2 is type
                     */
                    while (data != null && data.moveToNext()) {
                        final int count = data.getInt(0);
                        final String type = data.getString(2);
                        // A date-type row expands into the trip item and the month items below.
                        // The break then ends the cursor loop, so rows after it are never read.
                        if ("trip_dates".equalsIgnoreCase(type) || "ac_date".equalsIgnoreCase(type)) {
                            final AbstractMtripActivity root = (AbstractMtripActivity) getActivity();
                            final DayPlan plan = root.getDatabase().getDayPlan();
                            // The trip item is added only when the day plan has a valid range. It
                            // carries the plan's start and end as Dates and is checked when its
                            // type matches the selected type ignoring case.
                            if(plan.hasValidRange()) {
                            	items.add(new FilterItem(type,
	                                data.getString(1), count, type.equalsIgnoreCase(selectedType),
	                                new Date(plan.getStartMillis()), new Date(plan.getEndMillis())));
                            }

                            /* Add items for the current and the following months */
                            final Calendar calendar = Calendar.getInstance();

                            // current period start: now
                            Date start = calendar.getTime();

                            // current month end
                            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                            // Example: at 10:30 on day 15 of a 31-day month, the first window runs
                            // from that moment to day 31 at 23:59:59.999. The current month
                            // therefore starts now rather than on day 1.
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            Date end = calendar.getTime();

                            // calendar back at the current period start
                            calendar.setTime(start);

                            final Date fromDt = callback.getStartDate();
                            final Date toDt = callback.getEndDate();

                            // The loop runs nine times, i from 1 to 9, giving the rest of the
                            // current month and the eight full months after it. Continuing the
                            // example, if the next month has 30 days, the second window runs from
                            // day 1 at 00:00:00.000 to day 30 at 23:59:59.999.
                            for (int i = 1; i < 10; i++) {

                                // A month item is checked only when the selected type is "ac_date"
                                // and both ends of its window lie within the callback's start and
                                // end dates.
                                boolean active = "ac_date".equalsIgnoreCase(selectedType)
                                        && fromDt != null && toDt != null
                                        && (start.compareTo(fromDt) >= 0)
                                        && (start.compareTo(toDt) <= 0)
                                        && (end.compareTo(toDt) <= 0)
                                        && (end.compareTo(fromDt) >= 0);

                                // Every month item is typed "ac_date", even when the row was
                                // "trip_dates", and each reuses the row's count.
                                items.add(new FilterItem("ac_date", getDateFormat().format(start),
                                        count, active, start, end));
                                // Adding a month to day 31 can land on day 28 of a shorter month.
                                // Setting day 1 right after makes that clamp irrelevant.
                                calendar.add(Calendar.MONTH, 1);

                                // next month start
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
                                calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
                                calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
                                start = calendar.getTime();

                                // next month end
                                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                                end = calendar.getTime();
                            }
                            break;
                        } else if (count > 0) {
                            items.add(new FilterItem(type, data.getString(1), count,
                                    type.equalsIgnoreCase(selectedType), null, null));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }

                return items;
            }
        };
    }

    @Override
    public void onLoadFinished(final Loader<ArrayList<FilterItem>> loader, final ArrayList<FilterItem> items) {
        // Results that arrive after the list view is gone or the activity has ended are dropped.
        if (listView != null && !isActivityGone()) {
            // A new adapter is built for each result, and it reads selectedColor and
            // unselectedColor from this dialog when it binds rows.
            adapter = new FilterItemAdapter(ItemPickerDialog.this, items, getActivity().getApplicationContext());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(final Loader<ArrayList<FilterItem>> loader) {
        if (listView != null && !isActivityGone()) {
            listView.setAdapter(null);
            adapter = null;
        }
    }

    public final DateFormat getDateFormat() {
        // The format is created on first use from AppUtils2's month-year format and reused for
        // every month label until onDestroy clears it.
        if (dateFormat == null) {
            dateFormat = AppUtils2.getMonthYearFormat(getActivity().getApplicationContext());
        }
        return dateFormat;
    }

}
