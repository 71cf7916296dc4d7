/*
 * Offers three fixed itinerary actions (load, save, share) in the shared loader list dialog. show
 * clears the class-name tag and shows a new instance under it with empty arguments. getItems
 * builds the rows from localized strings, so no DAO is involved.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.view.document.PoiItem;
import com.velbevik.view.fragment.dialog.LoaderListDialogFragment;
import com.reor_global.barbados.guide.R;

import java.util.Arrays;
import java.util.List;

public class ItineraryOptionsDialog 
	extends LoaderListDialogFragment 
{
	
	/**
	 * Each call replaces the instance under the class-name tag, so the dialog is not stacked.
	 */
	public static ItineraryOptionsDialog show(
			FragmentManager fragmentManager
	) {
		//Instantiate the fragment
		removeFragmentByTag(
				fragmentManager, 
				ItineraryOptionsDialog.class.toString()
			);
		ItineraryOptionsDialog dialog = new ItineraryOptionsDialog();
		//Prepare arguments
		Bundle args = new Bundle();
		//Set arguments
		dialog.setArguments(args);
		//Show fragment
		dialog.show(
				fragmentManager, 
				ItineraryOptionsDialog.class.toString()
			);
		return dialog;
	}

	@Override
	protected final int getListId() {
		return 90;
	}

	@Override
	protected final List<PoiItem> getItems() {
		// Arrays.asList gives a fixed-size list, so the base class cannot add or remove rows. Each
		// PoiItem takes a one-character string, a localized label and a numeric id, and the three
		// ids are consecutive.
		return Arrays.asList(
				new PoiItem[] {
						new PoiItem(
								"\u00ca", 
								this.getString(R.string.Load_an_itinerary), 
								12111111 
							),
						new PoiItem(
								"\u00c1", 
								this.getString(R.string.Save_your_itinerary), 
								12111112
							),
						new PoiItem(
								"\u00c2", 
								this.getString(R.string.Share_your_itinerary), 
								12111113
							),
				}
			);
	}

}
