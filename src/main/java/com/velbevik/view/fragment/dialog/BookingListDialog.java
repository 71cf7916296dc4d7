/*
 * Shows a dialog listing trip subjects from the local database as TripItem rows. showBookingList
 * removes any earlier instance by tag and then shows a new one. The loader it supplies queries
 * subjects in the background each time loading starts. It skips rows with reserved ids or excluded
 * types and turns their colour strings into packed colour ints.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.velbevik.model.TripItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;

import java.util.ArrayList;

public class BookingListDialog extends SubjectDialog {

	public static BookingListDialog showBookingList(FragmentManager fm) {
		// Removing by the same tag that show uses keeps at most one of these dialogs in the
		// fragment manager when the helper is called more than once.
		LoadingDialog.removeFragmentByTag(fm, BookingListDialog.class.toString());
		BookingListDialog dialog = new BookingListDialog();
		Bundle args = new Bundle();
		args.putBoolean("facebook-session", true);
		dialog.setArguments(args);
		dialog.show(fm, BookingListDialog.class.toString());
		return dialog;
	}

	@Override
	public Loader<ArrayList<TripItem>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<TripItem>>(getActivity()) {
			@Override
			public ArrayList<TripItem> loadInBackground() {
				return queryTripItems();
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				// AsyncTaskLoader does not load on start by itself, so forceLoad runs
				// loadInBackground on every start and re-queries even if a result was delivered
				// before.
				forceLoad();
			}

			private ArrayList<TripItem> queryTripItems() {
				ArrayList<TripItem> viewItems = new ArrayList<TripItem>();
				Cursor cursor = null;
				try {
					// An exception from the query ends the scan in the outer catch, but the list
					// built so far is still returned.
					cursor = getLocalDatabase().querySubjects(2);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							try {
								int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
								String type = cursor.getString(cursor.getColumnIndex("ZTYPE"));
								// A row is skipped when its id is 900000 or more, or when its type
								// matches one of these names ignoring case; a null type fails
								// every equalsIgnoreCase, so then only the id test can drop it.
								if (id >= 900000
										|| ("coupon".equalsIgnoreCase(type)
										|| "tour".equalsIgnoreCase(type)
										|| "activity".equalsIgnoreCase(type)
										|| "event".equalsIgnoreCase(type)
										|| "practical_info".equalsIgnoreCase(type)
										|| "advertising".equalsIgnoreCase(type)
								)) {
									continue;
								}
								String colorMainString = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
								String colorString = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
								String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
								String translation = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
								TripItem viewItem = new TripItem();
								if (AppUtils.isBlankString(symbol))
									symbol = Constants.DEFAULT_SYMBOL;
								viewItem.name = symbol;
								viewItem.description = translation;
								viewItem.poiId = id;
								// Color.parseColor throws on a null or unparsable string, for
								// example an empty one, while "#FF0000" gives 0xFFFF0000; a throw
								// goes to the inner catch, which logs it and drops only that row.
								viewItem.sortOrder = Color.parseColor(colorMainString);
								viewItem.day = Color.parseColor(colorString);
								viewItems.add(viewItem);
							} catch (Exception e) {
								AppUtils.logException(e, false);
								continue;
							}
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				} finally {
					// Closing in finally releases the cursor whether the loop finished, a row
					// failed or the query threw.
					if (cursor != null)
						cursor.close();
				}
				return viewItems;
			}
		};
	}
}
