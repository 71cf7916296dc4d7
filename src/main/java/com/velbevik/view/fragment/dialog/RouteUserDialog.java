/*
 * A dialog for choosing where a route to a destination POI starts: the device's current location,
 * a previous place, the current POI offered as accommodation, or a point picked on the map. The
 * argument bundle supplies end_location_id, previous_location_id, show_previous_btn, show_acco_btn
 * and MODE_KEY. Each start option runs a background AsyncTask that checks whether both ends lie
 * inside the map area from getMapBounds, which is cached after the first call. If they do, the
 * dialog dismisses itself and hands the route to GuideNavigator. If not, it shows a ConfirmDialog
 * whose action id matches a branch of onPageAction, which builds a maps URL and opens it in the
 * browser.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.DetailOrigin;
import com.velbevik.enums.MapMode;
import com.velbevik.enums.RouteType;
import com.velbevik.location.LocationProvider;
import com.velbevik.dao.services.LocationService;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.Dismissable;
import com.velbevik.view.component.IconTextView;
import com.velbevik.view.component.OnClickWhenDisableButton;
import com.velbevik.view.fragment.MediumGreenGpsWaitingFragment;
import com.velbevik.view.fragment.RouteListener;
import com.velbevik.view.fragment.RouteModeFragment;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

/**
 * Location results come in through onLocationResult and update the location field. Clicks come in
 * through onClick and route-mode choices through onRouteModeSelected, and all of them read their
 * ids from the fragment arguments.
 */
public class RouteUserDialog extends LocationDialogFragment implements View.OnClickListener, RouteListener, PageActionListener{

	/**
	 * Filled lazily by getMapBounds and then reused by every route check; cleared in onDestroy.
	 */
	protected MapArea mapBounds;
	/**
	 * Last fix given to onLocationResult; it stays null until the first fix arrives, and the
	 * current-location button is enabled only while it is non-null.
	 */
	protected Location location;
	OnClickWhenDisableButton currentLocationButton;
	protected View previousPoiButton;
	boolean updatePending = false;
	/**
	 * Set by navigateFromLocation before its background check and cleared once that check yields a
	 * non-null result; while it is set, further current-location clicks and navigation calls
	 * return at once.
	 */
	boolean requestInProgress = false;

	public static RouteUserDialog showDialog(FragmentManager manager, Bundle args) {
		// Any fragment already registered under the class-name tag is removed before the new
		// instance is shown under that same tag.
		LoadingDialog.removeFragmentByTag(manager, RouteUserDialog.class.getName());
		RouteUserDialog frag = new RouteUserDialog();
		frag.setArguments(args);
		frag.show(manager, RouteUserDialog.class.getName());
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_route_user_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// Child fragments are looked up by tag first, so a view that is recreated while they are
		// still attached does not add a second copy.
		if ( fm.findFragmentByTag("route_mode_container") == null  ) {
			RouteModeFragment rmf = new RouteModeFragment();
			fm.beginTransaction().add(R.id.routeModeContainer, rmf, "route_mode_container").commit();
		}
		if ( fm.findFragmentByTag("gps_container") == null  ) {
			MediumGreenGpsWaitingFragment gps = new MediumGreenGpsWaitingFragment();
			fm.beginTransaction().add(R.id.gpsContainer, gps, "gps_container").commit();
		}

		currentLocationButton = (OnClickWhenDisableButton) view.findViewById(R.id.currentLocationBtn);
		startLocationService(3992, false);
		final Bundle args = getArguments();
		final AppPreferences pref = AppPreferences.getInstance(getActivity().getApplicationContext());

		final int previousId = args.getInt("previous_location_id", -1);
		final boolean displayPrevious = args.getBoolean("show_previous_btn", false);
		// The row can be shown but disabled; for example, show_previous_btn true with no
		// previous_location_id gives -1, so the button is off.
		boolean previousBtnEnabled = displayPrevious && previousId > 0;
		if(!pref.showTransportInfo){
			view.findViewById(R.id.transPortInfoRow).setVisibility(View.GONE);
		}
		currentLocationButton.setOnClickListener(this);
		// With no provider or no fix yet the button starts disabled; onLocationResult enables it
		// later once a location arrives.
		if(!AppUtils.hasLocationProvider(getActivity().getApplicationContext()) || location == null){
			currentLocationButton.setEnabled(false);
		}else{
			currentLocationButton.setEnabled(true);
		}

		// canDismiss first disables the button, then branches on the permission request's result
		// code. It returns true in every branch except one: a stored location that fails the
		// activity's checkLocation, which re-enables the button and returns false.
		currentLocationButton.setDismissable(new Dismissable() {

			@Override
			public boolean canDismiss() {
				currentLocationButton.setEnabled(false);
				boolean ret = false;
				switch (((AbstractMtripActivity)getActivity()).requestLocationPermission( true, 51 )) {
				case 1140:
					ret = true;
					break;
				case 1149:
					// location permission is off: offer to open the settings
					GuideNavigator.getInstance().showDialogWithTag(getActivity().getSupportFragmentManager(), 
							getString(R.string.Cancel), getString(R.string.Settings), 
							getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
							1445, null);
					ret = true;
					break;
				default:
					if(location == null){
						// Passes the button's id as the action id, which is the id
						// onLocationResult treats as a request to navigate right away.
						LocationService.requestLocation((AbstractMtripActivity)getActivity(), true, R.id.currentLocationBtn);
						ret = true;
					}else{
						if(((AbstractMtripActivity)getActivity()).checkLocation(location)){
							ret = true;
						}else{
							currentLocationButton.setEnabled(true);
							ret = false;
						}
					}			
				}
				return ret;
			}
		});
		view.findViewById(R.id.locateOnMapTR).setOnClickListener(this);

		previousPoiButton = view.findViewById(R.id.previousPoiBtn);
		previousPoiButton.setEnabled(previousBtnEnabled);
		// The previous-place row and its separator are shown or hidden together.
		view.findViewById(R.id.previousTR).setVisibility(displayPrevious ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.tableRow5Sep).setVisibility(displayPrevious ? View.VISIBLE : View.GONE);
		previousPoiButton.setOnClickListener(this);

		view.findViewById(R.id.yourAccoBtn).setOnClickListener(this);
		// Hidden at first; the background task in onActivityCreated shows it only if the
		// accommodation route is allowed.
		view.findViewById(R.id.yourAccommodationTR).setVisibility(View.GONE);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The database lookups run off the main thread. onPostExecute applies them only while the
		// activity and view still exist: result[0] is the accommodation flag and result[1] the
		// previous place's name.
		@SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>(){

			@Override
			protected Object[] doInBackground(Void... params) {
				return collectState();
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if(!isActivityGone() && result != null && result.length == 2){
					View view = getView();
					if(view != null){
						// Parses the flag from its string form back into a Boolean for both the
						// button state and the row visibility.
						Boolean enabled = Boolean.valueOf(result[0].toString());
						view.findViewById(R.id.yourAccoBtn).setEnabled(enabled);
						view.findViewById(R.id.yourAccommodationTR).setVisibility(enabled ? View.VISIBLE : View.GONE);
						IconTextView itv = (IconTextView)view.findViewById(R.id.previousITV);
						itv.setText(result[1].toString());
						itv.setTypeface(FontLoader.mtripSubjectsFont(getActivity().getApplicationContext()));
					}
				}
			}

			// returns {accommodation button enabled, previous route text}
			private Object[] collectState() {
				String route = "";
				try {
					final Bundle args = getArguments();
					final int previousId = args.getInt("previous_location_id", -1);
					if ( args.getBoolean("show_previous_btn", false) && previousId > 0 ) {
						// The text is the name of the previous place's POI, and it stays empty
						// when the previous button is not offered.
						route = getDao().getPoi(previousId).name;
					} else {
						route = "";
					}
					// Both the showAccommodation preference and the show_acco_btn argument must
					// allow it. Even then the flag is false when the current POI has no
					// coordinates or is the destination: a current dbId of 12 with end_location_id
					// 12 gives false.
					if ( !isActivityGone() && AppPreferences.getInstance(getActivity().getApplicationContext()).showAccommodation
							&& args.getBoolean("show_acco_btn", false) ) {
						Poi current = getDao().getCurrentPoi();
						int endId = args.getInt("end_location_id", -1);
						// the current place must not be the destination itself
						return new Object[] {current != null && current.hasCoordinates() && current.dbId != endId, route};
					}
				}
				catch(Exception ex){
					// If the previous POI lookup throws, route is still empty and the fallback
					// below returns false with an empty name.
					AppUtils.logException(ex, false);
				}
				return new Object[] {false, route};
			}
		};
		task.execute();
	}

	@Override
	public final void onLocationResult(final int requestCode, final int actionId, final Location location){
		// A fix equal to the stored one returns early, so repeated identical fixes neither
		// recolour the button nor navigate again.
		if ( isActivityGone()  || GeoUtils.isSameLocation(this.location, location)) return;
		this.location = location;
		markUpdatePending();
		currentLocationButton.setEnabled(this.location != null);
		// For fixes not requested by the button, checkArrival runs in the background and sets the
		// text colour: dark grey when true, light grey when false. A null result, from an
		// exception, leaves the colour as it is.
		if(actionId != R.id.currentLocationBtn){
			@SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>(){

				@Override
				protected Object doInBackground(Object... params) {
					return checkMapArea();
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					if(result != null && !isActivityGone()){
						currentLocationButton.setTextColor((Boolean)result ? AppUtils.getColor(getActivity().getApplicationContext(),  R.color.darkGreyColor): AppUtils.getColor(getActivity().getApplicationContext(),  R.color.lightGreyColor));
					}
				}

				private Boolean checkMapArea() {
					Boolean ret = null;
					try{
						ret = ((AbstractMtripActivity)getActivity()).checkArrival(RouteUserDialog.this.location, getDao(), false);
					}catch (Exception ex) {AppUtils.logException(ex, false);}
					return ret;

				}
			};
			task.execute();
		}
		// A fix requested by the current-location button goes straight on to the route check.
		if(actionId == R.id.currentLocationBtn){
			navigateFromLocation(this.location);
		}
	}

	@Override
	public final boolean isLocationEnabled(){
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the view and location references so the pending AsyncTasks, which check
		// isActivityGone, no longer hold them.
		mapBounds = null; currentLocationButton = null;
		location = null; previousPoiButton = null;
	}

	private synchronized void markUpdatePending(){
		updatePending  =  true;
	}

	/**
	 * Synchronized because both background tasks and the main thread call it. It keeps the first
	 * area computed. With routeByCoordinates on, POI_DETAIL mode and an end id above 0, an end POI
	 * outside the default area switches the result to that POI's own area. If anything throws,
	 * such as a missing MODE_KEY making valueOf fail, it logs the error and returns the cached
	 * value, which may be null.
	 */
	public final synchronized MapArea getMapBounds(){
		try{
			if ( mapBounds == null ) { 
				DetailOrigin mode = DetailOrigin.valueOf(getArguments().getString("MODE_KEY"));
				int endId = getArguments().getInt("end_location_id", -1);
				AppPreferences pref = AppPreferences.getInstance(getActivity().getApplicationContext());
				mapBounds = getDao().getMapArea(true, true);
				if( pref.routeByCoordinates  
						&&  mode == DetailOrigin.POI_DETAIL && endId > 0  ){
					Poi endPoi = getDao().getPoi(endId);
					if( !mapBounds.containsCoords(endPoi.getLatitude(), endPoi.getLongitude()) ){
						mapBounds = getDao().getPoiMapArea(endPoi, false);
					}
				}
			}
		}catch (Exception ex) {AppUtils.logException(ex, false);}
		return mapBounds;
	}

	@Override
	public final void onPageSelected(int position, String slug) {		
	}

	@Override
	public final void onPageAction(final int actionId, final String text) {
		// These three ids are the ones given to ConfirmDialog in this class: the out-of-bounds
		// string id comes from the current-location and locate-on-map paths, 1001 from the
		// previous-place path and 100 from the accommodation path. Each id picks its own start
		// point for the URL.
		if (actionId == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries || actionId == 1001
		|| actionId == 100) {
				// Returns without doing anything when the activity reports no Internet connection.
				if(!((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
					return;
			// Opens the route in the browser.
			@SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>(){
				@Override
				protected Object doInBackground(Object[] params) {
					return buildRouteUrl();
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					// The dialog is dismissed and the browser opened only when buildRouteUrl
					// produced a non-blank URL; a missing POI or location yields null.
					if(!isActivityGone() && !AppUtils.isBlankString((String)result)){
						RouteUserDialog.this.dismiss();
						GuideNavigator.getInstance().openExternalUrlInBrowser((String)result, (AbstractMtripActivity)getActivity());
					}
				}

				private String buildRouteUrl() {
					try{
						if (actionId == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) {
							// The start point comes from LocationProvider's last fix rather than
							// the dialog's own location field.
							Location l = LocationProvider.getInstance().getLastLocation();
							if(l == null){
								return null;
							}

							Poi end = getDao().getPoi(getArguments().getInt("end_location_id", -1));
							if(end == null) return null;

							return String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", 
									String.valueOf(l.getLatitude()).replace(',', '.'), 
									String.valueOf(l.getLongitude()).replace(',', '.'), 
									String.valueOf(end.getLatitude()).replace(',', '.'), 
									String.valueOf(end.getLongitude()).replace(',', '.'));
						}
						else if(actionId == 1001){
							Poi previous = getDao().getPoi(getArguments().getInt("previous_location_id", -1));
							Poi end = getDao().getPoi(getArguments().getInt("end_location_id", -1));

							if(end == null || previous == null) return null;

							return String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", 
									String.valueOf(previous.getLatitude()).replace(',', '.'), 
									String.valueOf(previous.getLongitude()).replace(',', '.'), 
									String.valueOf(end.getLatitude()).replace(',', '.'), 
									String.valueOf(end.getLongitude()).replace(',', '.'));
						}
						else if(actionId == 100){
							Poi end = getDao().getPoi(getArguments().getInt("end_location_id", -1));							
							Poi current = getDao().getCurrentPoi();

							if(end == null || current == null) return null;

							return String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", 
									String.valueOf(current.getLatitude()).replace(',', '.'), 
									String.valueOf(current.getLongitude()).replace(',', '.'), 
									String.valueOf(end.getLatitude()).replace(',', '.'), 
									String.valueOf(end.getLongitude()).replace(',', '.'));
						}
					}catch(Exception ex){
						AppUtils.logException(ex, false);
					}
					return null;
				}};
				task.execute();
		}
	}

	@Override
	public final void onPageClosed(int position) {}

	@Override
	public final void onRouteModeSelected(int resId) {
		// Only mode 4 does anything, and only when the uber_api_key resource is non-blank. The end
		// POI's coordinates, narrowed to float, and its name, or an empty string when the name is
		// empty, are passed into the builder chain.
		switch (resId) {
		case 4:
			String uberKey = getString(R.string.uber_api_key);
			if ( !AppUtils.isBlankString(uberKey) ){
				int endId = getArguments().getInt("end_location_id", -1);
				Poi end = getDao().getPoi(endId);
				com.d.a.a.a.d builder = new com.d.a.a.a.e().a().a((float)end.getLatitude(), (float)end.getLongitude(), AppUtils2.defaultIfEmpty(end.name, ""), "").b();
				new com.d.a.a.a.b().a(uberKey).a(builder).a().a(getContext());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()){
			case R.id.currentLocationBtn:
				// Ignored while a route check started by navigateFromLocation is still running.
				if ( requestInProgress ) break;
				((AbstractMtripActivity)getActivity()).getSettings().setBoolean(LocationService.serviceToken, true);
				// With no fix it requests one and lets onLocationResult navigate; with a fix it
				// stores GPS_MODE 2 and checks the route now.
				if(location == null){
					LocationService.requestLocation((AbstractMtripActivity)getActivity(), true, R.id.currentLocationBtn);
				} else {
					AppPreferences.getInstance(getActivity().getApplicationContext()).setInt("GPS_MODE", 2);
					navigateFromLocation(location);
				}
				break;
			case R.id.locateOnMapTR:
				DetailOrigin mode = DetailOrigin.valueOf(getArguments().getString("MODE_KEY"));
				// POI_DETAIL opens the map without any bounds check. TRIP opens it only when the
				// end lies inside the bounds, and otherwise offers the external maps route through
				// onPageAction's out-of-bounds branch.
				switch (mode) {
					case POI_DETAIL: {
						dismiss();
						int endId = getArguments().getInt("end_location_id", -1);
						Poi end = getDao().getPoi(endId);
						MapArea mapBounds = getMapBounds();
						// The map row is passed as rowIndex + 1, so rowIndex 0 becomes 1; with no
						// bounds, -1 is passed for both the row and the area id.
						GuideNavigator.getInstance().openLocateOnMap(getActivity(), end.getLatitude(), end.getLongitude(), mapBounds != null ? mapBounds.rowIndex + 1 : -1, endId, mapBounds != null ? mapBounds.id : -1, MapMode.FOR_ROUTAGE_POI_DETAIL);
						break;
					}
					case TRIP: {
						int endId = getArguments().getInt("end_location_id", -1);
						Poi end = getDao().getPoi(endId);
						MapArea mapBounds = getMapBounds();
						if (mapBounds.containsCoords(end.getLatitude(), end.getLongitude())) {
							dismiss();
							GuideNavigator.getInstance().openLocateOnMap(getActivity(), end.getLatitude(), end.getLongitude(), mapBounds != null ? mapBounds.rowIndex + 1 : -1, endId, mapBounds != null ? mapBounds.id : -1, MapMode.FOR_ROUTAGE_TRIP);
						} else {
							ConfirmDialog.showTitledDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) , getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries);
						}
						break;
					}
				}
				break;
			case R.id.previousPoiBtn:
				// Checks in the background whether the route from the previous place can be shown.
				final int endId = getArguments().getInt("end_location_id", -1);
				final int previousId = getArguments().getInt("previous_location_id", -1);
				// Without a valid previous place no check runs and the button stays as it is.
				if (previousId <= 0) break;
				@SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
					@Override
					protected Boolean doInBackground(Void... params) {
						return checkRouteAvailable();
					}
					@Override
					protected void onPreExecute() {
						// Disabling the button during the check stops a second tap from starting a
						// parallel task; onPostExecute enables it again.
						if ( previousPoiButton != null )previousPoiButton.setEnabled(false);
						((AbstractMtripActivity)getActivity()).sendHandlerMessage(95);
					}
					@Override
					protected void onPostExecute(Boolean ret) {
						if(isActivityGone()){
							return;
						}
						if ( previousPoiButton != null ) 
							previousPoiButton.setEnabled(true);
						((AbstractMtripActivity)getActivity()).sendProgressMessage(95);
						// A null result, from a missing POI or an exception, only re-enables the
						// button and leaves the dialog open.
						if(ret != null){
							if (ret) {
								RouteUserDialog.this.dismiss();
								GuideNavigator.getInstance().saveMapPreferences(endId, previousId, RouteType.ROUTAGE, getActivity());
							} else {
								ConfirmDialog.showTitledDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) , getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), 1001);
							}
						}
					}
					private Boolean checkRouteAvailable() {
						Boolean ret = null;
						try{
							Poi previous = getDao().getPoi(previousId);
							Poi end = getDao().getPoi(endId);
							if(previous != null && end != null){
								// With routeByCoordinates on, the route is available only when
								// both POIs resolve to equal map areas. Otherwise both points must
								// lie inside getMapBounds, which also fills the mapBounds field
								// that the second test reads.
								if(AppPreferences.getInstance(getActivity().getApplicationContext()).routeByCoordinates){
									MapArea mapEnd = getDao().getPoiMapArea(end, false);										
									MapArea mapPrevious = getDao().getPoiMapArea(previous, false);
									ret = mapPrevious.equals(mapEnd);
								}else{
									ret = getMapBounds().containsPoint(new a_2(previous.getLatitude(), previous.getLongitude())) 
											&& mapBounds.containsPoint(new a_2(end.getLatitude(), end.getLongitude()));
								}
							}
						}catch (Exception ex) {AppUtils.logException(ex, false);}
						return ret;
					}};
					task.execute();
					break;
				case R.id.yourAccoBtn:
					// Unlike the previous-place case, these lookups and the bounds test run on the
					// main thread; a failure is caught by the outer handler.
					final Poi current = getDao().getCurrentPoi();
					final int accommodationEndId = getArguments().getInt("end_location_id", -1);
					final Poi accomodationPoi = getDao().getPoi(accommodationEndId);
					// Both the current POI and the destination must be inside the bounds;
					// otherwise the confirm dialog carries action id 100, which builds a URL from
					// the current POI.
					if(getMapBounds().containsPoint(new a_2(current.getLatitude(), current.getLongitude())) 
							&& mapBounds.containsPoint(new a_2(accomodationPoi.getLatitude(), accomodationPoi.getLongitude()))){
						RouteUserDialog.this.dismiss();
						GuideNavigator.getInstance().saveMapPreferences(accommodationEndId, current.dbId, RouteType.ROUTAGE, getActivity());
					}else{
						ConfirmDialog.showTitledDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) , 
								getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), 100);
					}
					break;
				default:
					break;
			}
		}catch(Exception ex) {AppUtils.logException(ex, false);}
	}

	/**
	 * Used both for clicks and for button-requested fixes. If checkLocation or a failed
	 * checkArrival stops the route, GPS_MODE is stored as 121120 and no task starts. Otherwise
	 * requestInProgress blocks re-entry until the background check answers.
	 */
	private void navigateFromLocation(final Location locationToCheck){
		if ( requestInProgress ) return;
		final int endId = getArguments().getInt("end_location_id", -1);
		if(((AbstractMtripActivity)getActivity()).checkLocation(locationToCheck)){
			AppPreferences.getInstance(getActivity().getApplicationContext()).setInt("GPS_MODE", 121120);
			return;
		}
		if(!((AbstractMtripActivity)getActivity()).checkArrival(locationToCheck, getDao(), true)){
			AppPreferences.getInstance(getActivity().getApplicationContext()).setInt("GPS_MODE", 121120);
		}else{
			requestInProgress = true;

			@SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Object[] params) {
					return checkRoute();
				}

				@Override
				protected void onPostExecute(Boolean ret) {
					super.onPostExecute(ret);
					if(isActivityGone()){
						return;
					}
					if(ret != null){
						requestInProgress = false;
						if (ret) {
							RouteUserDialog.this.dismiss();
							// On success the route starts from the checked location itself, not
							// from a POI.
							GuideNavigator.getInstance().saveMapLocation(endId, new a_2(locationToCheck), RouteType.ROUTAGE, getActivity(), true);
						} else {
							// If the end lies outside the bounds, the confirm dialog leads to
							// onPageAction, which routes from LocationProvider's last fix in the
							// browser.
							ConfirmDialog.showTitledDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) , getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries);
						}
					}
				}

				private Boolean checkRoute() {
					// Starts as false rather than null, so an exception still clears
					// requestInProgress and shows the confirm dialog instead of leaving the flag
					// stuck.
					Boolean ret = false;
					try{
						MapArea mapBounds = getMapBounds();
						Poi end = getDao().getPoi(endId);
						ret = mapBounds.containsPoint(end);
					}catch (Exception ex) {
						AppUtils.logException(ex, false);
					}
					return ret;
				}
			};
			task.execute();
		}
	}
}
