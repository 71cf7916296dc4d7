/*
 * Builds the row list for the itinerary screen from two database cursors, on a background thread
 * each time loading starts. The first section has a Your Itinerary header, then a placeholder row
 * when there is no latest trip, or at most one trip row otherwise. The second section is added
 * only when template trips exist: a Suggested Itineraries header and one row per template trip. A
 * failure in either section is logged, and the rows built so far are kept.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class SuggestedItineraryLoader extends AsyncTaskLoader<ArrayList<SuggestedItineraryItem>> {

	final GuideSuggestedItineraryActivity activity;

	SuggestedItineraryLoader(GuideSuggestedItineraryActivity activity, Context context) {

		super(context);
		this.activity = activity;
	}

	@Override
	public final ArrayList<SuggestedItineraryItem> loadInBackground() {

		return loadItems();
	}

	@Override
	protected final void onStartLoading() {

		super.onStartLoading();
		// forceLoad on every start means no earlier result is reused, and each start reads the
		// database again.
		forceLoad();
	}

	private ArrayList<SuggestedItineraryItem> loadItems() {

		ArrayList<SuggestedItineraryItem> list = null;
		try {

			list = new ArrayList<SuggestedItineraryItem>();
			Cursor cursor = null;
			try {

				cursor = activity.getDatabase().getLatestTripCursor();
				final SuggestedItineraryItem localItem = new SuggestedItineraryItem();
				localItem.title = activity.getString(R.string.Your_Itinerary);
				if (cursor != null && cursor.getCount() > 0) {

					// viewType 0 marks a header row. The placeholder uses -1001, the user's trip
					// -442, and a template trip -443.
					localItem.viewType = 0;
					localItem.itemId = 0;
					list.add(localItem);

				} else {

					localItem.viewType = 0;
					localItem.itemId = 0;
					list.add(localItem);

					final SuggestedItineraryItem noTripItem = new SuggestedItineraryItem();
					noTripItem.itemId = -1001;
					noTripItem.viewType = -1001;
					list.add(noTripItem);

				}
				while (cursor != null && cursor.moveToNext() && !activity.isFinishing()) {

					final SuggestedItineraryItem item = new SuggestedItineraryItem();
					item.viewType = -442;
					final String tripName = cursor.getString(1);
					if (AppUtils.isBlankString(tripName)) {

						// A blank trip name falls back to the title string the load task stored on
						// the activity.
						item.title = activity.title;

					} else {

						item.title = tripName;

					}
					item.itemId = cursor.getInt(0);
					item.imageKey = cursor.getString(3);
					item.imageId = cursor.getInt(4);
					list.add(item);
					// The break keeps only the first row of the latest-trip cursor.
					break;
				}
			} catch (Exception ignored) {

				AppUtils.logException(ignored, false);

			} finally {

				// Closing here runs on success and on failure, so the second query does not leave
				// the first cursor open.
				if (cursor != null) {

					cursor.close();
					cursor = null;
				}
			}
			if (!activity.isFinishing()) {

				try {

					cursor = activity.getDatabase().getTemplateTripsCursor();
					if (cursor != null && cursor.getCount() > 0) {

						final SuggestedItineraryItem headerItem = new SuggestedItineraryItem();
						headerItem.title = activity.getString(R.string.Suggested_Itineraries);
						headerItem.itemId = 0;
						headerItem.viewType = 0;
						list.add(headerItem);
						while (cursor.moveToNext() && !activity.isFinishing()) {

							final SuggestedItineraryItem item = new SuggestedItineraryItem();
							item.viewType = -443;
							item.title = cursor.getString(1);
							item.duration = cursor.getInt(2);
							item.topic = cursor.getString(3);
							item.description = cursor.getString(4);
							item.itemId = cursor.getInt(0);
							// Columns read here are 0 id, 1 title, 2 duration, 3 topic, 4
							// description, 6 image key, 7 code and 8 image id. Column 5 is not
							// read.
							item.code = cursor.getString(7);
							item.imageKey = cursor.getString(6);
							item.imageId = cursor.getInt(8);
							list.add(item);

						}
					}
				} catch (Exception ignored) {

					AppUtils.logException(ignored, false);

				} finally {

					if (cursor != null) {

						cursor.close();
						cursor = null;
					}
				}
			}
		} catch (Exception ignored) {

			AppUtils.logException(ignored, false);
			// Only an error outside the inner blocks makes the result null, and onLoadFinished
			// treats that like an empty list.
			list = null;
		}
		return list;
	}
}
