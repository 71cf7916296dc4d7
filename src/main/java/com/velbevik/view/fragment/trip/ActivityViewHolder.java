/*
 * Binds one trip-plan activity row from the adapter's cursor and opens its details when the row is
 * tapped. bindCursor copies the row's ids, day and period values into fields inherited from
 * BasePoiViewHolder, loads the thumbnail, and shows a walking time based on the point the adapter
 * finds for the row's order. onClick reads those same fields later, so it acts on whatever row was
 * bound last. It updates the fragment's day plan and selection on a background thread and then
 * shows PoiDialog on the main thread. Every column index comes from a TripActivityAdapter field,
 * so those fields must match the cursor being bound.
 */
package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.fragment.BasePoiViewHolder;
import com.velbevik.view.trip.PoiDialog;
import com.reor_global.barbados.guide.R;
import org.mapsforge.a.a.a_2;

final class ActivityViewHolder extends BasePoiViewHolder
{
	final TripActivityAdapter adapter;
	public TextView timeText;
	public View visitedView;
	public TextView titleText;
	/**
	 * Holds the string from the row's ZA_HAS_YELP column, as bound, and passes it unchanged to
	 * PoiDialog.show when the row is tapped.
	 */
	public String tripYelpUrl;
	public View walkIcon;
	public PositionImageView pictureView;
	public ViewGroup thumbLayout;
	public RatingTextView ratingView;
	public TextView cityAreaText;
	public TextView categoryText;
	/**
	 * Looks up each child view once and registers this holder as the click listener for the whole
	 * row, so any tap on the row reaches onClick below.
	 */
	public ActivityViewHolder(TripActivityAdapter a, View view)
	{
		super(view);
		adapter = a;
		visitedView = view.findViewById(R.id.visitedPoiTV);
		thumbLayout = (ViewGroup) view.findViewById(R.id.poiThumbRL);
		timeText = (TextView) view.findViewById(R.id.poiTimeTV);
		titleText = (TextView) view.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
		categoryText = (TextView) view.findViewById(R.id.poiCategoryTV);
		cityAreaText = (TextView) view.findViewById(R.id.cityAreaTV);
		pictureView = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
		walkIcon = view.findViewById(R.id.walkIV);
		view.setOnClickListener(this);
	}

	@Override
	public String toString()
	{
		// Falls back to the default description when there is no title view, so logging a holder
		// still works.
		return titleText == null ? super.toString() : titleText.getText().toString();
	}

	public void bindCursor(Cursor cursor)
	{
		// visitPosition, remoteId, poiId, dayNumber, periodType, isStartingPoint and orderInView
		// are inherited fields that onClick reads again, so each bind overwrites the values left
		// by the row this holder showed before.
		visitPosition = cursor.getInt(adapter.positionColumn);
		// Only the value 1 counts as visited; INVISIBLE rather than GONE keeps the marker's space
		// so the layout does not shift between rows.
		visitedView.setVisibility(cursor.getInt(adapter.visitedColumn) == 1? View.VISIBLE : View.INVISIBLE);
		remoteId = cursor.getInt(adapter.remoteIdColumn);
		// hasLocation is checked again further down and gates the walking-time display.
		hasLocation = GeoUtils.isValidLocation(cursor.getDouble(adapter.latitudeColumn), cursor.getDouble(adapter.longitudeColumn));
		poiId = cursor.getInt(adapter.idColumn6);
		dayNumber = cursor.getInt(adapter.dayNumberColumn);
		periodType = cursor.getInt(adapter.periodTypeColumn);
		final PositionImageView positionImageView = pictureView;
		final boolean isStart = cursor.getInt(adapter.startingPointColumn) == 1;
		isStartingPoint = isStart;
		// A starting point shows the fixed symbol "J" in the mtrip font with its position hidden;
		// every other row shows its own symbol column in the subjects font with the position
		// shown.
		if (isStart)
		{
			positionImageView.showPosition = false;
			positionImageView.symbol = "J";
			positionImageView.setTypeface(FontLoader.mtripFont(adapter.fragment.getAppContext()));
		}
		else
		{
			positionImageView.showPosition = true;
			positionImageView.symbol = cursor.getString(adapter.symbolColumn);
			positionImageView.setTypeface(FontLoader.mtripSubjectsFont(adapter.fragment.getAppContext()));
		}
		String absoluteImagePath = null;
		if (thumbLayout.getVisibility() != View.VISIBLE)
		{
			thumbLayout.setVisibility(View.VISIBLE);
		}

		final TripPagerFragment fragment = adapter.fragment;
		absoluteImagePath = cursor.getString(adapter.pictureColumn);
		int pictureRemoteId = cursor.getInt(adapter.pictureRemoteIdColumn);
		// No image load is started once the fragment is finishing.
		if (!fragment.isFinishing())
		{
			// A positive remote picture id adds a download URL built from that id and the
			// URL-encoded file name, plus the active pictures directory; otherwise only the stored
			// path is passed to the loader.
			if (pictureRemoteId > 0)
			{
				fragment.getImageLoader().loadImage(absoluteImagePath,
						"https://cdn.example/img/" + pictureRemoteId + "/original/" + Synchronisation.urlEncode(absoluteImagePath),
						positionImageView, fragment.getAppContext(), false,
						StoragePaths.getInstance(fragment.getAppContext()).getActivePicturesDir(fragment.getAppContext()), true);
			}
			else
			{
				fragment.getImageLoader().loadImage(absoluteImagePath, positionImageView, fragment.getAppContext(), false, false, false, true);
			}
		}
		titleText.setText(cursor.getString(adapter.nameColumn));
		tripYelpUrl = cursor.getString(adapter.hasYelpColumn);
		if (ratingView.getVisibility() != View.VISIBLE)
		{
			ratingView.setVisibility(View.VISIBLE);
		}
		ratingView.setRating(cursor.getFloat(adapter.ratingColumn), true);
		categoryText.setText(cursor.getString(adapter.categoryColumn));
		if (cityAreaText.getVisibility() != View.VISIBLE)
		{
			cityAreaText.setVisibility(View.VISIBLE);
		}
		DialogUtils.showCityArea(cityAreaText, adapter.proAccount, cursor, adapter.municipalityColumn, adapter.cityAreaColumn);
		final int order = orderInView = cursor.getInt(adapter.orderInViewColumn);
		// Cleared before the checks below so a recycled holder never keeps the walking time of the
		// row it showed previously.
		timeText.setText("");
		walkIcon.setVisibility(View.INVISIBLE);
		final a_2 point = adapter.getPointForOrder(order);
		// A time is shown only if the adapter returns a point, the row itself has a valid
		// location, and the point's latitude and longitude are both nonzero.
		if (point != null && hasLocation && point.getLatitude() != 0 && point.getLongitude() != 0)
		{
			// The value from point.a for this row's coordinates goes to GeoUtils.getWalkingTime,
			// and the cast truncates the result to an int.
			final int durationSeconds = (int) GeoUtils.getWalkingTime(point.a(cursor.getDouble(adapter.latitudeColumn), cursor.getDouble(adapter.longitudeColumn)));
			String timeStr = AppUtils.formatDuration(durationSeconds, adapter.fragment.getAppContext());
			// A blank formatted duration leaves the text empty and the walk icon hidden.
			if (!AppUtils.isBlankString(timeStr))
			{
				timeText.setText(" ~" + timeStr);
				walkIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			// Rows whose id is -2 do nothing on tap.
			if (poiId == -2)
			{
				return;
			}
			// Id -8 resets the trip host and opens the trip dialog, the same as a tap on
			// NoAccommodationViewHolder's row; negative ids other than -2 and -8 do nothing.
			if (poiId == -8)
			{
				adapter.fragment.getTripHost().reset();
				GuideNavigator.getInstance().showTripDialog(adapter.fragment.getChildFragmentManager());
			}
			else if (poiId >= 0)
			{
				// Runs the day-plan store update off the main thread; the dialog is opened only in
				// onPostExecute, after the selection fields have been set.
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
							DayPlan dayPlan = adapter.fragment.getTripPlanner().getDayPlan();
							dayPlan.selectedDay = dayNumber;
							// The plan's durationDays is set from this row's periodType, then both
							// values are stored together with the plan's existing dayNumber and
							// endIndex.
							dayPlan.durationDays = periodType;
							adapter.fragment.getDayPlanStore().updateDayPlan(dayPlan.selectedDay, dayPlan.durationDays, dayPlan.dayNumber, dayPlan.endIndex);
							// Starting-point rows open the dialog as not editable.
							adapter.fragment.showEditable = !isStartingPoint;
							if (!isStartingPoint && orderInView == 1)
							{
								adapter.fragment.selectedId = adapter.findStartingPointId();
							}
							else
							{
								adapter.fragment.selectedId = adapter.getIdForOrder(orderInView);
							}
						}
						catch (final Exception e)
						{
							// A failure is only logged, and onPostExecute still runs, so the
							// dialog opens even if the plan or selection was not updated.
							AppUtils.logException(e, false);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						PoiDialog.show(adapter.fragment.getChildFragmentManager(), remoteId, poiId, tripYelpUrl, visitPosition);
					}
				}.execute(new Void[0]);
			}
		}
		catch (final Exception e)
		{
			AppUtils.logException(e, false);
		}
	}
}
