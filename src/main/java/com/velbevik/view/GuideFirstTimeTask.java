/*
 * Background task that sends one "Guide-first-time" analytics event, labelled with where the user
 * stands relative to the trip. It reads the last known location and the guide's bounding box, then
 * the trip's day plan. From these it derives "Undefined", "Before_Trip", "At_Destination" or
 * "After_Trip", and tracks that label with the guide name. Any exception is logged, and the task
 * always returns null.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.DayPlan;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;

import java.util.Calendar;
import java.util.Date;

final class GuideFirstTimeTask extends AsyncTask {
	final AbstractMtripActivity activity;
	
	GuideFirstTimeTask(AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return checkFirstTimeStatus();
	}

	private Void checkFirstTimeStatus() {
		try {
			Location location = LocationProvider.getInstance().getLastLocation();
			boolean atDestination = false;
			// With no location, or with a null box, atDestination stays false.
			if (location != null) {
				MapArea area = activity.getDatabase().findBoundingBox(true, true);
				if (area != null) {
					if (area.containsLocation(location)) {
						atDestination = true;
					}
				}
			}
			DayPlan plan = activity.getDatabase().queryTrip(false, false, true);
			boolean validPlan = plan.hasValidRange();
			String event;
			// "Undefined" only when there is neither a location nor a valid plan.
			if (location == null && !validPlan) {
				event = "Undefined";
			} else {
				Date currentDate = Calendar.getInstance().getTime();
				// When the plan is invalid or its start has not yet come, the label comes from whether
				// the last location lies inside the guide's bounding box: "At_Destination" if
				// inside, otherwise "Before_Trip".
				event = validPlan && currentDate.after(new Date(plan.getStartDayNumber())) ?
					(currentDate.after(new Date(plan.getStartDayNumber())) && currentDate.before(new 
							Date(plan.getEndDayNumber())) ? "At_Destination" : "After_Trip") :
					(atDestination ? "At_Destination" : "Before_Trip");
			}
			AttractionDao attraction = AppPreferences.getInstance(activity.getApplicationContext()).
					getAttractionDao(activity.getApplicationContext());
			activity.getApplicationContext();
			activity.trackEvent(
					"Guide-first-time", 
					event, 
					attraction.getGuideName(false), 
					true, 
					false);
		} catch (Exception e) {
			AppUtils.logException(e, false);

		}		
		return null;
	}
}
