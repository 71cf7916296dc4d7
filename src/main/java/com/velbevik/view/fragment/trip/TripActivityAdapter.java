/*
 * Feeds trip-plan cursor rows into a RecyclerView with sticky headers. Column indexes are resolved
 * by name on construction and on each swapCursor, and the view holders read them straight from
 * this adapter's fields. Each row's view type is chosen from its separator flag and id. The lookup
 * helpers scan the shared cursor to find the starting point or the previous row's id and
 * coordinates. Each helper saves the cursor position first and restores it afterwards.
 */
package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.adapter.header.ActivityListener;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;
import org.mapsforge.a.a.a_2;

final class TripActivityAdapter extends CursorRecyclerAdapter implements ActivityListener
{
	/**
	 * Column indexes filled by bindColumns; they are package-private so the view holders can read
	 * them directly.
	 */
	int startingPointColumn;
	int idColumn6;
	int hasPoiColumn;

	final TripPagerFragment fragment;
	int orderInViewColumn;
	int nameColumn;
	/**
	 * Cursor row recorded by saveCursorPosition and returned to by restoreCursorPosition around
	 * each scan.
	 */
	private int currentPosition;
	int latitudeColumn;
	int longitudeColumn;
	int ratingColumn;
	private int separatorColumn;
	int dayNumberColumn;
	int orderInPeriodColumn;
	int categoryColumn;
	int cityAreaColumn;
	int startTimeColumn;
	int periodTypeColumn;
	/**
	 * Read from the preferences' useKilometers flag and passed to DialogUtils.showCityArea for
	 * every activity row.
	 */
	boolean proAccount;
	int symbolColumn;
	int pictureColumn;
	int visitedColumn;
	int municipalityColumn;
	int hasYelpColumn;
	int positionColumn;
	int pictureRemoteIdColumn;
	public TripActivityAdapter(TripPagerFragment fragment, Cursor c)
	{
		super(c);
		this.fragment = fragment;
		bindColumns(c);
		proAccount = AppPreferences.getInstance(fragment.getAppContext()).useKilometers;
	}
	int remoteIdColumn;
	int attractionRemoteIdColumn;
	private void bindColumns(Cursor c)
	{
		// With a null cursor, or while the fragment is finishing, the previous indexes are kept; a
		// column missing from the cursor gets index -1 from getColumnIndex.
		if (c != null && !fragment.isFinishing())
		{
			idColumn6 = c.getColumnIndex("_id");
			attractionRemoteIdColumn = c.getColumnIndex("ZA_ZIDMTRIP");
			ratingColumn = c.getColumnIndex("ZA_ZRATING");
			nameColumn = c.getColumnIndex("ZA_ZNAME");
			pictureColumn = c.getColumnIndex("ZA_ZPICTURE");
			categoryColumn = c.getColumnIndex("ZCATEGORY_ZNAME");
			dayNumberColumn = c.getColumnIndex("ZVISIT_ZDAYNUMBER");
			periodTypeColumn = c.getColumnIndex("ZVISIT_ZPERIODTYPE");
			orderInViewColumn = c.getColumnIndex("ZVISIT_ORDER_IN_VIEW");
			latitudeColumn = c.getColumnIndex("ZA_ZLATITUDE");
			longitudeColumn = c.getColumnIndex("ZA_ZLONGITUDE");
			positionColumn = c.getColumnIndex("ZVIS_ZPOSITION");
			orderInPeriodColumn = c.getColumnIndex("ZVISIT_ZORDERINPERIOD");
			startingPointColumn = c.getColumnIndex("ZATTRACTION_IS_STARTING_POINT");
			separatorColumn = c.getColumnIndex("ZATTRACTION_IS_SEPARATOR_VIEW");
			hasPoiColumn = c.getColumnIndex("HAS_POI_ITEM");
			cityAreaColumn = c.getColumnIndex("ZCITYAREA_ZNAME");
			remoteIdColumn = c.getColumnIndex("ZIDMTRIP");
			symbolColumn = c.getColumnIndex("ZSYMBOL");
			visitedColumn = c.getColumnIndex("ZPOIVISIT_ZVISITED");
			startTimeColumn = c.getColumnIndex("ZVISIT_ZSTART_TIME");
			municipalityColumn = c.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureRemoteIdColumn = c.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			hasYelpColumn = c.getColumnIndex("ZA_HAS_YELP");
		}
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		// Type 0 is a header row, type 1 an activity row and type 2 the no-accommodation row; any
		// other type yields null.
		if (viewType == 0)
		{
			return new HeaderViewHolder(this, fragment.getInflater().inflate(R.layout.trip_activity_header_row_with_edge, viewGroup, false));
		}
		else if (viewType == 1)
		{
			return new ActivityViewHolder(this, fragment.getInflater().inflate(R.layout.trip_activity_row, viewGroup, false));
		}
		else if (viewType == 2)
		{
			return new NoAccommodationViewHolder(this, fragment.getInflater().inflate(R.layout.trip_activity_no_acco_row, viewGroup, false));
		}
		return null;
	}

	@Override
	public int getItemViewType(final int position)
	{
		// -1 is returned when the cursor is missing, not on a row, or a read throws.
		int type = -1;
		try
		{
			final Cursor cursor = (Cursor) getItem(position);
			if (cursor != null && cursor.getPosition() >= 0)
			{
				// A separator flag of 1 gives type 0; otherwise an id of -8 gives type 2, and any
				// other id gives type 1.
				type = cursor.getInt(separatorColumn) == 1 ? 0 : cursor.getInt(idColumn6) == -8 ? 2 : 1;
			}
		}
		catch (final Exception e)
		{
			// just don't care
		}
		return type;
	}

	// Id of the nearest row with a POI above the row with the given order
	public int getIdForOrder(final int orderInView)
	{
		// Order 0 has no previous row, and order 1 maps to the starting point.
		if (orderInView == 0)
		{
			return -1;
		}
		if (orderInView == 1)
		{
			return findStartingPointId();
		}
		int result = -1;
		final Cursor cursor = getCursor();
		// The scan moves the shared cursor, so its position is saved first and restored before
		// returning.
		saveCursorPosition();
		cursor.moveToPosition(-1);
		int size = getItemCount();
		for (int i = 0; i < size; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getInt(orderInViewColumn) == orderInView)
			{
				// From the first row with a matching order, walks back until an id of 0 or more is
				// found. For example, with ids 5, -2, 7 and the match on the third row, -2 is
				// skipped and 5 is returned. If only negative ids lie above, the last one read is
				// returned.
				while (i - 1 >= 0 && i < cursor.getCount()) // previous row
				{
					i--;
					cursor.moveToPosition(i);
					result = cursor.getInt(idColumn6);
					if (result >= 0) // skip rows without a POI id
					{
						break;
					}
				}
				break;
			}
		}
		restoreCursorPosition();
		return result;
	}
	public int findStartingPointId()
	{
		final Cursor cursor = getCursor();
		// With fewer than two rows, no starting point is searched for.
		if (cursor.getCount() < 2)
		{
			return -1;
		}
		saveCursorPosition();
		// Scans from the end, so when several rows are flagged, the last one wins.
		for (int i = getItemCount() - 1; i >= 0; i--)
		{
			if (cursor.moveToPosition(i) && cursor.getInt(startingPointColumn) == 1)
			{
				final int result = cursor.getInt(idColumn6);
				restoreCursorPosition();
				return result;
			}
		}
		restoreCursorPosition();
		return -1;
	}
	private void saveCursorPosition()
	{
		currentPosition = getCursor().getPosition();
	}
	private void restoreCursorPosition()
	{
		// A saved position of -1 (before the first row) is not restored.
		if (currentPosition >= 0 && currentPosition < getItemCount())
		{
			getCursor().moveToPosition(currentPosition);
		}
	}
	@Override
	public void bindCursor(RecyclerView.ViewHolder rowViewHolder, Cursor cursor, int position)
	{
		try
		{
			new DebugLog(getClass().toString() + ".onBindViewHolder");
			if (!cursor.isClosed())
			{
				// Type 2 rows have no data to bind.
				final int viewType = getItemViewType(position);
				if (viewType == 0)
				{
					((HeaderViewHolder) rowViewHolder).bindCursor(cursor);
				}
				else if (viewType == 1)
				{
					((ActivityViewHolder) rowViewHolder).bindCursor(cursor);
				}
			}
		}
		catch (final Exception e)
		{
			AppUtils.logException(e, false);
		}
	}
	@Override
	public Cursor swapCursor(Cursor cursor)
	{
		// Indexes are resolved before the cursor is handed to the base class, so they already
		// describe the new cursor's columns once it is in place.
		bindColumns(cursor);
		return super.swapCursor(cursor);
	}

	@Override
	public long getItemId(int position)
	{
		final Object item = getItem(position);
		// Item ids are the row's period type, so all rows of one period share an id.
		return null == item ? -1 : ((Cursor) item).getInt(periodTypeColumn);
	}
	@Override
	public int getPositionForSection(int section)
	{
		// Each position is treated as its own section, both here and in getSectionForPosition.
		return section;
	}
	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
	{
		return new HeaderViewHolder(this, fragment.getInflater().inflate(R.layout.trip_activity_header_row_with_edge, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position)
	{
		((HeaderViewHolder) viewholder).bindCursor((Cursor) getItem(position));
	}

	@Override
	public boolean isHeader(int position)
	{
		final int itemViewType = getItemViewType(position);
		return itemViewType == 0;
	}

	@Override
	public boolean hasStickyHeaders()
	{
		return true;
	}

	@Override
	public int getHeaderSpan()
	{
		return 1;
	}
	@Override
	public int getSectionForPosition(int position)
	{
		return position;
	}
	@Override
	public long getHeaderId(int position)
	{
		final Object item = getItem(position);
		// Rows with the same period type share a header id, which is how sticky headers group
		// them.
		return null == item ? -1 : ((Cursor) item).getInt(periodTypeColumn);
	}
	@Override
	public long getSectionId(int position)
	{
		return getHeaderId(position);
	}
	public a_2 getPointForOrder(final int orderInView)
	{
		// Mirrors getIdForOrder, but returns the previous row's coordinates as a new point instead
		// of its id.
		if (orderInView == 0)
		{
			return null;
		}
		if (orderInView == 1)
		{
			final Cursor cursor = getCursor();
			if (cursor.getCount() < 2)
			{
				return null;
			}
			saveCursorPosition();
			for (int i = getItemCount() - 1; i >= 0; i--)
			{
				// Unlike findStartingPointId, this scan also requires the flagged row to have an
				// id of 0 or more.
				if (cursor.moveToPosition(i) && cursor.getInt(startingPointColumn) == 1 && cursor.getInt(idColumn6) >= 0)
				{
					final a_2 geoPoint = new a_2(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
					restoreCursorPosition();
					return geoPoint;
				}
			}
			restoreCursorPosition();
			return null;
		}
		final Cursor cursor = getCursor();
		a_2 geoPoint = null;
		saveCursorPosition();
		cursor.moveToPosition(-1);
		int size = getItemCount();
		for (int i = 0; i < size; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getInt(orderInViewColumn) == orderInView)
			{
				int result = -1;
				while (i - 1 >= 0 && i < cursor.getCount()) // previous row
				{
					i--;
					cursor.moveToPosition(i);
					result = cursor.getInt(idColumn6);
					if (result >= 0) // skip rows without a POI id
					{
						break;
					}
				}
				// No point is built when no row above has an id of 0 or more, so the caller shows
				// no walking time.
				if (result >= 0)
				{
					geoPoint = new a_2(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
				}
				break;
			}
		}
		restoreCursorPosition();
		return geoPoint;
	}
}
