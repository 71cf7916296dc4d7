/*
 * Binds one trip row from the trip list cursor: a header image from the user graphics folder, the
 * title, and a date range built from the start and end columns. bind saves tripId, which onClick
 * uses to load the voyage. The click is ignored while the list is refreshing or after its swipe
 * layout is gone.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CircleImageView;
import com.reor_global.barbados.guide.R;

import java.util.Date;

final class TripItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
	
	final TripListAdapter adapter;
	
	public final TextView title;
	public final TextView date;
	CircleImageView image;
	public int tripId;	
	
	public TripItemHolder(TripListAdapter adapter,View itemView) {
		super(itemView);
		this.adapter = adapter;
		
		title = (TextView) itemView.findViewById(R.id.titleNameTV);
		date = (TextView) itemView.findViewById(R.id.dateTV);
		image = (CircleImageView) itemView.findViewById(R.id.travelImg);
		image.setShape("~");
		// Failed image loads fall back to the default destination picture through
		// TripImageCallback.
		image.setImageLoadCallback(new TripImageCallback(this, adapter));
		itemView.setOnClickListener(TripItemHolder.this);
	}
	
	final public void bind(Cursor cursor) {
		
		Context context = adapter.fragment.getActivity().getApplicationContext();
		String picRef = cursor.getString(adapter.imageColumn);
		String imageName;
		// A blank picture reference yields an empty image name; otherwise "_header_img" is
		// appended, so "abc" becomes "abc_header_img".
		if(!AppUtils.isBlankString(picRef)){
			imageName = picRef + "_header_img";
		}else{
			imageName = "";
		}
		
		adapter.fragment.getImageManager().loadFolderImage(imageName,
				"graphics", image, context, false, StoragePaths.getInstance(
			context).getUserGraphicsDir(picRef), true);
		
		title.setText(cursor.getString(adapter.titleColumn));
		long startDate = cursor.getLong(adapter.startDateColumn);
		long endDate = cursor.getLong(adapter.endDateColumn);
		date.setVisibility(View.VISIBLE);
		// Two positive dates give "start - end", one positive date is shown alone, and none hides
		// the date view; each is shifted with shiftToTimezone before formatting.
		if(startDate>0 && endDate>0){
			date.setText(adapter.fragment.dateFormat.format(new Date(AppUtils2.shiftToTimezone(startDate,true)))+" - "+adapter.fragment.dateFormat.format(new Date(AppUtils2.shiftToTimezone(endDate,true))));
		} else if (startDate>0){
			date.setText(adapter.fragment.dateFormat.format( new Date(AppUtils2.shiftToTimezone(startDate,true))));
		}else if (endDate>0){
			date.setText(adapter.fragment.dateFormat.format( new Date(AppUtils2.shiftToTimezone(endDate,true))));
		} else {
			date.setVisibility(View.GONE);
		}
		tripId = cursor.getInt(adapter.idColumn3);
	}

	@Override
	public final void onClick(View v) {
		// A null swipe layout, cleared in the fragment's onDestroy, also blocks the click.
		if(adapter.fragment.swipeRefresh!=null&&!adapter.fragment.swipeRefresh.isRefreshing()){
			ActivityHelper.loadVoyage(tripId, (AbstractMtripActivity)adapter.fragment.getActivity());
		}
	}

}
