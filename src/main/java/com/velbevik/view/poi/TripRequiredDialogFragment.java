package com.velbevik.view.poi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

/**
 * Shown when a place is added to a trip that has no dates yet: OK opens the trip settings to set
 * them.
 */
public class TripRequiredDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.Please_select_your_trip_start_date_and_end_date)
				.setNegativeButton(R.string.Cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						GuideNavigator.getInstance().openTripSettings(getActivity());
					}
				}).create();
	}
}
