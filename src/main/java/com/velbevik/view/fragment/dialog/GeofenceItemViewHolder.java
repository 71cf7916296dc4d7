/*
 * Shows one geofence row with its title and switch, and flips its active flag when the row or the
 * switch is clicked, storing the change through UpdateGeofenceTask.
 */
package com.velbevik.view.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.SwitchButtonSmall;
import com.reor_global.barbados.guide.R;

final class GeofenceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	final GeofenceAdapter adapter;

	private int geofenceId;
	
	private int position;
	
	private TextView titleView;
	
	private final SwitchButtonSmall activeSwitch;

	public GeofenceItemViewHolder(GeofenceAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		titleView = (TextView) itemView.findViewById(R.id.titleTV);
		
		activeSwitch = (SwitchButtonSmall) itemView.findViewById(R.id.activeSB);
		activeSwitch.setOnClickListener(this);
		itemView.setOnClickListener(this);
	}
	
	 public final void bind(GeofenceItem item) {
		 	adapter.fragment.getView().setEnabled(true);
			// Position and id are kept so onClick can find the item again through the adapter.
			position = item.position;
			titleView.setText(item.subject);
			geofenceId = item.geofenceId;
			activeSwitch.setChecked(item.active);
			titleView.setEnabled(item.active);
	 }


	 @Override
	 public final void onClick(View v) {
	     // An id of 0 or below, such as the default -1, makes a click do nothing.
	     if(geofenceId > 0){
	    	GeofenceItem item = adapter.getItem(position);
	     	if(item != null){
		     	// The item is changed in place, so a later rebind shows the new state.
		     	item.active = !item.active;
		     	activeSwitch.setChecked(item.active);
		     	new UpdateGeofenceTask(this, item).execute();
	     	}
	    }
	 }
}
