/*
 * Symbol picker dialog that loads subject symbols from the DAO in a background loader and reports
 * the id of a chosen ordinary row. newInstance stores the KY_DATA filter in the arguments, and the
 * loader reads it to query the symbols cursor. Clicks are forwarded to an ItemSelectionListener
 * parent fragment, or else to the activity.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.velbevik.model.TripItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;

import java.util.ArrayList;

public class SymbolPickerDialogFragment extends SubjectDialog {
	


	public static SymbolPickerDialogFragment newInstance(String KY_DATA) {
		SymbolPickerDialogFragment fragment = new SymbolPickerDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("facebook-session", true);
		args.putString("KY_DATA", KY_DATA);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// When the activity is gone, the click is ignored and the dialog stays open; otherwise it
		// always closes, even for map symbols or when there is no listener.
		if (!isActivityGone()) {
			// map symbols are not forwarded to the listener
			if (getParentFragment() instanceof ItemSelectionListener) {
				if (adapter.getItem(position) instanceof MapSymbolItem) {
					getParentFragment();
				} else {
					((ItemSelectionListener) getParentFragment()).onItemSelected2((int) id);
				}
			} else if (getActivity() instanceof ItemSelectionListener) {
				if (adapter.getItem(position) instanceof MapSymbolItem) {
					getActivity();
				} else {
					((ItemSelectionListener) getActivity()).onItemSelected2((int) id);
				}
			}

			dismiss();
		}

	}

	@Override
	public Loader<ArrayList<TripItem>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<TripItem>>(getActivity()) {

			@Override
			public final ArrayList<TripItem> loadInBackground() {
				return loadSymbols();
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				// forceLoad on every start means the cursor is queried again each time the loader
				// starts; no cached result is reused.
				forceLoad();
			}

			private ArrayList<TripItem> loadSymbols() {
				ArrayList<TripItem> symbols = new ArrayList<TripItem>();
				Cursor symbolCursor = null;
				try {
					symbolCursor = getDao().getSymbolsCursor(getArguments().getString(
							"KY_DATA"));
					if (symbolCursor != null) {
						while (symbolCursor.moveToNext()) {
							try {
								int poiId = symbolCursor.getInt(symbolCursor
										.getColumnIndex("ZIDMTRIP"));
								// Rows whose ZIDMTRIP is 900000 or more are left out.
								if (poiId < 900000) {
									String backgroundColor = symbolCursor
											.getString(symbolCursor
													.getColumnIndex("ZA_MAINCOLOR"));
									String foregroundColor = symbolCursor
											.getString(symbolCursor
													.getColumnIndex("ZA_ICONCOLOR"));
									String symbolName = symbolCursor
											.getString(symbolCursor
													.getColumnIndex("ZSYMBOL"));
									TripItem catObj = new TripItem();
									// A blank symbol name falls back to Constants.DEFAULT_SYMBOL.
									if (AppUtils.isBlankString(symbolName)) {
										symbolName = Constants.DEFAULT_SYMBOL;
									}
									catObj.name = symbolName;
									catObj.description = symbolCursor
											.getString(symbolCursor
													.getColumnIndex("ZSUBJECT_TRANSLATION"));
									catObj.poiId = poiId;
									// TripItem fields are reused here: sortOrder holds the
									// background color, day holds the icon color, and status holds
									// the position. parseColor turns "#FF0000" into 0xFFFF0000; an
									// unparsable color throws, and the inner catch skips the row.
									catObj.sortOrder = Color
											.parseColor(backgroundColor);
									catObj.day = Color
											.parseColor(foregroundColor);
									catObj.status = symbolCursor
											.getInt(symbolCursor
													.getColumnIndex("ZPOSITION"));
									symbols.add(catObj);
								}
							} catch (Exception e) {
								// skip rows that cannot be read
							}
						}
					}
				} catch (Exception e) {
					// the symbols read so far are returned
				} finally {
					// The cursor is closed on every path, including after a failure partway
					// through reading.
					if (symbolCursor != null) {
						symbolCursor.close();
					}
				}

				return symbols;
			}
		};
	}

}
