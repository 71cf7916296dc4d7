/*
 * Shows the arrival and departure dates of a trip being planned and handles taps on them and on
 * the create-itinerary button. bindDates stores the two times, copies them into the activity's
 * selectedTripId and suggestedTripId, and formats day number, month and weekday labels for each.
 * Tapping either date opens GuideNavigator's date picker seeded with the stored time. Tapping the
 * create button resets the database's current plan, stamps it with the stored range, saves and
 * reloads it, then either notifies the activity or shows the itinerary options dialog, depending
 * on a preference.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.fragment.dialog.ItineraryOptionsDialog;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TripDatesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /*
     * Attributes
     */
    /**
     * Label that shows the name of the day of the arrival date
     */
    private TextView dayNameArrivalView;

    /**
     * Label that shows the number of the day of the arrival date
     */
    private TextView dayArrivalView;

    /**
     * Label that shows the month of the arrival date
     */
    private TextView monthArrivalView;

    /**
     * Label that shows the name of the day of the departure date
     */
    private TextView dayNameDepartureView;

    /**
     * Label that shows the number of the day of the departure date
     */
    private TextView dayDepartureView;

    /**
     * Label that shows the month of the departure date
     */
    private TextView monthDepartureView;

    /**
     * the arrival date
     */
    private long startTime = -1;

    /**
     * The departure date
     */
    private long endTime = -1;

    final GuideSuggestedItineraryActivity activity;

    public TripDatesViewHolder( final GuideSuggestedItineraryActivity activity, View guide_trip_dates_row )
    {
        super( guide_trip_dates_row );
        this.activity = activity;

        // The add-to-trip section of the shared layout is hidden in this row.
        guide_trip_dates_row.findViewById( R.id.addToTripTL ).setVisibility( View.GONE );
        // All three click targets route to onClick, which tells them apart by view id.
        guide_trip_dates_row.findViewById( R.id.createYourItineraryBtn ).setOnClickListener( this );

        /*
         * Arrival and departure labels
         */
        dayArrivalView = (TextView) guide_trip_dates_row.findViewById( R.id.dayNumberArrivalTV );
        dayDepartureView = (TextView) guide_trip_dates_row.findViewById( R.id.dayNumberDepartureTV );
        monthDepartureView = (TextView) guide_trip_dates_row.findViewById( R.id.mounthDepartureTV );
        monthArrivalView = (TextView) guide_trip_dates_row.findViewById( R.id.mounthArrivalTV );
        dayNameDepartureView = (TextView) guide_trip_dates_row.findViewById( R.id.dayNameDepartureTV );
        dayNameArrivalView = (TextView) guide_trip_dates_row.findViewById( R.id.dayNameArrivalTV );
        guide_trip_dates_row.findViewById( R.id.dateTripArrivalLL ).setOnClickListener( this );
        guide_trip_dates_row.findViewById( R.id.dateTripDepartureLL ).setOnClickListener( this );
    }

    /**
     * Shows the given arrival and departure dates; when they are not set, uses today and two days later.
     */
    public void bindDates( long startTime, long endTime, Context ctx )
    {
        Date arrivalD;
        Date departureD;
        Calendar calendar = Calendar.getInstance();

        // Both times must be at least 1. If either is zero or negative (the fields start at -1),
        // both are replaced with now and now plus two days; for example, a bind on the 10th shows
        // the 10th to the 12th.
        if ( startTime >= 1 && endTime >= 1 ) {
        	this.startTime = startTime;
        	this.endTime = endTime;
        } 
        else {
        	this.startTime = calendar.getTimeInMillis();
            calendar.add( Calendar.DAY_OF_MONTH, 2 );
            this.endTime = calendar.getTimeInMillis();
        }

        // selectedTripId receives the start time and suggestedTripId receives the end time.
        activity.selectedTripId = this.startTime;
        activity.suggestedTripId = this.endTime;

        /*
         * Arrival
         */
        calendar.setTimeInMillis( this.startTime );
        arrivalD = calendar.getTime();

        // Each label formats the same instant with a different pattern and uppercases it in the
        // default locale; the month and weekday patterns come from string resources.
        dayArrivalView.setText( AppUtils.formatDate( "dd", arrivalD.getTime(), ctx ).toUpperCase( Locale.getDefault() ) );
        monthArrivalView.setText( AppUtils.formatDate( activity.getString( R.string.MMM_y ), arrivalD.getTime(), ctx )
                .toUpperCase( Locale.getDefault() ) );
        dayNameArrivalView.setText( AppUtils.formatDate( activity.getString( R.string.EEEE ), arrivalD.getTime(), ctx )
                .toUpperCase( Locale.getDefault() ) );

        /*
         * Departure
         */
        calendar.setTimeInMillis( this.endTime );
        departureD = calendar.getTime();

        dayDepartureView.setText( AppUtils.formatDate( "dd", departureD.getTime(), ctx ).toUpperCase( Locale.getDefault() ) );
        monthDepartureView.setText( AppUtils.formatDate( activity.getString( R.string.MMM_y ), departureD.getTime(), ctx )
                .toUpperCase( Locale.getDefault() ) );
        dayNameDepartureView.setText( AppUtils.formatDate( activity.getString( R.string.EEEE ), departureD.getTime(), ctx )
                .toUpperCase( Locale.getDefault() ) );

        // force a redraw
        dayDepartureView.invalidate();
        monthDepartureView.invalidate();
        dayNameDepartureView.invalidate();

        // force a redraw
        dayArrivalView.invalidate();
        monthArrivalView.invalidate();
        dayNameArrivalView.invalidate();
    }

    @Override
    public void onClick( View view )
    {
        switch ( view.getId() ) {

            case R.id.dateTripArrivalLL:
            	// The boolean argument is true for the arrival picker and false for departure;
            	// before bindDates has run, the stored time passed here is -1.
            	GuideNavigator.getInstance().showDatePicker( activity.getSupportFragmentManager(), true, this.startTime, false );
                break;

            case R.id.dateTripDepartureLL:
            	GuideNavigator.getInstance().showDatePicker( activity.getSupportFragmentManager(), false, this.endTime, false );
                break;

            case R.id.createYourItineraryBtn:
            // manualyAddPlaceLL shares this branch, though the constructor registers this listener
            // only on the button and the two date views.
            case R.id.manualyAddPlaceLL:
            	// The plan is cleared before the range is set, so the saved plan holds only the
            	// dates from this row.
            	activity.getDatabase().clearCurrentPlan();
            	DayPlan plan = activity.getDatabase().getCurrentPlan();
    			plan.setStartMillis( startTime );
    			plan.setEndMillis( endTime );
    			activity.getDatabase().savePlan( plan, true );
    			// The saved plan is reloaded by its dayNumber, so afterwards the current plan is
    			// the one read back from the database.
    			activity.getDatabase().loadPlan( plan.dayNumber, false );
                // When trip options are disabled, the activity is notified directly with fixed
                // arguments instead of showing the dialog.
                if ( !AppPreferences.getInstance( activity.getApplicationContext() ).tripOptionsEnabled ) {
                    activity.onItemSelected( 1045, 12111111 );
                }
                else {
                	GuideNavigator.getInstance();
                	ItineraryOptionsDialog.showDialog( activity.getSupportFragmentManager() );
                }
                break;
            default:
                // nop
        }
    }
}
