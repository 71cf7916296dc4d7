package com.velbevik.view.component.calendar;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.datepicker.DateSelector;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.velbevik.view.fragment.BaseFragment;
import com.reor_global.barbados.guide.R;

import java.util.Date;

/**
 * Fragment that shows the trip dates in a {@link DateSelector}.
 */
public class TripDateFragment extends BaseFragment {

    private DateSelector calendarWidget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        //check if we have to attach the date
        DaySelectionListener selectionListener = null;
        // The parent fragment takes precedence over the activity. If neither is a listener, no
        // selector is created and every getter below returns its empty default.
        if (getParentFragment() instanceof DaySelectionListener) {
            selectionListener  = (DaySelectionListener) getParentFragment();
        } else if (getActivity() instanceof DaySelectionListener) {
            selectionListener = (DaySelectionListener) getActivity();
        }
        if (selectionListener != null)
            calendarWidget = new DateSelector(view, getDataManager(), selectionListener,
                    isSelectionEnabled(), false);
        return view;
    }

    /**
     * Subclasses may supply another layout; the inflated view is handed to DateSelector as is.
     */
    protected int getLayoutId() {
        return R.layout.trip_date_fragment;
    }


    /**
     * Called to check whether the user will be able to select any date in the list
     * @return true if the dates can be selected false if they cannot
     */
    protected boolean isSelectionEnabled() {
        // Subclasses override this to allow selection. It is read only once, in onCreateView.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The widget is null when no selection listener was found.
        if (calendarWidget != null)
            calendarWidget.clear();
    }

    /**
     * Returns the 1-based number of the currently selected day, or -1 when
     * no day is selected.
     *
     * @return the 1-based index of the currently selected date
     */
    public final  int getSelectedDayNumber() {
        final int index = getSelectedIndex();
        // NO_POSITION is -1, so no selection gives -1 and index 0 gives day 1.
        return index != RecyclerView.NO_POSITION ? index + 1 : -1;
    }

    public final int getSelectedIndex() {
        return calendarWidget == null ? RecyclerView.NO_POSITION : calendarWidget.getSelectedIndex();
    }

    public final boolean hasSelection() {
        // Always false when no widget was created.
        return calendarWidget != null && calendarWidget.hasStrip();
    }

    public final Date getSelectedDate() {
        return calendarWidget == null ? null : calendarWidget.getSelectedDate();
    }

    public final void setSelectedIndex(int index) {
        if (calendarWidget != null)
            calendarWidget.selectDay(index);
    }
}
