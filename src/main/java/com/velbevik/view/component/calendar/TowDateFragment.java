/*
 * Holds the start and end dates as millis and shows them in two text views in the locale's medium
 * date format. A tap on either view opens the date picker for that date, and onDateSelected stores
 * the answer and redraws. setDates may run before the view exists: showDates then does nothing,
 * and onCreateView shows the stored values later.
 */
package com.velbevik.view.component.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The two dates of a stay or a trip, arrival and departure. A tap on one opens the date picker,
 * whose answer comes back through DateSelectListener. A date of 0 or 1 means none is set.
 */
public class TowDateFragment extends BaseFragment implements DateSelectListener, View.OnClickListener {

    private long startMillis;

    private long endMillis;

    private TextView startView;

    private TextView endView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tow_date_fragment, container, false);
        startView = (TextView) view.findViewById(R.id.arrivalDateTV);
        endView = (TextView) view.findViewById(R.id.departureDateTV);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        showDates();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the start view is taken as the end view.
        final boolean isStart = view == startView;
        // The picker is a child fragment; isStart goes with it so that onDateSelected knows which
        // of the two fields to set.
        GuideNavigator.showDatePicker(getChildFragmentManager(), isStart, isStart ? startMillis : endMillis, false);
    }

    @Override
    public void onDateSelected(long date, boolean isStart) {
        if (isStart) {
            startMillis = date;
        } else {
            endMillis = date;
        }
        showDates();
    }

    public final void setDates(long start, long end, Context context) {
        startMillis = start;
        endMillis = end;
        showDates();
    }

    public final long getStartMillis() {
        return startMillis;
    }

    public final long getEndMillis() {
        return endMillis;
    }

    public final void setDatesEnabled(boolean enabled) {
        // Both views are null until onCreateView sets them together, so checking one covers both.
        if (startView != null) {
            startView.setEnabled(enabled);
            endView.setEnabled(enabled);
        }
    }

    private void showDates() {
        if (startView != null) {
            final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // Values of 0 and 1 both show as blank, so 1 gives "" while 2 is formatted as a date.
            startView.setText(startMillis > 1 ? format.format(new Date(startMillis)) : "");
            endView.setText(endMillis > 1 ? format.format(new Date(endMillis)) : "");
        }
    }
}
