/*
 * Hosts one guide browser list fragment in a container and forwards user actions to it. On setup
 * the layout is inflated and the fragment the subclass builds in createFragment is added, but only
 * if the container is still empty. The fragment is kept as browserFragment when it implements
 * PoiSelectionListener. Subclasses check that field in onLocationCheckRequired so the fragment can
 * handle a back step before the activity navigates. Returning from wireless settings reloads the
 * session and syncs the trip.
 */
package com.velbevik.view.browse;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.reor_global.barbados.guide.R;

/**
 * Abstract guide browser list wrapper
 * 
 */
public abstract class AbstractGuideBrowserListActivityNew extends AbstractMtripActivity {
	
	/** browser fragment */
	protected PoiSelectionListener browserFragment;

    /* (non-Javadoc)
     * @see com.velbevik.view.AbstractMtripActivity#createUiComponent()
     */
    @Override
    protected final ImageLoader createUiComponent() {
    	// The image loader for this screen is built with the white colour from resources.
    	return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }
    
    @Override
    public boolean onSearchRequested() {
        // The search request goes to the fragment when one is attached; returning false stops the
        // activity from opening the system search dialog itself.
        if (browserFragment != null) {
            browserFragment.onSearchRequested();
        }
        return false;
    }
	
    /**
     * Called only when the container holds no fragment, so a fragment that the fragment manager
     * restores after recreation is reused rather than rebuilt.
     */
    protected abstract Fragment createFragment();
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference after destruction so later callbacks find null and skip forwarding.
		browserFragment = null;
	}

	/* (non-Javadoc)
	 * @see com.velbevik.view.AbstractMtripActivity#onSetup(android.os.Bundle)
	 */
	@Override
	protected final void onSetup(final Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_browser_list_activity_new);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment manager restores fragments after a configuration change, and adding a new
        // one without this lookup would stack a second fragment in the container.
        Fragment f = fm.findFragmentById(R.id.fragment_browser_container);
        if (f == null) {
            FragmentTransaction ft = fm.beginTransaction();
            f = createFragment();
            ft.add(R.id.fragment_browser_container, f);
            ft.commit();
        }
        
        // A fragment that does not implement PoiSelectionListener leaves browserFragment null, so
        // search and back forwarding are skipped.
        if (f instanceof PoiSelectionListener) {
            browserFragment = (PoiSelectionListener) f;
        }
    }
	
    /**
     * Location results are ignored, and final stops subclasses from reacting to them.
     */
    @Override
    public final void onLocationResult(int gpsState, int syncState, Location location) {
        // DO NOTHING
    }
    
	@Override
	public final void onWirelessSettingsReturn() {
		super.onWirelessSettingsReturn();
		// The session is reloaded first so that the guide id, login and token passed to syncTrip
		// are current.
		SessionUtils.load(getApplicationContext());
		
		MtripDataHandlerHelper.syncTrip(this, SessionUtils.getGuideId(), SessionUtils.getUserLogin(getApplicationContext()), SessionUtils.getUserToken(getApplicationContext()));
	}

}
