/*
 * Runs a street search as the user types. Each text change cancels and reposts searchRunnable with
 * a 750 ms delay, so only the last pause in typing restarts loader 0 with the current query. The
 * loader queries the database on a background thread, and onLoadFinished swaps the resulting
 * cursor into the adapter. Tapping a row passes a search result holding the street id to the
 * activity, which must implement SearchResultListener. onDestroy destroys the loader and nulls the
 * views, handler and runnable.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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

import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

public class StreetSearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
	private LayoutInflater layoutInflater;

	/**
	 * Key Argument
	 */
	private static final String ARG_SECTION = "msg";

	String query;
	private StreetSearchAdapter adapter;
	private ListView resultsList;
	View clearView;
	View waitingView;
	EditText searchEditText;
	/**
	 * Created when the fragment is constructed, so it posts to the thread that built the fragment.
	 */
	Handler handler = new Handler();
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// onDestroy nulls waitingView, so a search still pending after destroy returns without
			// touching the loader.
			if (!isInactive() && waitingView != null) {
				Bundle bundle = new Bundle();
				bundle.putString(StreetSearchFragment.getArgumentKey(), query);
				// Restarting rather than initializing discards any older query, so the newest text
				// always wins.
				getLoaderManager().restartLoader(0, bundle, StreetSearchFragment.this);
				waitingView.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * The initial query travels in the arguments under ARG_SECTION and is read back in
	 * onCreateView.
	 */
	public static StreetSearchFragment newInstance(String queryText) {
		StreetSearchFragment instance = new StreetSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SECTION, queryText);
		instance.setArguments(bundle);

		return instance;
	}

	/**
	 * Shared with the loader bundle, so the runnable and onCreateLoader use the same key.
	 */
	public static String getArgumentKey() {
		return ARG_SECTION;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_street_fragment, container, false);
		waitingView = rootView.findViewById(R.id.waitingPB);
		query = getArguments().getString(ARG_SECTION);
		searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
		resultsList = (ListView) rootView.findViewById(R.id.poinOfInterestLV);
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Object tag = view.getTag();
				if ( tag != null ) {
					// The cast and the activity cast below assume the adapter's row tag and an
					// activity that implements SearchResultListener; otherwise a
					// ClassCastException is thrown.
					StreetRowHolder clsViewHolder = (StreetRowHolder) tag;
					SKSearchResult streetOnClick = new SKSearchResult();
					streetOnClick.setId(clsViewHolder.streetId);
					((SearchResultListener) getActivity()).onSuggestionSelected(streetOnClick, query);
					AppUtils.hideKeyboardFromFocus(getActivity());
				}
			}

		});
		adapter = new StreetSearchAdapter(this);
		clearView = rootView.findViewById(R.id.cleanITV);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				// Clearing the text also runs onTextChanged with an empty string, which cancels
				// any pending search and hides the clear button.
				waitingView.setVisibility(View.INVISIBLE);
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (waitingView != null) {
					// The spinner appears on every edit and is hidden again only when the runnable
					// runs or the text becomes empty.
					waitingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!isInactive()) {
					if (s != null
							&& !s.toString().equalsIgnoreCase(
									getString(R.string.Search_Poi_or_street_by_name)) && s.length() > 0) {
						if (clearView != null) {
							clearView.setVisibility(View.VISIBLE);
						}
						query = s.toString();
						if ( handler != null && searchRunnable != null ) {
							// Removing before posting debounces the search. Typing "main" quickly
							// reschedules it four times, and one search runs 750 ms after the last
							// key.
							handler.removeCallbacks(searchRunnable);
							handler.postDelayed(searchRunnable, 750L);
						}
					} else {
						if ( handler != null && searchRunnable != null ) {
							handler.removeCallbacks(searchRunnable);
						}
						if (waitingView != null) {
							waitingView.setVisibility(View.INVISIBLE);
						}
						if (clearView != null) {
							clearView.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (!AppUtils.isBlankString(query)) {
			// setText fires the text watcher, so a non-blank initial query is scheduled exactly
			// like typed text.
			searchEditText.setText(query);
		}

		// Focus and the keyboard are requested only when the fragment is the visible page.
		if (getUserVisibleHint()) {
			searchEditText.requestFocus();
			searchEditText.requestFocusFromTouch();
			DialogUtils.showKeyboard(searchEditText);
		}

		return rootView;
	}

	public final LayoutInflater getInflater() {
		if (layoutInflater == null) {
			// Fetched lazily from the activity and cached until onDestroy.
			layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return layoutInflater;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle bundle) {
		return new AsyncCursorLoader(getActivity()) {
			@Override
			public Cursor loadCursor() {
				// The query is read from the bundle of the restart that created this loader, so
				// each restart searches its own text.
				return AppUtils.ensureCursorLoaded(getDatabase().searchStreets(bundle.getString(getArgumentKey())));
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
			}

			@Override
			public Object loadInBackground() {
				return loadCursor();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// The adapter is set only once results exist, and it is set again on every later load.
		adapter.swapCursor(cursor);
		resultsList.setAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// The adapter drops its cursor here, before the loader releases it.
		adapter.swapCursor(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader is destroyed so no result is delivered to views that are about to be nulled.
		getLoaderManager().destroyLoader(0);
		layoutInflater = null;
		adapter = null;
		query = null;
		resultsList = null;
		clearView = null;
		waitingView = null;
		handler= null;
		searchRunnable = null;
		searchEditText = null;
	}
}
