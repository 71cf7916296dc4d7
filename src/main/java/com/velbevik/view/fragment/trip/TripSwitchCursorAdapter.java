/*
 * Feeds the trip's visit list from a cursor whose rows are either section headers or visits, told
 * apart by a flag column, and lets the user reorder visits by dragging. Column indexes are
 * resolved for each cursor, in the constructor and on every cursor change, and both row holders
 * read them. newView inflates a layout per row type and attaches the matching holder; bindView
 * fills it. As the drag listener, onProgress writes the move through the fragment's DAO and
 * reloads the cursor, and onFinished updates the trip timestamp and clears the dragged id.
 */
package com.velbevik.view.fragment.trip;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.view.component.ProgressListener;
import com.velbevik.view.component.TouchInterceptor;
import com.reor_global.barbados.guide.R;

final class TripSwitchCursorAdapter extends ResourceCursorAdapter implements ProgressListener {

	final VisitListFragment fragment;

	int idColumn;
	int ratingColumn;
	int nameColumn;
	int pictureColumn;
	int categoryNameColumn;
	int dayNumberColumn;
	int periodTypeColumn;
	int poiIdColumn;
	int latitudeColumn;
	int longitudeColumn;
	int orderInPeriodColumn;
	int groupColumn;
	private int headerFlagColumn;
	private int collapsedColumn;
	int cityAreaColumn;
	int tripIdColumn;
	int symbolColumn;
	int visitedColumn;
    int hasYelpColumn;
	/**
	 * Id of the visit being dragged. bindView hides the row with this id while the list is
	 * dragging, and onFinished resets it to -1.
	 */
	private long dragItemId;

	public TripSwitchCursorAdapter(VisitListFragment fragment, Cursor c) {

		// Flags 0 means the base adapter neither registers a content observer nor requeries by
		// itself. The list changes only through changeCursor or swapCursor.
		super(fragment.getActivity().getApplicationContext(), R.layout.trip_activity_switch_activity_row, c, 0);
		this.fragment = fragment;
		loadColumnIndexes(c);
	}

	private void loadColumnIndexes(Cursor c) {
		// With a null cursor, or once the activity is gone, the previous indexes are kept. A
		// column missing from the cursor yields -1.
		if (c != null && !fragment.isActivityGone()) {

			idColumn = c.getColumnIndex(BaseColumns._ID);
			ratingColumn = c.getColumnIndex("ZA_ZRATING");
			nameColumn = c.getColumnIndex("ZA_ZNAME");
			pictureColumn = c.getColumnIndex("ZA_ZPICTURE");
			categoryNameColumn = c.getColumnIndex("ZCATEGORY_ZNAME");
			dayNumberColumn = c.getColumnIndex("ZVISIT_ZDAYNUMBER");
			periodTypeColumn = c.getColumnIndex("ZVISIT_ZPERIODTYPE");
			// These column names come from fields of the fragment, so they must match the query
			// the fragment builds.
			poiIdColumn = c.getColumnIndex(fragment.orderInViewColumn);
			latitudeColumn = c.getColumnIndex("ZA_ZLATITUDE");
			longitudeColumn = c.getColumnIndex("ZA_ZLONGITUDE");
			orderInPeriodColumn = c.getColumnIndex("ZVISIT_ZORDERINPERIOD");
			groupColumn = c.getColumnIndex(fragment.startingPointColumn);
			headerFlagColumn = c.getColumnIndex(fragment.separatorColumn);
			collapsedColumn = c.getColumnIndex(fragment.hasPoiItemColumn);
			cityAreaColumn = c.getColumnIndex("ZCITYAREA_ZNAME");
			tripIdColumn = c.getColumnIndex("ZIDMTRIP");
			symbolColumn = c.getColumnIndex("ZSYMBOL");
			visitedColumn = c.getColumnIndex("ZPOIVISIT_ZVISITED");
            hasYelpColumn = c.getColumnIndex("ZA_HAS_YELP");
		}
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {

		final View v;

		// Header rows get the header layout and no drag handle. Every other row gets the visit
		// layout plus a touch listener on its drag handle.
		if (rowType(cur) == 1) {
			v = fragment.inflater.inflate(R.layout.trip_activity_header_switch_row, null, false);
			v.setTag(new HeaderRowHolder(this, v));
		} else {
			v = fragment.inflater.inflate(R.layout.trip_activity_switch_activity_row, null, false);
			final PoiRowHolder holder = new PoiRowHolder(this, v);
			View dnd = v.findViewById(R.id.routeDNDLL);
			dnd.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Only ACTION_DOWN starts a drag, passing the row view and the holder's id as
					// last bound. Returning false leaves the event to the view's other handlers.
					int action = (event.getAction()) & MotionEvent.ACTION_MASK;
					if (action == MotionEvent.ACTION_DOWN) {
						final TouchInterceptor listView = (TouchInterceptor) fragment.getListView();
						listView.startDrag(v, holder.id, event);
					}

					return false;
				}
			});
			v.setTag(holder);
		}
		return v;
	}

	private int rowType(Cursor c) {
		// A null cursor or any flag value other than 1 counts as type 0, so the result stays
		// within the two types that getViewTypeCount declares.
		return c == null ? 0 : c.getInt(headerFlagColumn) == 1 ? 1 : 0;

	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows whose id is below zero cannot be clicked. The list asks this method because
		// areAllItemsEnabled returns false.
		return getItemId(position) > -1; 
	}

	@Override
	public int getItemViewType(int position) {
		try {
			// Any failure while reading the row falls back to type 0, the visit layout.
			return rowType((Cursor) getItem(position));
		} catch (Exception ignored) {
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	public void bindView(View v, Context context, Cursor cur) {

		if (cur.isClosed()) {
			return;
		}

		// Visibility is reset first because a recycled view may have been hidden as the dragged
		// row.
		v.setVisibility(View.VISIBLE);

		if (rowType(cur) == 1) {
			HeaderRowHolder row = (HeaderRowHolder) v.getTag();
			row.titleView.setText(cur.getString(row.owner.nameColumn).toUpperCase());
			// A value of 0 in this column shows the placeholder under the header; any other value
			// hides it.
			if (cur.getInt(row.owner.collapsedColumn) == 0) {
				row.emptyView.setVisibility(View.VISIBLE);
			} else {
				row.emptyView.setVisibility(View.GONE);
			}
		} else {
			int id = cur.getInt(idColumn);
			final TouchInterceptor listView = (TouchInterceptor) fragment.getListView();
			// While a drag is in progress, the dragged visit's row is made invisible rather than
			// bound.
			if (listView.isDragging() && id == dragItemId) {
				v.setVisibility(View.INVISIBLE);
			} else {
				((PoiRowHolder) v.getTag()).bind(cur);
			}
		}

	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Indexes are reloaded before the base class switches cursors, because the switch redraws
		// rows whose bindView reads them.
		loadColumnIndexes(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		loadColumnIndexes(newCursor);
		return super.swapCursor(newCursor);
	}

	@Override
	public void onProgress(int from, int to, long dragItemId) {

		// Both positions are list positions. fragment.swapping stays true while the writes and the
		// reload run.
		new DebugLog("start swap getDayPeriod");
		this.dragItemId = dragItemId;
		fragment.swapping = true;
		// The value passed to the DAO as the trip id is the day plan's dayNumber.
		int tripId = fragment.dayPlan.dayNumber;
		// Period and order for both positions are read before anything is written, since the
		// cursor is replaced afterwards.
		int fromPeriodType = getPeriodTypeAt(from);
		int toPeriodType = getPeriodTypeAt(to);
		int fromOrderInPeriod = getOrderInPeriodAt(from);
		int toOrderInPeriod = getOrderInPeriodAt(to);

		new StringBuilder("swap-   OrderInPeriod fromOrderInPeriod ").append(fromOrderInPeriod).append(" toOrderInPeriod ").append(toOrderInPeriod);
		AppUtils.doNothingI();
		new StringBuilder("swap-  DayPeriod fromDayPeriod ").append(fromPeriodType).append(" toDayPeriod ").append(toPeriodType);
		AppUtils.doNothingI();

		new StringBuilder("swap- DragListenerfrom  DragListener from ").append(from).append(" DragListener to ").append(to);
		AppUtils.doNothingI();

		int fromId = (int) getItemId(from);
		int toId = (int) getItemId(to);
		new StringBuilder("swap- DragListenerfrom   DragListener fromId ").append(fromId).append(" DragListener toId ").append(toId);
		AppUtils.doNothingI();
		AttractionDao dao = fragment.getDao();
		if (fromId >= 0 && toId >= 0) {
			// Dropping a visit on another visit swaps their period and order. With orders 2 and 5,
			// the dragged visit gets 5 and the other gets 2. With both at 3, the dragged visit
			// gets 4 and the other keeps 3.
			int targetOrderInPeriod = fromOrderInPeriod == toOrderInPeriod ? toOrderInPeriod + 1 : toOrderInPeriod;
			dao.setVisitAttraction(fromId,
					targetOrderInPeriod,
					tripId,
					toPeriodType,
					fragment.dayPlan.selectedDay);
			dao.setVisitAttraction(toId,
					fromOrderInPeriod,
					tripId,
					fromPeriodType,
					fragment.dayPlan.selectedDay);

			changeCursor(fragment.loadVisits(tripId));
		} else if (fromId >= 0 && toId < -1) {
			int targetPrediodType = toPeriodType;
			// Within the same period, dropping on a row with a different order moves the visit to
			// the DAO's previous period. Dropping on an accommodation period moves it to the next
			// period instead, and the move is abandoned if that next period is the accommodation
			// id.
			if (fromPeriodType == targetPrediodType && fromOrderInPeriod != toOrderInPeriod) {
				targetPrediodType = dao.getPreviousPeriodType(fromPeriodType);
			} else if (dao.isAccommodation(targetPrediodType)) {
				targetPrediodType = dao.getNextPeriodType(targetPrediodType);
				if (targetPrediodType == dao.getAccommodationId()) {
					return;
				}
			}
			// do not move duplicates
			if (!dao.isAttractionInVisit(fromId,
					tripId,
					targetPrediodType,
					fragment.dayPlan.selectedDay)) {
				// Dragging upward appends the visit after the period's highest order (max + 1).
				// Dragging downward first renumbers the target period, then places the visit at
				// order 1.
				if (to < from) {
					// target numbering at the end
					dao.updateVisitPeriod(fromId,
							dao.getMaxOrderInPeriod(tripId,
									targetPrediodType,
									fragment.dayPlan.selectedDay) + 1,
							tripId,
							targetPrediodType,
							fromPeriodType,
							fragment.dayPlan.selectedDay);
				} else {
					dao.renumberVisits(tripId,
							targetPrediodType,
							fragment.dayPlan.selectedDay);
					dao.updateVisitPeriod(fromId,
							1,
							tripId,
							targetPrediodType,
							fromPeriodType,
							fragment.dayPlan.selectedDay);
				}
			}
			changeCursor(fragment.loadVisits(tripId));
		}

		fragment.swapping = false;

		// Both calls are needed to redraw the rows already on screen with the reloaded data.
		notifyDataSetChanged();
		fragment.getListView().invalidateViews();

	}

	private int getPeriodTypeAt(int pos) {
		return readColumnAt(pos, periodTypeColumn);
	}

	private int getOrderInPeriodAt(int pos) {
		return readColumnAt(pos, orderInPeriodColumn);
	}

	/**
	 * Leaves the cursor on the given position. It returns 0 when there is no cursor or the
	 * position cannot be reached, so a failed read looks the same as a stored 0.
	 */
	private int readColumnAt(int pos, int column) {

		int i = 0;
		Cursor c = getCursor();
		if (c != null) {
			if (c.moveToPosition(pos)) {
				new StringBuilder("swap- DragListenerfrom  DragListener moveToPosition ").append(pos).append("|").append(c.getInt(column)).append("|").append(column);
				AppUtils.doNothingI();

				i = c.getInt(column);
			} else {
				new StringBuilder("swap- DragListenerfrom  DragListener moveToPosition error for : ").append(pos).append("|").append(column);
				AppUtils.doNothingI();

			}

		} else {
			new StringBuilder("swap- DragListenerfrom  DragListener cursor==null error for : ").append(pos).append("|").append(column);
			AppUtils.doNothingI();

		}

		return i;
	}

	@Override
	public void onFinished() {
		// Skipped once the activity is gone, which avoids touching the DAO and the list after
		// teardown.
		if (!fragment.isActivityGone()) {
			fragment.getDao().updateMainTripTimestamp();
			dragItemId = -1;
			notifyDataSetChanged();
		}
	}
}
