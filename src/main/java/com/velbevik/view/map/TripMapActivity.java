/*
 * Shows a trip on a map beside a gallery of its entries, fed by cursor loaders in sequence. Loader
 * 0 results go to showTripCursor and loader 3 results to showTripCursorAndFinish, and both restart
 * loader 4, whose cursor goes to the map fragment. onMenuAction maps an item id to a gallery
 * position and selects it on the UI thread.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;

import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.velbevik.view.fragment.map.GoogleMapFragment3;
import com.velbevik.view.fragment.map.MapViewFragment;
import com.reor_global.barbados.guide.R;

public class TripMapActivity extends AbstractTripMapActivity<AbstractMapFragment> {
	
	@Override
	public void onLoadFinished(Loader arg0, Object arg1) {
		onCursorLoaded(arg0, (Cursor) arg1);
	}
	
	@Override
	protected int getLayoutRes() {
		return  R.layout.trip_map_activity;
	}
	
	@Override
	protected final AbstractMapFragment createMapFragment() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"CURRENT_FRAGMENT_MAP");
		if (f == null) {
			if (useGoogleMap()) {
				// When Google maps are chosen but Play Services are unavailable, null is returned
				// instead of a fragment.
				if (!isPlayServicesAvailable()) {
					return null;
				} else {
					f = new GoogleMapFragment3();
				}
			} else {
				f = new MapViewFragment();
			}
		}

		FragmentTransaction tx = getSupportFragmentManager()
				.beginTransaction();
		if (!f.isAdded()) {
			tx.add(R.id.map_fragment_container, f,
					"CURRENT_FRAGMENT_MAP");
		} else {
			tx.show(f);
		}
		tx.commit();
		getSupportFragmentManager().executePendingTransactions();

		return (AbstractMapFragment) f;
	}
	
	@Override
	public final void onCursorLoaded(Loader<Cursor> arg0, Cursor arg1) {
		if (!isFinishing()) {
			// The ids are tested independently; loaders 0 and 3 each restart loader 4, so map data
			// is reloaded after trip data arrives.
			if (arg0.getId() == 0) {
				showTripCursor(arg1);
				getSupportLoaderManager().restartLoader(4, null, this);
			}
			if (arg0.getId() == 3) {
				showTripCursorAndFinish(arg1);
				getSupportLoaderManager().restartLoader(4, null, this);
			}
			if (arg0.getId() == 4 && !isFinishing()) {
				mapFragment.loadCursorData(arg1);
			}
		}
	}

	@Override
	public final boolean onMenuAction(final int action) {
		boolean res = false;
		
		if (!isFinishing()) {
			// A negative index skips the selection, yet the action is still reported as handled
			// whenever the activity is not finishing.
			final int newIndex = ((TripMapAdapter) gallery.getAdapter()).getPositionForId(action);
			if (newIndex >= 0) {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 // update selection; the gallery's page listener moves the map to it
						if (newIndex < gallery.getAdapter().getCount()) {
							gallery.setCurrentItem(newIndex);
						}
					}
				});
			}
			res = true;
		}
		return res;
	}

}
