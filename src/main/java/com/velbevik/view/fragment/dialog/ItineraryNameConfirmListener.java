package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The listener that perform confirm operations.
 */
final class ItineraryNameConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	/** The parent dialog */
	final ItineraryNameDialog fragment;
	
	/** The field to get the itinerary name */
	final EditText textField;
	
	/**
	 * Creates the listener.
	 * @param fragment The parent dialog.
	 * @param textField The view to get the itinerary name.
	 */
	ItineraryNameConfirmListener(ItineraryNameDialog fragment, EditText textField){
		this.fragment = fragment;
		this.textField = textField;
	}

	/**
	 * A parent fragment that implements PageActionListener takes precedence over the activity, and
	 * only one of them is called. It gets the facebook-session id and the untrimmed text. The
	 * dialog closes even when neither listens.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Inform the parent of the entered text
		if(fragment.getParentFragment() instanceof PageActionListener){
			((PageActionListener)fragment.getParentFragment()).onPageAction(fragment.getArguments().getInt("facebook-session"), textField.getText().toString());
		}else if(fragment.getActivity() instanceof PageActionListener){
			((PageActionListener)fragment.getActivity()).onPageAction(fragment.getArguments().getInt("facebook-session"), textField.getText().toString());
		}
		
		// Dismiss as always
		fragment.dismiss();
	}
}
