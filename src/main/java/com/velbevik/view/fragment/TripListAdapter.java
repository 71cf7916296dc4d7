/*
 * Cursor-backed adapter for the trip list: each row is inflated with the fragment's cached
 * inflater into a TripItemHolder, which reads its fields from the cursor using the column indices
 * held here.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;

final class TripListAdapter extends CursorRecyclerAdapter {
	
final  TripListFragment fragment;
	
	private boolean fixed = false;
	private int headerCount = 0;
	
	
	/**
	 * These are fixed column positions in the cursor from TripDao.findCurrentPeriodLocation. Column 0 is not read here.
	 */
	int titleColumn = 1;
	int startDateColumn = 2;
	int endDateColumn = 3;
	int idColumn3 = 4;
	int imageColumn = 5;
	
	TripListAdapter(TripListFragment fragment,Cursor cursor) {
		super(cursor);	
		this.fragment = fragment;
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { 
		 
		RecyclerView.ViewHolder holder;		
		// The row is inflated without attaching to the parent, since RecyclerView attaches it
		// itself.
		holder = new TripItemHolder(this,fragment.getInflater().inflate(R.layout.guide_load_trip_items_new, parent, false));
		return holder;
	}
	
	@Override
	public final void bindCursor(RecyclerView.ViewHolder viewHolder,Cursor cursor,int position) {
		// onCreateViewHolder only creates TripItemHolder, so the cast holds for every row.
		TripItemHolder tripHolder = (TripItemHolder) viewHolder;
		tripHolder.bind(cursor);	
	}

}
