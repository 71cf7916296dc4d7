/*
 * Lists subjects from the local database as checkable items and re-reads them every time the
 * loader starts. Item clicks and the display-all toggle write to the zsubject table directly on
 * the calling thread. After a write, the fragment restarts loader 3 so the checkmarks reflect the
 * table, then notifies a SelectionChangeListener, the parent fragment in preference to the
 * activity. The location callbacks do nothing, and location is reported as disabled.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;

import java.util.ArrayList;

public class SubjectToggleFragment extends LocationListDialogFragment {

	public static SubjectToggleFragment newInstance() {
		return new SubjectToggleFragment();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning early avoids calling getActivity, the database and the loader manager after
		// the fragment has detached.
		if (isFragmentDetached())
			return;
		if (adapter != null) {
			SelectableItem viewItem = adapter.getItem(position);
			if (viewItem != null) {
				// A single toggle stores false for SUBJECT_SELECTED_FLAG whatever displayAll
				// currently holds.
				AppPreferences.getInstance(getActivity().getApplicationContext()).setBoolean(Constants.SUBJECT_SELECTED_FLAG, false);
				viewItem.checked = !viewItem.checked;
				// Example: a checked item with poiId 7 becomes unchecked and produces update
				// zsubject set ZIS_SELECTED_BY_USER=0 where zidmtrip=7.
				String sql = "update zsubject set ZIS_SELECTED_BY_USER=" + (viewItem.checked ? 1 : 0) + " where zidmtrip=" + viewItem.poiId;
				getLocalDatabase().execSQL(sql);
				// Restarting loader 3 re-queries the table; onDisplayAll uses the same id.
				getLoaderManager().restartLoader(3, null, this);
			}
		}
		// Listeners are notified even when the adapter or the item is null and nothing was
		// written.
		if (getParentFragment() instanceof SelectionChangeListener) {
			((SelectionChangeListener) getParentFragment()).onSelectionChanged();
		} else if (getActivity() instanceof SelectionChangeListener) {
			((SelectionChangeListener) getActivity()).onSelectionChanged();
		}
	}

	@Override
	public Loader<ArrayList<SelectableItem>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<SelectableItem>>(getActivity()) {
			@Override
			public ArrayList<SelectableItem> loadInBackground() {
				return queryItems();
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				forceLoad();
			}

			private ArrayList<SelectableItem> queryItems() {
				ArrayList<SelectableItem> viewItems = new ArrayList<SelectableItem>();
				Cursor cursor = null;
				try {
					cursor = getLocalDatabase().getSubjectsCursor();
					if (cursor != null) {
						while (cursor.moveToNext()) {
							try {
								int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
								// Rows with an id of 900000 or more are never listed.
								if (id >= 900000)
									continue;
								String colorMainString = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
								String colorString = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
								String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
								String translation = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
								SelectableItem viewItem = new SelectableItem();
								if (AppUtils.isBlankString(symbol))
									symbol = Constants.DEFAULT_SYMBOL;
								viewItem.name = symbol;
								viewItem.description = translation;
								viewItem.poiId = id;
								viewItem.sortOrder = Color.parseColor(colorMainString);
								viewItem.day = Color.parseColor(colorString);
								// Only a stored 1 checks the item; for example, 0 and 2 both show
								// as unchecked.
								viewItem.checked = (cursor.getInt(cursor.getColumnIndex("ZIS_SELECTED_BY_USER")) == 1);
								viewItems.add(viewItem);
							} catch (Exception e) {
								// A bad colour string or a missing column drops just this row,
								// without logging.
								continue;
							}
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null)
						cursor.close();
				}
				return viewItems;
			}
		};
	}

	@Override
	public final void onLocationResult(int requestCode, final int resultCode, final Location location) {
	}

	@Override
	public final boolean isLocationEnabled() {
		return false;
	}

	@Override
	final void onDisplayAll() {
		// Example: displayAll goes from false to true, the preference stores true, and every row
		// gets ZIS_SELECTED_BY_USER=1, including ids that the list hides.
		displayAll = !displayAll;
		AppPreferences.getInstance(getActivity().getApplicationContext()).setBoolean(Constants.SUBJECT_SELECTED_FLAG, displayAll);
		String sql = "update zsubject set ZIS_SELECTED_BY_USER=" + (displayAll ? 1 : 0);
		getLocalDatabase().execSQL(sql);
		getLoaderManager().restartLoader(3, null, this);
		if (getParentFragment() instanceof SelectionChangeListener) {
			((SelectionChangeListener) getParentFragment()).onSelectionChanged();
		} else if (getActivity() instanceof SelectionChangeListener) {
			((SelectionChangeListener) getActivity()).onSelectionChanged();
		}
	}

}
