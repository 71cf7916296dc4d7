/*
 * Deletes a trip journal entry when its delete button is tapped, then leaves edit mode with
 * nothing selected. If entries remain, the adapter reloads; otherwise the stored edit-mode flag is
 * cleared and the activity is asked for a location check.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.view.AbstractMtripActivity;

final class DeleteClickListener implements View.OnClickListener {
	
	final TripHolder holder;
	final JournalAdapter owner;
	
	DeleteClickListener(TripHolder holder,JournalAdapter owner) {
		this.holder= holder;
		this.owner = owner;
	}
	
	@Override	
	public final void onClick(View v) {
		holder.owner.fragment.getJournalManager().deleteEntry(holder.itemId);
		holder.owner.fragment.selectedId = -1;
		holder.owner.fragment.editMode = false;       
     try{
		if (!holder.owner.fragment.getJournalManager().hasEntries()) {
			holder.owner.fragment.imageLoader.putBoolean("is_edit_mode", false);
			((AbstractMtripActivity)holder.owner.fragment.getActivity()).onLocationCheckRequired();
		} else {               
			holder.owner.reloadEntries();
		}
     }catch(Exception e){
  	   // Any failure during the check or reload takes the same path as an emptied journal.
  	   holder.owner.fragment.imageLoader.putBoolean("is_edit_mode", false);
		((AbstractMtripActivity)holder.owner.fragment.getActivity()).onLocationCheckRequired();
      }   
	}
}
