/*
 * Lists subjects from the local database as checkable items and saves each change back to the
 * zsubject table. Item clicks and the display-all toggle write inside an AsyncTask. If the
 * fragment is still attached afterwards, the task restarts the loader so the list re-reads the
 * saved flags, and it notifies a SubjectChangeListener, the parent fragment first and otherwise
 * the activity. Each write also stores SUBJECT_SELECTED_FLAG: false for a single toggle and the
 * new displayAll value for select-all. The location callbacks do nothing, and location is reported
 * as disabled.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;

import java.util.ArrayList;

public class SubjectSelectionFragment extends LocationListDialogFragment {

	public static SubjectSelectionFragment newInstance() {
		return new SubjectSelectionFragment();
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
				// forceLoad is needed for the background query to run at all, and because of it
				// each restart re-reads the table.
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
								int id = cursor.getInt(cursor
										.getColumnIndex("ZIDMTRIP"));
								// Ids of 900000 or more are left out of the list, so they cannot
								// be toggled one at a time; the display-all update has no where
								// clause and still changes them.
								if (id >= 900000)
									continue;
								String colorMainString = cursor
										.getString(cursor
												.getColumnIndex("ZA_MAINCOLOR"));
								String colorString = cursor.getString(cursor
										.getColumnIndex("ZA_ICONCOLOR"));
								String symbol = cursor.getString(cursor
										.getColumnIndex("ZSYMBOL"));
								String translation = cursor.getString(cursor
										.getColumnIndex("ZSUBJECT_TRANSLATION"));
								SelectableItem viewItem = new SelectableItem();
								if (AppUtils.isBlankString(symbol))
									symbol = Constants.DEFAULT_SYMBOL;
								viewItem.name = symbol;
								viewItem.description = translation;
								viewItem.poiId = id;
								viewItem.sortOrder = Color
										.parseColor(colorMainString);
								viewItem.day = Color
										.parseColor(colorString);
								// Only a stored value of exactly 1 checks the item; 0 or any other
								// number shows it unchecked.
								viewItem.checked = (cursor.getInt(cursor
										.getColumnIndex("ZIS_SELECTED_BY_USER")) == 1);
								viewItems.add(viewItem);
							} catch (Exception e) {
								continue;
							}
						}
					}
				} catch (Exception e) {

				} finally {
					// finally closes the cursor on every path, including a failed query.
					if (cursor != null)
						cursor.close();
				}
				return viewItems;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// A detached fragment ignores the click, because the task below needs the activity, the
		// adapter and the database.
		if (!isFragmentDetached()) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (adapter != null) {
							// The in-memory item is flipped before the SQL is built, so the update
							// writes the new state.
							SelectableItem viewItem = adapter.getItem(position);
							if (viewItem != null) {
								AppPreferences.getInstance(getActivity().getApplicationContext()).setBoolean(Constants.SUBJECT_SELECTED_FLAG, false);
								viewItem.checked = !viewItem.checked;
								// Example: an unchecked item with poiId 42 produces update
								// zsubject set ZIS_SELECTED_BY_USER=1 where zidmtrip=42.
								String sql = "update zsubject set ZIS_SELECTED_BY_USER="
										+ (viewItem.checked ? 1 : 0)
										+ " where zidmtrip=" + viewItem.poiId;
								getLocalDatabase().execSQL(sql);
							}
						}
					} catch (Exception ex) {
						AppUtils.logException(ex, false);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (!isFragmentDetached()) {
						// Restarting the loader runs a fresh query, which replaces the list with
						// the values just written.
						getLoaderManager().restartLoader(getLoaderId(), null, SubjectSelectionFragment.this);
						// The parent fragment takes precedence, so at most one listener is
						// notified.
						if (getParentFragment() instanceof SubjectChangeListener) {
							((SubjectChangeListener) getParentFragment()).onSubjectsChanged();
						} else if (getActivity() instanceof SubjectChangeListener) {
							((SubjectChangeListener) getActivity()).onSubjectsChanged();
						}
					}
				}
			}.execute();
		}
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
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// displayAll flips before the write, so the preference and the update both use
					// the new value; for example, false becomes true and every row is set to 1.
					displayAll = !displayAll;
					AppPreferences.getInstance(getActivity().getApplicationContext()).setBoolean(Constants.SUBJECT_SELECTED_FLAG, displayAll);
					String sql = "update zsubject set ZIS_SELECTED_BY_USER=" + (displayAll ? 1 : 0);
					getLocalDatabase().execSQL(sql);
				} catch (Exception ex) {
					AppUtils.logException(ex, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (!isFragmentDetached()) {
					if (getParentFragment() instanceof SubjectChangeListener) {
						((SubjectChangeListener) getParentFragment()).onSubjectsChanged();
					} else if (getActivity() instanceof SubjectChangeListener) {
						((SubjectChangeListener) getActivity()).onSubjectsChanged();
					}
					// Here the listener is notified before the reload, the reverse of onItemClick;
					// both steps happen only while the fragment is attached.
					getLoaderManager().restartLoader(getLoaderId(), null, SubjectSelectionFragment.this);
				}
			}
		}.execute();
	}

}
