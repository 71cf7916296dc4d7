/*
 * Lets the user pick an airline from a local search list, type a flight number and choose a
 * departure date, then tells a parent fragment or activity whether the form can be submitted.
 * Typing in the airline field clears the stored IATA and ICAO tags and restarts loader 0, whose
 * cursor feeds FlightResultsAdapter. Choosing a row writes the name and codes back with the text
 * watcher detached. These tags back getAirlineIata and getAirlineIcao, which
 * FlightSearchActionTask reads. Visibility cascades: without a code the flight number is hidden,
 * and without a code and a number the date is hidden. The date view's tag holds epoch millis,
 * first set from the default guide's dates by a background load.
 */
package com.velbevik.view.fragment.flight;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Trip;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.ImageLoadCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FlightSearchFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        DateSelectListener, FlightSelectionListener {

    /**
     * Created on the first finished load; later loads only swap its cursor.
     */
    protected FlightResultsAdapter resultsAdapter;
    EditTextMtrip airlineEditText;
    DateFormat dateFormat;
    ImageViewWithCallBack airlineIconView;
    View airlineIconProgress;
    ListView searchListView;
    public Trip flightModel;
    private View dateLayout;
    EditTextMtrip flightNumberEditText;
    private View flightNumberLayout;
    TextView dateTextView;
    /**
     * Bounds passed to the date picker, set after the background date load; -1 means no bound.
     */
    long startDate;
    long endDate;
    /**
     * Any user edit drops the previous selection: both code tags are cleared, the logo goes back
     * to the progress view, and the search reruns with the new text as KY_TEXT. It must be
     * detached whenever the text is set in code, as the adapter's click and onItemClick do.
     */
    TextWatcher airlineTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Bundle b = new Bundle();
            b.putString("KY_TEXT", s.toString());
            airlineEditText.setTag(R.id.IATA_KEY, null);
            airlineEditText.setTag(R.id.ICAO_KEY, null);
            airlineIconProgress.setVisibility(View.VISIBLE);
            airlineIconView.setImageBitmap(null);
            airlineIconView.setVisibility(View.GONE);
            refreshSearchState();
            updateFlightNumberVisibility();
            getLoaderManager().restartLoader(0, b, FlightSearchFragment.this);
        }
    };

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
     * .support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // The list is shown only for a non-empty cursor; a null or empty cursor is still handed to
        // the adapter and the list is hidden.
        if (!isFinishing()) {
            if (c != null && c.getCount() > 0) {
                searchListView.setVisibility(View.VISIBLE);
            } else {
                searchListView.setVisibility(View.GONE);
            }
            if (resultsAdapter == null) {
                resultsAdapter = new FlightResultsAdapter(this, c);
                searchListView.setAdapter(resultsAdapter);
            } else {
                resultsAdapter.swapCursor(c);
                // Each new result set scrolls back to the first row.
                searchListView.setSelection(0);
            }
        }
    }

    public final String getFlightNumber() {
        // Null once onDestroyView has cleared the field.
        return flightNumberEditText != null ? flightNumberEditText.getText().toString() : null;
    }

    public final String getAirlineIata() {
        // Non-null only after a row was chosen; any edit or clear resets it to null.
        Object tag = airlineEditText.getTag(R.id.IATA_KEY);
        return tag != null ? tag.toString() : null;
    }

    public final String getAirlineIcao() {
        Object tag = airlineEditText.getTag(R.id.ICAO_KEY);
        return tag != null ? tag.toString() : null;
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.fragment.BaseFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Medium-length date pattern of the default locale, used for the shown date.
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    /**
     * Only hides the keyboard of the flight number field.
     */
    void trackFlightNumber() {
        DialogUtils.hideKeyboard(flightNumberEditText.getEditText());
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.fragment.BaseFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dateTextView = null;
        searchListView = null;
        flightModel = null;
        // The watcher is detached before the reference is dropped, since its callback uses view
        // fields that are nulled here.
        airlineEditText.removeTextWatcher(airlineTextWatcher);
        airlineEditText = null;
        flightNumberLayout = null;
        flightNumberEditText = null;
        resultsAdapter = null;
        airlineIconView = null;
        airlineIconProgress = null;
    }

    /* The date is only shown once both an airline code and a flight number are entered */
    void updateDateVisibility() {
        // Refreshes the number field and the host's submit state first. The carrier falls back
        // from IATA to ICAO, so IATA null with ICAO present still shows the date.
        updateFlightNumberVisibility();
        String carrierCode = getAirlineIata();
        if (AppUtils.isBlankString(carrierCode)) {
            carrierCode = getAirlineIcao();
        }
        String flightNumber = getFlightNumber();
        if (carrierCode != null && flightNumber != null && !AppUtils.isBlankString(carrierCode)
            && !AppUtils.isBlankString(flightNumber)) {
            if (dateLayout != null) {
                dateLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateLayout != null) {
                dateLayout.setVisibility(View.GONE);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.fragment.BaseFragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_flight_fragment, container, false);
    }

    /**
     * No code: number hidden and search disabled. Code but blank number: number shown and search
     * disabled. Code and number: number shown and search enabled.
     */
    void updateFlightNumberVisibility() {
        // A blank IATA tag falls back to ICAO, the same rule as updateDateVisibility.
        Object tag = airlineEditText.getTag(R.id.IATA_KEY);
        if (tag == null || AppUtils.isBlankString(tag.toString())) {
            tag = airlineEditText.getTag(R.id.ICAO_KEY);
        }
        if (tag == null || AppUtils.isBlankString(tag.toString())) {
            if (flightNumberLayout != null) {
                flightNumberLayout.setVisibility(View.GONE);
            }
            notifyHostSearchState(false);
            return;
        } else if (AppUtils.isBlankString(flightNumberEditText.getText().toString())) {
            if (flightNumberLayout != null) {
                flightNumberLayout.setVisibility(View.VISIBLE);
            }
            notifyHostSearchState(false);
        } else {
            if (flightNumberLayout != null) {
                flightNumberLayout.setVisibility(View.VISIBLE);
            }
            notifyHostSearchState(true);
        }
    }

    /**
     * The parent fragment takes precedence over the activity; if neither implements
     * FlightFormHost, nobody is told.
     */
    private void notifyHostSearchState(boolean hasValidInput) {
        if (getParentFragment() instanceof FlightFormHost) {
            ((FlightFormHost) getParentFragment()).setValidateEnabled(hasValidInput);
        } else {
            if (getActivity() instanceof FlightFormHost) {
                ((FlightFormHost) getActivity()).setValidateEnabled(hasValidInput);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.fragment.BaseFragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        airlineIconProgress = view.findViewById(R.id.airlineIconITV);
        // The progress view stays shown and the icon hidden until a logo load calls back.
        airlineIconProgress.setVisibility(View.VISIBLE);
        airlineIconView = (ImageViewWithCallBack) view.findViewById(R.id.airlineIconIV);
        airlineIconView.setVisibility(View.GONE);
        // On success the icon replaces the progress view; on failure the icon is hidden and the
        // progress view stays shown.
        airlineIconView.setImageLoadCallback(new ImageLoadCallback() {

            @Override
            public void onImageLoaded() {
                airlineIconView.setVisibility(View.VISIBLE);
                airlineIconProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean onImageFailed() {
                airlineIconView.setVisibility(View.GONE);
                airlineIconProgress.setVisibility(View.VISIBLE);
                return false;
            }
        });
        airlineEditText = (EditTextMtrip) view.findViewById(R.id.airlineET);
        airlineEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping an empty airline field loads results for an empty query, so the list can
                // appear before anything is typed.
                if (AppUtils.isBlankString(airlineEditText.getText().toString())) {
                    Bundle b = new Bundle();
                    b.putString("KY_TEXT", "");
                    getLoaderManager().restartLoader(0, b, FlightSearchFragment.this);
                }
            }
        });
        flightNumberEditText = (EditTextMtrip) view.findViewById(R.id.flightNumberET);
        airlineEditText.addTextWatcher(airlineTextWatcher);
        airlineEditText.setClearClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The watcher is still attached, so setText("") also clears both code tags and
                // restarts the loader. The explicit restart below then runs it again with an empty
                // query.
                airlineEditText.setTag("");
                airlineEditText.setText("");
                DialogUtils.hideKeyboard(airlineEditText.getEditText());
                airlineIconProgress.setVisibility(View.VISIBLE);
                airlineIconView.setImageBitmap(null);
                airlineIconView.setVisibility(View.GONE);
                Bundle b = new Bundle();
                b.putString("KY_TEXT", "");
                getLoaderManager().restartLoader(0, b, FlightSearchFragment.this);
            }
        });
        flightNumberEditText.setClearClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the number hides the date again through updateDateVisibility.
                flightNumberEditText.setText("");
                updateDateVisibility();
                trackFlightNumber();
            }
        });
        flightNumberLayout = view.findViewById(R.id.flightNumberLL);
        flightNumberEditText.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the number re-evaluates number and date visibility and the host's
                // submit state.
                updateDateVisibility();
            }
        });
        searchListView = (ListView) view.findViewById(R.id.searchLV);
        searchListView.setVisibility(View.GONE);
        dateLayout = view.findViewById(R.id.dateLL);
        dateTextView = (TextView) view.findViewById(R.id.dateET);

        dateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the date stored in the tag and is bounded by startDate and
                // endDate, where -1 leaves a side open.
                long selectedDate = (Long) dateTextView.getTag();
                GuideNavigator.getInstance().showDatePickerRange(getChildFragmentManager(), false, selectedDate, true,
                        startDate, endDate);
            }
        });
        // Runs only when the user-visible hint is set.
        if (getUserVisibleHint()) {
            updateDateVisibility();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velbevik.view.fragment.BaseFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the host refresh its submit label, asking the parent fragment first and the
        // activity second.
        if (getParentFragment() instanceof FlightFormHost) {
            ((FlightFormHost) getParentFragment()).refreshValidateLabel();
        } else {
            if (getActivity() instanceof FlightFormHost) {
                ((FlightFormHost) getActivity()).refreshValidateLabel();
            }
        }

        // Loads date bounds off the main thread. The result is applied only if the fragment isn't
        // finishing and the date view still exists.
        new AsyncTask<Void, Void, Date[]>() {

            @Override
            protected Date[] doInBackground(Void... params) {
                return loadDates();
            }

            @Override
            protected void onPostExecute(Date[] dates) {
                super.onPostExecute(dates);
                if (!isFinishing()) {
                    // No voyage or no voyage dates: no bound on either side.
                    if (dates == null) {
                        dates = new Date[2];
                    }
                    startDate = -1;
                    endDate = -1;
                    if (dates[0] != null) {
                        // The start bound is never in the past: a trip start earlier than now
                        // gives now.
                        startDate = Math.max(Calendar.getInstance().getTimeInMillis(), dates[0].getTime());
                    }
                    if (dates[1] != null) {
                        endDate = dates[1].getTime();
                    }
                    // Without a trip start, the shown and tagged date is now. With one, the trip
                    // start itself is shown even when it is earlier than startDate.
                    if (dates[0] == null) {
                        dates[0] = new Date();
                    }
                    if (dateTextView != null) {
                        dateTextView.setText(dateFormat.format(dates[0]));
                        dateTextView.setTag(dates[0].getTime());
                    }
                }
            }

            private Date[] loadDates() {
                Date[] dates = null;

                try {
                    // Any failure, including a null default guide, leaves dates null, which
                    // onPostExecute treats as unbounded.
                    dates = getTripDao().getDefaultGuideName().updatedDates;
                } catch (Exception e) {
                }

                return dates;
            }
        }.execute();
    }

    @Override
    public final void onDateSelected(long time, boolean clearSelect) {
        // Text and tag are updated together, so fetchSchedule reads the same date that is shown.
        if (!isFinishing() && dateTextView != null) {
            dateTextView.setText(dateFormat.format(new Date(time)));
            dateTextView.setTag(time);
        }
    }

    @Override
    public final void onFlightSelected(String flightJsonText) {
        // Called with the single match found by FlightSearchActionTask; it opens the result dialog
        // for that flight.
        FlightResultDialog.showFlightResultDialog(getChildFragmentManager(), flightJsonText, false);
    }

    @Override
    public final void onSelectionCleared() {
        // First asks the action listener to search again, then asks the form host to close its
        // dialog, in that order; each one is looked up on the parent fragment first, then the
        // activity.
        if (!isFinishing()) {
            if (getParentFragment() instanceof FlightActionListener) {
                ((FlightActionListener) getParentFragment()).onSearchRequested2();
            } else {
                if (getActivity() instanceof FlightActionListener) {
                    ((FlightActionListener) getActivity()).onSearchRequested2();
                }
            }
            if (getParentFragment() instanceof FlightFormHost) {
                ((FlightFormHost) getParentFragment()).closeDialog();
            } else {
                if (getActivity() instanceof FlightFormHost) {
                    ((FlightFormHost) getActivity()).closeDialog();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView
     * , android.view.View, int, long)
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        if (!isFinishing()) {
            // Same selection steps as the adapter's click listener, but this path loads no logo
            // and doesn't mark the airline recent.
            airlineEditText.removeTextWatcher(airlineTextWatcher);
            final FlightViewHolder vh = (FlightViewHolder) view.getTag();
            airlineEditText.setText(vh.airlineName);
            airlineEditText.setTag(R.id.IATA_KEY, vh.iataCode);
            airlineEditText.setTag(R.id.ICAO_KEY, vh.icaoCode);
            airlineEditText.addTextWatcher(airlineTextWatcher);
            searchListView.setVisibility(View.GONE);
            updateDateVisibility();
            trackFlightNumber();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        // Each load queries the DAO with the KY_TEXT argument on a background thread. An exception
        // is logged and gives a null cursor, which onLoadFinished shows as a hidden list.
        return new AsyncCursorLoader(getActivity()) {

            @Override
            public Cursor loadCursor() {
                Cursor c = null;

                try {
                    if (args != null) {
                        c = AppUtils.ensureCursorLoaded(getTripDao().getCategorySubjectId(args.getString("KY_TEXT")));
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }

                return c;
            }
        };
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content
     * .Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter from the cursor being released; the next finished load creates a
        // new adapter.
        if (searchListView != null && !isFinishing()) {
            searchListView.setAdapter(null);
            resultsAdapter = null;
        }
    }

    /**
     * Only delegates to updateDateVisibility, which also refreshes the number field and the submit
     * state.
     */
    public final void refreshSearchState() {
        updateDateVisibility();
    }
}
