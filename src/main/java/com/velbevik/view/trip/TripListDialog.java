/*
 * Picker dialog whose rows come from the DAO's getGuidePeriodTypes cursor. The CursorPickerDialog
 * base class asks for the adapter and cursor through the two factory overrides, and
 * TripListAdapter renders the second column of each row. show clears the class-name tag and shows
 * a new instance under it with empty arguments.
 */
package com.velbevik.view.trip;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.BaseAdapter;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.dialog.CursorPickerDialog;

public class TripListDialog extends CursorPickerDialog {
	
	public static TripListDialog show(
			FragmentManager fragmentManager
	) {
		//Instantiate the fragment
		removeFragmentByTag(
				fragmentManager, 
				TripListDialog.class.toString()
			);
		TripListDialog dialog = new TripListDialog();
		//Prepare arguments
		Bundle args = new Bundle();
		//Set arguments
		dialog.setArguments(args);
		//Show fragment
		dialog.show(
				fragmentManager, 
				TripListDialog.class.toString()
			);
		return dialog;
	}

	@Override
	protected final int getSelectionType() {
		return 1042;
	}

	@Override
	protected final BaseAdapter createAdapter() {
		
		// The adapter gets this dialog as its owner and the application context for inflation and
		// colors.
		return new TripListAdapter(
					TripListDialog.this,  
					this.getActivity()
						.getApplicationContext()
				);
	}

	@Override
	protected final Cursor createCursor() {
		// The DAO cursor passes through AppUtils.ensureCursorLoaded before the base class receives
		// it. The cursor's second column supplies the row text in TripListAdapter.
		return AppUtils.ensureCursorLoaded(
					this.getDao()
						.getGuidePeriodTypes()
				);
	}
	
}
