/*
 * Binds one suggested-itinerary row in a RecyclerView and opens the matching plan when the row is
 * tapped. The constructor looks up the row's labels and image, sizes the image from the screen
 * height, and installs a fallback background for failed image loads. The adapter is expected to
 * set itineraryIndex and itineraryId before a click. onClick then tracks the screen, loads the
 * plan with that index on a background thread through the activity's database, and asks
 * GuideNavigator to open the trip on the UI thread unless the activity is finishing.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.ImageLoadCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.reor_global.barbados.guide.R;

final class SuggestedItineraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	/**
	 * Suggested Itineraries duration.
	 */
	public final TextView durationView;

	/**
	 * Suggested Itineraries theme.
	 */
	public final TextView themeView;
	
	/**
	 * Suggested Itineraries title.
	 */
	public final TextView titleNameView;
	
	/**
	 * Suggested Itineraries description.
	 */
	public final TextView descriptionView;
	
	/**
	 * Suggested Itineraries image.
	 */
	public final ImageViewWithCallBack photoView;
	
	/**
	 * The {@link com.velbevik.view.GuideSuggestedItineraryActivity}.
	 */
	final GuideSuggestedItineraryActivity activity;

	/**
	 * The itinerary index.
	 */
	public int itineraryIndex;
	
	/**
	 * The itinerary id.
	 */
	public String itineraryId;
	
    public SuggestedItineraryViewHolder( final GuideSuggestedItineraryActivity activity, View guideSuggestedItineraryRow )
    {
        super( guideSuggestedItineraryRow );
        this.activity = activity;

        guideSuggestedItineraryRow.setOnClickListener( this );
        titleNameView = (TextView) guideSuggestedItineraryRow.findViewById( R.id.titleNameTV );
        durationView = (TextView) guideSuggestedItineraryRow.findViewById( R.id.durationTV );
        themeView = (TextView) guideSuggestedItineraryRow.findViewById( R.id.themeTV );
        descriptionView = (TextView) guideSuggestedItineraryRow.findViewById( R.id.descriptionTV );

        photoView = (ImageViewWithCallBack) guideSuggestedItineraryRow.findViewById( R.id.photoIV );
        final AppPreferences appPrefs = AppPreferences.getInstance( guideSuggestedItineraryRow.getContext() );
        // Image height is the screen height divided by the tier value from AppPreferences, with
        // integer division; for example, a 1920 px screen and a tier of 3 would give 640 px.
        final int maxImgHeight = appPrefs.screenHeight / AppPreferences.getTierThree();        
        photoView.getLayoutParams().height = maxImgHeight;
        // On a failed load the image is cleared and the default destination drawable is shown as
        // its background, so the row keeps a visible picture area.
        photoView.setImageLoadCallback( new ImageLoadCallback()
        {
            @Override
            public void onImageLoaded()
            {
            }

            @Override
            public boolean onImageFailed()
            {
            	// The image could not be loaded: show the default background instead
            	photoView.setImageBitmap( null );
            	photoView.setVisibility( View.VISIBLE );
            	photoView.setBackgroundResource( R.drawable.default_destination_bkg );
				return false;
			}
        });
        
        View photoLayout = guideSuggestedItineraryRow.findViewById( R.id.photoLL );
        // The container gets the same minimum height, so the row keeps its size while no image is
        // shown or after a failure.
        photoLayout.setMinimumHeight( maxImgHeight );
    }

    @Override
    public void onClick( View v )
    {
        // Clicks are ignored while the swipe-to-refresh indicator is spinning; a null swipeRefresh
        // counts as not refreshing.
        if ( activity.swipeRefresh == null || !activity.swipeRefresh.isRefreshing() ) {
            
            activity.trackScreenDefault( "Itinerary/Suggested/" + itineraryId );
        	
        	/* 
        	 * Start the loading-data process. 
        	 */
            final int clickedIndex = itineraryIndex;
            // The index is copied into a local before the task starts, so the plan loaded is the
            // one for the row tapped even if the holder is rebound to another itinerary meanwhile.
            AsyncTask<Void, Void, Void> initDataTask = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground( Void... params )
                {
                    activity.getDatabase().loadPlan( clickedIndex, true );
                    return null;
                }

                @Override
                protected void onPostExecute( Void result )
                {
                    super.onPostExecute( result );

                    // onPostExecute runs on the UI thread; this check avoids navigating from an
                    // activity that is already being closed.
                    if ( !activity.isFinishing() ) {
                        GuideNavigator.getInstance().openTrip( activity, false );
                    }
                }
            };
            initDataTask.execute();
        }
    }
}
