/*
 * Loads city items in the background through loader 0, which starts in onActivityCreated and is
 * destroyed in onDestroy, and shows them through a CityAdapter; a null result or a loader reset
 * empties the list. Picking a row opens an app store page for two fixed row ids. Any other row
 * runs an AsyncTask that stores the chosen city in the DAO, resets map preferences and the
 * session, and writes the new area's centre and zoom under each map screen's keys. On success it
 * notifies a TitleListener, passes the description to the target fragment and dismisses.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.map.AbstractMapViewActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.TripActivity;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;

/**
 * Dialog that shows the list of cities/areas; picking one makes it the main city.
 */
public final class CityListFragment extends LocationDialogFragment implements LoaderManager.LoaderCallbacks<ArrayList<CityItem>>, AdapterView.OnItemClickListener {
	/**
	 * Null until onViewCreated, so the loader callbacks check it before touching the list.
	 */
	protected ListView listView;
	protected int mainColor;
	@Override
	public final void onLoadFinished(Loader<ArrayList<CityItem>> loader, final ArrayList<CityItem> data) {
    	// The result may arrive after the view or activity is gone, and then nothing is set.
    	if( listView != null && !isActivityGone()){
        	if(data == null){	
	     		listView.setAdapter(null);
				adapter = null;
	    	}else{
		    	adapter = new CityAdapter(this, data, getActivity().getApplicationContext());
		     	listView.setAdapter(adapter);
	    	}
    	}
	}
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.city_area_filter_list, container);
	}
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mainColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.mainGreenColor);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
	   super.onActivityCreated(savedInstanceState);
	   // initLoader returns an existing loader 0 with its last result if one exists; otherwise it
	   // calls onCreateLoader.
	   getLoaderManager().initLoader(0, null, this);
	}
	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {}
	
	@Override
	public final boolean isLocationEnabled() {
		return false;
	}
	@Override
	public final void onDestroy() {
	   super.onDestroy();
	   getLoaderManager().destroyLoader(0);
	}
	private ArrayAdapter<CityItem> adapter;	
	@Override
	public final void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
		try{
			// Row ids come from CityItem.order via CityAdapter.getItemId, so a row whose order
			// equals one of these string resource ids opens a store page instead of being applied.
			if(id == R.string.tripoli){
				GuideNavigator.openAppStore("com.lybianspider.guide.tripoli", (AbstractMtripActivity) getActivity());
				dismiss();
				return;
			}else if(id == R.string.benghazi){
				GuideNavigator.openAppStore("com.lybianspider.guide.benghazi", (AbstractMtripActivity) getActivity());
				dismiss();
				return;
			}
			final CityItem item = adapter.getItem(position);
			if(item == null){
				dismiss();
			}else{
	    		// applyCity runs off the main thread; onPostExecute runs on it and touches the
	    		// views and listeners.
	    		new AsyncTask<Void,Void,Boolean>(){
					@Override
					protected Boolean doInBackground(Void... params) {
						return applyCity();
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// When applyCity returns false the dialog stays open, since only this
						// branch dismisses.
						if(result && !isActivityGone()){
							try {
								if(getParentFragment() instanceof TitleListener){
									((TitleListener)getParentFragment()).onTitleChanged(); 
								}else if(getActivity() instanceof TitleListener){
									((TitleListener)getActivity()).onTitleChanged(); 
								}
								final Intent intent = new Intent();
								intent.putExtra("title_key", item.description);
								// Without a target fragment this call throws; the catch below logs
								// it and still dismisses.
								getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
								dismiss();
							} catch (Exception e) {
								AppUtils.logException(e, false);
								dismiss();
							}
						}
					}
					private Boolean applyCity(){
						try {
							final MapArea areaInfo;
							// For a non-positive id, the current bounding box is read first and
							// its disabled flag and markerType are stored as the main city before
							// resetMainCity. For a real city, the city is stored first and the box
							// is read afterwards.
							if(item.cityId <= 0){
								areaInfo = getDao().getBoundingBox(false, false, false, false);
								getDao().setMainCity(areaInfo.disabled, areaInfo.markerType);
								getDao().resetMainCity();
							}else{
								getDao().setMainCity(item.downloaded, item.cityId);
								areaInfo = getDao().getBoundingBox(false, false, false, false);
							}
							AppPreferences.setMapMode(2, -1,getActivity().getApplicationContext());
							AppPreferences.resetZoom(getActivity().getApplicationContext());
							AppPreferences.setLatitude(-1.0, 2,getActivity().getApplicationContext());
							AppPreferences.setLongitude(-1.0, 2,getActivity().getApplicationContext());
							
							// The session key is read after the reset, so the keys built below use
							// the key the reset leaves.
							SessionUtils.resetSession(getActivity().getApplicationContext());
							final String sessionKey = SessionUtils.getSessionKey();
							final AppPreferences appPrefs = AppPreferences.getInstance(getActivity().getApplicationContext());
							// LocateOnMapActivity appears twice; the second pass repeats the same
							// removals and writes, so the result is unchanged.
							for(final Class<?> cls : new Class<?>[]{
									MapViewActivity.class, 
									MapViewRoutingActivity.class,
									LocateOnMapActivity.class,
									TripMapActivity.class,
									GuideBrowserListActivityNew.class,
									TripActivity.class,
									LocateOnMapActivity.class
								}){
								// Old position keys are removed for each screen first, so when the
								// area or its centre is missing, no screen keeps a saved position
								// from the previous city.
								appPrefs.removeKeys(new String[]{
										AbstractMapViewActivity.latitudeKey(sessionKey, cls),
										AbstractMapViewActivity.longitudeKey(sessionKey, cls),
										AbstractMapViewActivity.zoomLevelKey(sessionKey, cls)});
								if(areaInfo != null){
									final a_2 pt = areaInfo.getCenter();
									if(pt != null){
										appPrefs.setFloat(AbstractMapViewActivity.latitudeKey(sessionKey, cls), (float)pt.getLatitude());
										appPrefs.setFloat(AbstractMapViewActivity.longitudeKey(sessionKey, cls), (float)pt.getLongitude());
										appPrefs.setInt(AbstractMapViewActivity.zoomLevelKey(sessionKey, cls), areaInfo.order);
									}
								}
							}
							return true;
						} catch (Exception e) {
							AppUtils.logException(e, false);
							return false;
						}
					}
		    	}.execute();
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			dismiss();
		}
	}
	@Override
	public final Loader<ArrayList<CityItem>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<CityItem>>(getActivity()){
			@Override
			public final ArrayList<CityItem> loadInBackground() {
				return loadCities();
			}
			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				// Loads on every start; no result is cached here, so each start reads the DAO
				// again.
				forceLoad();
			}
			private ArrayList<CityItem> loadCities() {
				ArrayList<CityItem> cityItems = null;
				try {
					// Editable comes from the parent fragment when it is a TitleListener, else
					// from the activity when it is one, else stays false.
					boolean editable = false;
					if(getParentFragment() instanceof TitleListener){
						final TitleListener listener = ((TitleListener)getParentFragment());
						editable = listener.isEditable();
						listener.isEnabled();
					}else if(getActivity() instanceof TitleListener){ 
						final TitleListener listener = ((TitleListener)getActivity());
						editable = listener.isEditable();
						listener.isEnabled();
					}
					final AttractionDao dao = getDao();
					if(dao.ready){
						cityItems = dao.loadCityAreaTiles(null, editable);
					}else{
						cityItems = dao.loadCityTiles(null, editable);
					}
				} catch (Exception e) {
					// On failure null is returned, which onLoadFinished turns into a list with no
					// adapter.
					AppUtils.logException(e, false);
				}
				return cityItems;
			}
		};
	}
	@Override
	public final void onLoaderReset(Loader<ArrayList<CityItem>> loader) {
		if( listView != null && !isActivityGone()){
			// Drops the adapter so the list holds no data from the reset loader.
			listView.setAdapter(null);
			adapter = null;
    	}
	}
}
