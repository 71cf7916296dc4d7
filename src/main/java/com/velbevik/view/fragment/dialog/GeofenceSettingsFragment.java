package com.velbevik.view.fragment.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.LocationService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * This class displays the list of geofence of the actual guide.
 * User can activate/deactivate them, and also on which range It will be triggered.
 */
public class GeofenceSettingsFragment extends BaseDialogFragment implements LoaderCallbacks<ArrayList<GeofenceItem>>{
	
	/** The list view displaying geofences*/
	private StickyListHeadersRecyclerGridView gridView;

    /** The activation button at the bottom of view*/
    View saveButton;

    /** The seek bar to set the geofence radius.*/
    SeekBar radiusSeekBar;

    /**
     * Runs after GeofenceLoader finishes. The adapter is changed only while isActivityGone() is
     * false, because onDestroy sets gridView to null.
     */
    @Override
	public void onLoadFinished(Loader<ArrayList<GeofenceItem>> loader, ArrayList<GeofenceItem> data) {
        if(!isActivityGone()) {
            if (data == null) {
                // A null result clears the list instead of keeping the previous rows.
                gridView.setAdapter(null);
            } else {
                gridView.setAdapter(new GeofenceAdapter(this, data));
            }
        }
	}

    
	/**
	 * Static factory  for the geofence settings dialog fragment.</br>
	 * It includes the list of geofence of the current guide
     * @param fm The parent's fragment manager.
	 * @return The new instance.
	 */
	public static GeofenceSettingsFragment newInstance(FragmentManager fm) {
		
		// Removes forgotten tagged fragment
        removeFragmentByTag(fm, GeofenceSettingsFragment.class.toString());
        
        // Creates the dialog fragment
        GeofenceSettingsFragment dialog = new GeofenceSettingsFragment();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        
        // Set arguments
        Bundle args = new Bundle();
        dialog.setArguments(args);
        
        // Shows the dialog
        dialog.show(fm, GeofenceSettingsFragment.class.toString());
        return dialog;
	}

    
	/**
	 * The save button state is queried before the list loads. Loader id 1 must match the id
	 * destroyed in onDestroy.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Update the save button of the dialog
		updateSaveButton();
		 
		// Load the geofence data
		getLoaderManager().initLoader(1, null, this);
	}

	/**
	 * Updates the enabled state of the save button according to the geofence active state.
	 */
	final void updateSaveButton() {
		
		// Query the database to see if we have active geofence or not
		new GeofenceStateTask(this).execute();
	}
	
	
	/**
	 * The view fields are set to null here, so the async tasks check saveButton and radiusSeekBar
	 * for null before using them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Destroy loaders upon destroyed
        getLoaderManager().destroyLoader(1);
        
        // Unregister view variables
        saveButton = null;
        radiusSeekBar = null;
        gridView = null;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.geofence_notification_settings, parent);
	}


	/**
	 * Only request code 51 is handled here. A first grant result of PERMISSION_GRANTED retries
	 * enableGeofence(). A null, empty or denied result shows the permission settings dialog. Every
	 * other code goes to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 51: {
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					enableGeofence();
				}else{
					((AbstractMtripActivity)getActivity()).showLoadingDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445);
				}
				break;
			}
			default:{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Close button
		view.findViewById(R.id.backBtn).setOnClickListener(new CloseClickListener(this));
				
		// Save button
		saveButton = view.findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(new SaveClickListener(this));
		
		// The ListView
		gridView = (StickyListHeadersRecyclerGridView) view.findViewById(android.R.id.list);
		gridView.setStickyEnabled(true);
		gridView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
		// getDimension returns pixels as a float and the cast truncates, so 16.5 becomes 16.
		int padding = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		gridView.addItemDecoration(new SpacingItemDecoration(this, padding));
		
		view.findViewById(R.id.trackRangeLL).setBackgroundColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.ultraLightGreyBkgColor));
		
		// Set the title
		radiusSeekBar = (SeekBar) view.findViewById(R.id.itemSB);
		final TextView baseRadiusTitle = (TextView) view.findViewById(R.id.itemName);
		
		// The seek bar
        int range = (int) ((AbstractMtripActivity) getActivity()).getSettings().getFloat("GEOFENCE_RADIUS_KEY", 500.0F);
        // The stored radius defaults to 500 when unset. The cast above drops any fraction, so
        // 750.9 becomes 750.
        boolean isMetric = AppPreferences.isMetricDistance(getActivity().getApplicationContext());
        baseRadiusTitle.setText(getString(R.string.Tracking_Radius)+": "+GeoUtils.formatDistance(getActivity().getApplicationContext(), range, isMetric));

        // setMax must come before setProgress. Otherwise a radius above the default maximum of 100
        // would be clamped to 100. Values above 30000 are still clamped to 30000.
        radiusSeekBar.setMax(30000);
        radiusSeekBar.setProgress(range);
        // The listener is attached after the initial progress is set, so that value causes no
        // extra label update.
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekBarListener(this, baseRadiusTitle, isMetric));
	}
	
	/**
	 * Enables the geofence according to the user settings.
	 */
	final void enableGeofence(){
    	
    	// A status of 1140 does nothing and 1149 shows the permission settings dialog. Any other
    	// value goes on to the location provider check.
    	switch (getLocationStatus()) {
			case 1140:
				break;
			case 1149:
				GuideNavigator.getInstance().showDialogWithTag(getActivity().getSupportFragmentManager(),getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445, null);
				break;
			default:{
				//Show dialog to go settings if no location provider
				if(!AppUtils.hasLocationProvider(getActivity().getApplicationContext())){
					// Without a location provider only the GPS dialog is shown. No preference is
					// written and the dialog stays open.
					GuideNavigator.getInstance().showDialogWithTag(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings, null);
				}else{
					
					// Set the button to be active 
					AppPreferences prefs = AppPreferences.getInstance(getActivity().getApplicationContext());
					// Both flags are written before LocationService is started.
					prefs.setBoolean("IS_GEOFENCE_ACTIVED", true);
					prefs.setBoolean("IS_GEOFENCE_AS_ISSUE", false);
					// Start the location service
			    	Intent i = new Intent(getActivity(), LocationService.class);
			    	i.putExtra("mode", 233342343);
					i.putExtra("LOCATION_SERVICE_REQUEST_CODE", 399221);
					// After the service starts, a parent fragment that implements
					// GeofenceSettingsListener is informed in place of the activity, never both.
					getActivity().startService(i);
					
					// Inform the parent activity or fragment of the new geofence
					if(getParentFragment() instanceof GeofenceSettingsListener){
						((GeofenceSettingsListener)getParentFragment()).onGeofenceChanged();
					}else if(getActivity() instanceof GeofenceSettingsListener){
						((GeofenceSettingsListener)getActivity()).onGeofenceChanged();
					}
					
					// Close this dialog
					this.dismiss();
				}
				break;
			}
    	}
	}

	
	/**
	 * id and args are ignored, so every loader id gets a GeofenceLoader.
	 */
	@Override
	public Loader<ArrayList<GeofenceItem>> onCreateLoader(int id, Bundle args) {
		return new GeofenceLoader(this, getActivity());
	}

	/**
	 * Drops the adapter so the list keeps no reference to the released data.
	 */
	@Override
	public void onLoaderReset(Loader<ArrayList<GeofenceItem>> loader) {
        if(!isActivityGone()) {
            gridView.setAdapter(null);
        }
	}
}
