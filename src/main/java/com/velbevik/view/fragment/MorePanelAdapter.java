/*
 * Feeds a RecyclerView with Record items for the more panel, choosing among three row layouts by
 * each record's type. getItemViewType derives the view type from getItemId, which returns the
 * record type, so creation and binding both depend on that mapping. Weather rows get an empty
 * WeatherHolder, and a WeatherFragment is added to the activity for each one. Other rows get a
 * MorePanelItemHolder filled with title and description, plus the record code for view type 1.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.model.Record;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class MorePanelAdapter extends RecyclerView.Adapter {
	final MorePanelFragment fragment;
	private final ArrayList<Record> items;
	
	MorePanelAdapter(MorePanelFragment fragment,ArrayList items) {
		this.fragment = fragment;
		this.items = items;
	}
	
	 
	/**
	 * Returns null for a negative or out-of-range position or a null list, so callers must check;
	 * with three items, position 3 gives null.
	 */
	final Record getItem(int position){
			return position >= 0 && items != null && position<items.size() ? items.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		Record r = getItem(position);
		// The record type serves as the row id, with -1 for a missing record.
		return r!=null?r.type:-1;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
		if(viewType==2){
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.more_panel_list_item_weather, parent, false);
			holder = new WeatherHolder(this,itemView);
		
			// Each weather holder created adds a new WeatherFragment into the weather container
			// through the activity's fragment manager. Failures there are logged.
			try{
				FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
				FragmentTransaction t = fm.beginTransaction();
				WeatherFragment ft = new WeatherFragment();
				
				t.add(R.id.fragment_container_weather, ft);
				// commitAllowingStateLoss does not throw if the activity has already saved its
				// state.
				t.commitAllowingStateLoss();
			}catch(Exception e){
				Log.e("MorePanelAdapter", "Could not add weather fragment", e);
			}
		} else if(viewType==1)
		{
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.more_panel_list_item_update, parent, false);
			holder = new MorePanelItemHolder(this,itemView);
		}else{
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.more_panel_list_item, parent, false);
			holder = new MorePanelItemHolder(this,itemView);
		}
		return holder;
	}
	
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		
		int t = getItemViewType(position);
		// Weather rows have nothing to bind; every other view type was created as a
		// MorePanelItemHolder, so the cast holds.
		if(t != 2) {
			MorePanelItemHolder holder = (MorePanelItemHolder) viewHolder;
			Record r = getItem(position);
					if(r!=null){
						
						
					if (t == 1) {
						holder.shareView.setText(r.code);
					}
					TextView titleView = holder.titleView;
					String description = r.description;
					// A null or empty description clears the icon text, so a recycled row does not
					// keep its previous value; non-empty text is trimmed.
					if(!TextUtils.isEmpty(description)){
						holder.iconView.setText(description.trim());
					} else {
						holder.iconView.setText("");
					}
					titleView.setText(r.title);
					
			  }
		}
	}
	
	@Override
	public final int getItemViewType(int position) {
		// Type -106 gives view type 1 and -107 gives view type 2; any other type, including -1 for
		// a missing record, gives 0.
		long type = getItemId(position);
		if(type==-106L){
			return 1;
		} else if(type==-107L){
			return 2;
		}
		return 0;
	}
	@Override
	public final int getItemCount() {
		return items!=null?items.size():0;
	}
}
