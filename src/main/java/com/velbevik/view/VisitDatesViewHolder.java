/*
 * Binds a row showing a saved trip's title, date range and image, and opens that trip when tapped.
 * The range text is filled once in the constructor from the database's current plan, not for each
 * position. The adapter sets position before clicks. onClick loads the plan at that position as
 * the current plan, then enters trip edit mode if its range is valid, or otherwise opens the
 * departure date picker with no initial time.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.ImageLoadCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.reor_global.barbados.guide.R;

final class VisitDatesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{

    /**
     * The position.
     */
    public int position;

    /**
     * Date range of the visit.
     */
    public final TextView visitView;

    /**
     * Title.
     */
    public final TextView titleNameView;

    /**
     * Image.
     */
    public final ImageViewWithCallBack photoView;

    /**
     * The {@link GuideSuggestedItineraryActivity}.
     */
    final GuideSuggestedItineraryActivity activity;

    public VisitDatesViewHolder( GuideSuggestedItineraryActivity activity, View guide_trip_dates_row )
    {
        super( guide_trip_dates_row );
        this.activity = activity;
        guide_trip_dates_row.setOnClickListener( this );
        titleNameView = (TextView) guide_trip_dates_row.findViewById( R.id.titleNameTV );
        visitView = (TextView) guide_trip_dates_row.findViewById( R.id.visitTV );
        DayPlan plan = activity.getDatabase().getCurrentPlan();
        long startTime = plan.getStartDayNumber();
        long endTime = plan.getEndDayNumber();
        // The range is shown only when both values are positive; otherwise visitView keeps the
        // layout's own text.
        if ( startTime > 0 && endTime > 0 ) {

            visitView.setText( activity.dateFormat.format( startTime ) + " - " + activity.dateFormat.format( endTime ) );
        }
        photoView = (ImageViewWithCallBack) guide_trip_dates_row.findViewById( R.id.photoIV );
        final AppPreferences appPrefs = AppPreferences.getInstance( guide_trip_dates_row.getContext() );
        // Uses the same sizing as the suggested-itinerary row: screen height divided by the tier
        // value, with a matching minimum height on the container below.
        final int maxImgHeight = appPrefs.screenHeight / AppPreferences.getTierThree();
        photoView.getLayoutParams().height = maxImgHeight;
        photoView.setImageLoadCallback( new ImageLoadCallback()
        {
            @Override
            public void onImageLoaded()
            {
            }

            @Override
            public boolean onImageFailed()
            {
            // On failure the image is cleared and replaced by the default destination background.
            photoView.setImageBitmap( null );
            photoView.setVisibility( View.VISIBLE );
            photoView.setBackgroundResource( R.drawable.default_destination_bkg );
            return false;
        }
        });
        View photoLayout = guide_trip_dates_row.findViewById( R.id.photoLL );
        photoLayout.setMinimumHeight( maxImgHeight );
    }

    @Override
    public void onClick( View view )
    {
        // The plan is loaded on the UI thread here, unlike the background task used in
        // SuggestedItineraryViewHolder.
        activity.getDatabase().loadPlan( position, false );

        DayPlan plan = activity.getDatabase().getCurrentPlan();
        if ( plan.hasValidRange() ) {
            // Edit mode receives true when the plan is not marked as deleted.
            GuideNavigator.getInstance().setTripEditMode( activity, !plan.isDeleted );
        }
        else {
            GuideNavigator.getInstance().showDatePicker( activity.getSupportFragmentManager(), false, -1, false );
        }
    }
}
