/*
 * Shows the user's trips in a swipe-to-refresh list fed by a cursor loader. onCreateView builds
 * the views and onActivityCreated shows the spinner and starts loader 0. TripLoader queries coming
 * or past trips by the facebook-session argument, and onLoadFinished installs a new
 * TripListAdapter and stops the spinner. Refreshes go to a TripListCallback host, which can call
 * reload to restart the loader; after onDestroy clears the views, loader callbacks return early.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;

public final class TripListFragment extends BaseMtripFragment implements LoaderManager.LoaderCallbacks{
	StickyListHeadersRecyclerGridView listView;
	SwipeRefreshLayout swipeRefresh;
	DateFormat dateFormat;	

	boolean facebookSession;
	private LayoutInflater inflater;
	
	
	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		
		Cursor newCursor = (Cursor) data;
		// Results arriving after onDestroy, or while the fragment is invalid, are dropped because
		// the views are null.
		if (isFragmentInvalid()||swipeRefresh==null ||listView==null) {
			return;
		}
		
		if (newCursor == null) {
			listView.setAdapter((RecyclerView.Adapter) null);
		} else {
			// A fresh adapter is built for each result rather than swapping the cursor into the
			// old one.
			listView.setAdapter(new TripListAdapter(this, newCursor));
		}
		
		// With zero rows, the list's own empty view is hidden when the host, checked parent
		// fragment first, reports isEmptyView as true.
		if (newCursor != null && newCursor.getCount() <= 0) {
			if(getParentFragment() instanceof TripListCallback){
				if(((TripListCallback)getParentFragment()).isEmptyView()){
					listView.hideEmptyView();
				}
			} else if(getActivity() instanceof TripListCallback){
				if(((TripListCallback)getActivity()).isEmptyView()){
					listView.hideEmptyView();
				}
			}
		}
		
		
		swipeRefresh.setRefreshing(false);
	}

	/**
	 * Arguments must be set through this factory, since onAttach reads them without a null check.
	 */
	public static TripListFragment newInstance(boolean fb,boolean execteFetch) {
		TripListFragment fragment = new TripListFragment();
		Bundle args = new Bundle();
		args.putBoolean("facebook-session", fb);
		args.putBoolean("EXECUTE_FETCH_OPERATION", execteFetch);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		Bundle bundle = getArguments();
		facebookSession = bundle.getBoolean("facebook-session");

	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_load_travel_past_fragment, container, false);
		// Long-style dates in the default locale are used for the trip date ranges in the rows.
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		swipeRefresh.setColorSchemeResources(R.color.mainColor,R.color.mainColor_pressed);
		// The pull distance comes from the settings.
		swipeRefresh.setDistanceToTriggerSync(imageLoader.refreshTriggerDistance);
		swipeRefresh.setOnRefreshListener(new RefreshListener(this));
		listView = (StickyListHeadersRecyclerGridView) view.findViewById(android.R.id.list);
		TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
		emptyView.setText(facebookSession?R.string.No_coming_trips:R.string.No_past_trips);
		listView.setEmptyView(emptyView);
		listView.setHasFixedSize(true);

		listView.setLayoutManager(new LinearLayoutManager(getSafeContext()));
		int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		listView.addItemDecoration(new SpacingDecoration(this,margin));
		
		return view;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The spinner shows until onLoadFinished turns it off; initLoader reuses loader 0 if it
		// already exists.
		swipeRefresh.setRefreshing(true);
		getLoaderManager().initLoader(0, null, this);
	}
	
	
	public final LayoutInflater getInflater() {
		// The inflater is fetched lazily from the activity and cached until onDestroy.
		if (inflater == null) {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		listView = null;
		dateFormat = null;
		swipeRefresh = null;
		inflater = null;
		// Loader 0 is destroyed after the views are nulled, so an onLoaderReset it may trigger
		// returns early.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new TripLoader(this,getActivity());
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		if(isFragmentInvalid()||swipeRefresh==null ||listView==null){
			return;
		}
		listView.setAdapter((RecyclerView.Adapter)null);
	}

	public final void reload() {
		// Restarting drops the current load and queries again, ending in onLoadFinished.
		getLoaderManager().restartLoader(0, null, this);
	}
}
