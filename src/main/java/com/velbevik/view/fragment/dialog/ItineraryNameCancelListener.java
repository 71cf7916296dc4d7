package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

/**
 * The listener that perform cancel operations.
 */
final class ItineraryNameCancelListener implements android.content.DialogInterface.OnClickListener {
	
	/** The parent dialog */
	final ItineraryNameDialog fragment;
	
	/**
	 * Creates the listener.
	 * @param fragment The parent dialog.
	 */
	ItineraryNameCancelListener(ItineraryNameDialog fragment){
		this.fragment = fragment;
	}

	/**
	 * Cancel reports through onPageSelected, not onPageAction, passing the id and the KY_DATA
	 * argument. The parent fragment wins over the activity, and the dialog closes either way.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Inform the parent of the cancellation
		if(fragment.getParentFragment() instanceof PageActionListener){
			((PageActionListener)fragment.getParentFragment()).onPageSelected(fragment.getArguments().getInt("facebook-session"), fragment.getArguments().getString("KY_DATA"));
		}else if(fragment.getActivity() instanceof PageActionListener){
			((PageActionListener)fragment.getActivity()).onPageSelected(fragment.getArguments().getInt("facebook-session"), fragment.getArguments().getString("KY_DATA"));
		}
		
		// Dismiss as always
		fragment.dismiss();
	}
}
