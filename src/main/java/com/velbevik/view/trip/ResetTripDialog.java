/*
 * A delete-itinerary confirmation that sets only arguments and lets AlertDialogFragment build the
 * dialog from them. The arguments are a title, a message, Cancel and Delete labels, no data and an
 * integer id. createAlertDialog adds a show listener that recolors the positive button red once
 * the dialog is on screen.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.reor_global.barbados.guide.R;

public class ResetTripDialog extends AlertDialogFragment {
	
	/**
	 * context is used only to resolve the localized strings, so any context with resources will
	 * do. Unlike the other show methods, this one returns nothing.
	 */
	public static void show(
			FragmentManager fragmentManager,
			Context context
	) {
		//Instantiate the fragment
		removeFragmentByTag(
					fragmentManager, 
					ResetTripDialog.class.toString()
				);
		ResetTripDialog dialog = new ResetTripDialog();
		//Prepare arguments
		Bundle args = new Bundle();
		//Set arguments
		args.putInt(
					"facebook-session",
					1047
				);
		args.putString(
				"KEY_BTN_NEGATIVE",
				context.getString(R.string.Cancel)
			);
		args.putString(
				"KEY_BTN_POSITIVE",
				context.getString(R.string.Delete)
			);
		// No payload is attached to this confirmation.
		args.putString(
				"KY_DATA",
				null
			);
		args.putString(
				"KY_TEXT",
				context.getString(R.string.Pressing_reset_trip_button_will_remove_all_the_visits_of_your_trip)
			);
		args.putString(
				"title_key",
				context.getString(R.string.Delete_itinerary)
			);
		dialog.setArguments(args);
		//Show fragment
		dialog.show(
					fragmentManager, 
					ResetTripDialog.class.toString()
				);
	}
	
	
	@Override
	protected final AlertDialog createAlertDialog() {
		// The base class builds the dialog from the arguments set in show, and this override only
		// adds the show listener.
		final AlertDialog dialog = super.createAlertDialog();
		dialog.setOnShowListener(
					new DialogInterface.OnShowListener() {
						
						@Override
						public final void onShow(DialogInterface dialog_) {
							// The button is looked up in onShow because AlertDialog creates its
							// buttons only once the dialog is set up; an earlier getButton call
							// can return null.
							dialog.getButton(
									AlertDialog.BUTTON_POSITIVE
								)
									.setTextColor(
											AppUtils.getColorStateList(
													ResetTripDialog.this.getContext(), 
													R.drawable._txt_icon_red_color
												)
										);
						}
						
					}
				);
		return dialog;
	}
	
}
