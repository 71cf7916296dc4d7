/*
 * Provides the POI search page. Every edit to the search box, a clear tap or a dialog action goes
 * through scheduleSearch. That call debounces for 700 ms and then restarts loader 0 with the query
 * in a Bundle. The loader builds a cursor from LocationCursorFactory in the background, and
 * onLoadFinished swaps it into PoiSearchAdapter and updates the footers. A tapped result is handed
 * to the host activity, which must implement SearchResultListener.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.LocationCursorFactory;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.fragment.dialog.BookingListDialog;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.LocationActionListener;
import com.velbevik.view.fragment.dialog.SubjectSelectListener;
import com.reor_global.barbados.guide.R;

public final class PoiSearchFragment
extends BaseFragment
implements LoaderManager.LoaderCallbacks<Cursor>, Refreshable, CategoryListener,
SubjectSelectListener, LocationActionListener{

	@NonNull
	public static String getQueryArgKey() {
		// This key is used both in the arguments bundle from newInstance and in each loader
		// bundle, so both carry the query under one name.
		return "facebook-session";
	}

	/**
	 * mapMode decides whether the POI footer, with its add button, is attached to the list.
	 */
	public static PoiSearchFragment newInstance(String key, boolean mapMode) {
		PoiSearchFragment f = new PoiSearchFragment();
		Bundle args = new Bundle();
		args.putString("facebook-session", key);
		args.putBoolean("KY_MAP_MODE", mapMode);
		f.setArguments(args);
		return f;
	}

	View clearButton;
	View progressView;
	EditText searchEdit;
	boolean isTablet;
	Location location;
	@Nullable
	PoiSearchAdapter adapter;

	String query;

	// hack for footer
	private View poiFooter;
	private View streetFooter;
	private boolean mapMode;

	private ListView listView;
	private LayoutInflater inflater;

	/**
	 * The first loader run replaces this with the main trip's day number.
	 */
	int searchType = -3;

	/**
	 * The loader's background thread sets this once and never resets it, so the day number is read
	 * only on the first load of this fragment.
	 */
	boolean initialLoadDone = false;

	/**
	 * The runnable reads query when it runs, not when it is posted, so it searches the latest
	 * text.
	 */
	Runnable searchRunnable = new Runnable() {

		public final void run() {
			if (isActivityGone()) {
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putString(getQueryArgKey(), query);

			getLoaderManager().restartLoader(
					0,
					bundle,
					PoiSearchFragment.this
					);
		}
	};

	private Handler handler = new Handler();

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_poi_fragment_new, containerView, false);

		Context context = getActivity().getApplicationContext();
		isTablet = AppPreferences.isMetricDistance(context);

		Bundle args = getArguments();
		if (args != null) {
			query = args.getString("facebook-session");
		}

		progressView = rootView.findViewById(R.id.waitingPB);

		searchEdit = (EditText) rootView.findViewById(R.id.searchEditText);

		// clean search keywords if needed
		clearButton = rootView.findViewById(R.id.cleanITV);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Clearing the text also fires the TextWatcher, which schedules a search as well;
				// removeCallbacks collapses both into one loader restart.
				searchEdit.setText("");
				progressView.setVisibility(View.INVISIBLE);

				// cancel previous query & do a new search
				scheduleSearch("");
			}
		});
		clearButton.setVisibility(View.GONE);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public final void afterTextChanged(Editable editable) {
				if (progressView != null) {
					progressView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public final void beforeTextChanged(CharSequence chars, int start, int count, int after) {
				if (progressView != null) {
					progressView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public final void onTextChanged(CharSequence chars, int start, int before, int count) {
				if (isActivityGone()) { // stops any search if activity is gone!
					return;
				}

				boolean isEmpty = AppUtils.isEmptyText(chars);
				if (clearButton != null) {
					clearButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
				}

				// Typing "bar" quickly calls scheduleSearch three times; each call removes the
				// pending runnable, so only one search, for "bar", runs 700 ms after the last key.
				String queryText = chars.toString();
				query = queryText;

				// cancel previous query & do a new search
				scheduleSearch(query);
			}

		});

		// prevent empty search
		if (!AppUtils.isBlankString(query)) {
			// Setting the text fires the TextWatcher, which schedules the first search for the
			// query passed in the arguments.
			searchEdit.setText(query);
		}

		listView = (ListView) rootView.findViewById(R.id.poinOfInterestLV);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object tag = view.getTag();

				// Views without a PoiRowHolder tag are ignored.
				if (tag != null && tag instanceof PoiRowHolder) {
					PoiRowHolder holder = (PoiRowHolder) tag;

					// This cast requires the host activity to implement SearchResultListener.
					SearchResultListener listener = (SearchResultListener) getActivity();
					listener.onPoiSelected(holder.poiId, position, holder.tripId, query);
				}
			}
		});

		// hack for footer
		poiFooter = getInflater().inflate(R.layout.more_search_poi_list_activity_footer_view, listView, false);
		streetFooter = getInflater().inflate(R.layout.more_search_street_list_activity_footer_view, listView, false);

		if (args != null) {
			mapMode = args.getBoolean("KY_MAP_MODE");
		}
		if (mapMode) {
			// Footers are added before setAdapter is called, as older ListView versions require.
			listView.addFooterView(poiFooter);
		}
		listView.addFooterView(streetFooter);
		// The content of both footers starts hidden; updateFooterVisibility later shows the POI
		// footer only in map mode when there are no results.
		streetFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(View.GONE); // hack for footer
		poiFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(View.GONE);

		poiFooter.findViewById(R.id.searchAddPoiBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				BookingListDialog.showBookingList(getChildFragmentManager());
			}
		});

		adapter = new PoiSearchAdapter(this);
		listView.setAdapter(adapter);

		// The keyboard opens only when this page is currently visible to the user.
		if (getUserVisibleHint()) {
			DialogUtils.showKeyboard(searchEdit);
		}

		return rootView;
	}

	@Override
	public final void onItemSelected(int type) {
		CategoryDialog.show2(getChildFragmentManager(), type);
	}

	@Override
	public final void onCategorySelected(int type, int id) {
		GuideNavigator.getInstance()
		.showSelectionDialog(-1, type, id,
				-1,
				getChildFragmentManager()
				);
	}

	public final void scheduleSearch(String queryText) {
		if (isActivityGone()) {
			return;
		}

		query = queryText;
		// Both are null after onDestroy, and then no search is scheduled; otherwise the pending
		// run is removed before a new one is posted 700 ms ahead.
		if (handler != null && searchRunnable != null) {
			handler.removeCallbacks(searchRunnable);
			handler.postDelayed(searchRunnable, 700L);
		}
	}

	@NonNull
	public final LayoutInflater getInflater() {
		// Created lazily, so the fragment must be attached to an activity on the first call.
		if (inflater == null) {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// The loader is destroyed before the fields it uses are cleared.
		getLoaderManager().destroyLoader(0);

		inflater = null;
		adapter = null; // free allocated memory for this adapter
		query = null;
		listView = null;
		location = null;
		handler = null;
		streetFooter = null;
		poiFooter = null;
		searchRunnable = null;
	}

	@Override
	public final void refresh() {
		if (isActivityGone()) {
			return;
		}

		DialogUtils.showKeyboard(searchEdit);
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, final Bundle bundle) {
		return new AsyncCursorLoader(getActivity()) {

			@Override
			public final Object loadInBackground() {
				return loadCursor();
			}

			@Nullable
			@Override
			public final Cursor loadCursor() {
				if (!PoiSearchFragment.this.initialLoadDone) {
					PoiSearchFragment.this.searchType = getDatabase().getMainTrip().dayNumber;
					PoiSearchFragment.this.initialLoadDone = true;
				}

				String poiQuery = bundle.getString(getQueryArgKey());
				// Blank text, or text equal to the search hint string, yields a null cursor and so
				// an empty list.
				if (AppUtils.isBlankString(poiQuery)
						|| poiQuery.equalsIgnoreCase(getString(R.string.Search_Poi_or_street_by_name))) {
					return null;
				}

				LocationCursorFactory fact = new LocationCursorFactory(location);

				final Cursor cursor = fact
						.queryCursor(
								null,
								-1,
								null,
								null,
								null,
								getDatabase(),
								0,
								poiQuery,
								1,
								null,
								-1,
								null
								);

				// The cursor passes through ensureCursorLoaded on the background thread before it
				// is delivered.
				return AppUtils.ensureCursorLoaded(cursor);
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
			}

		};
	}

	private void updateFooterVisibility() {
		if (progressView != null) {
			progressView.setVisibility(View.INVISIBLE);
		}

		if (mapMode) {
			// hack for footer
			poiFooter.findViewById(R.id.hackFooterToHideLL)
			.setVisibility(adapter == null || adapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
			streetFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(View.GONE);
		}
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		listView.setAdapter(adapter);

		updateFooterVisibility();
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null empties the list on reset, and the footers are then recomputed for the
		// empty state.
		adapter.swapCursor(null);

		updateFooterVisibility();
	}

	@Override
	public final void onPrimaryAction() {
		// Both dialog actions rerun the current query through the same 700 ms debounce.
		scheduleSearch(query);
	}

	@Override
	public final void onSecondaryAction() {
		scheduleSearch(query);
	}

}
