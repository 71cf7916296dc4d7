/*
 * Application subclass that enables multidex before anything else loads, starts Crashlytics
 * through Fabric when the process is created, and hands out one analytics Tracker that is built on
 * first request. Fabric setup errors are logged and swallowed so the app keeps starting.
 */
package com.velbevik;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import io.fabric.sdk.android.Fabric;

public class MtripApplication extends MultiDexApplication {

	private Tracker analyticsTracker;
	
    @Override
    public void onCreate() {
        super.onCreate();
        
        @SuppressWarnings("unused")
		String app = getString(R.string.p_app), key = getString(R.string.p_sec);
        try {
            // A failure here is logged without rethrowing, so crash reporting may be missing while
            // the rest of onCreate still completes.
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) { AppUtils.logException(e, false); }
        
	}
    
    @Override
	protected void attachBaseContext(Context base) {
    	super.attachBaseContext(base);
    	// Must run in attachBaseContext, before any class from a secondary dex file is loaded.
    	MultiDex.install(this);
	}
    
   	/**
   	 * Synchronized so that two threads asking at the same time still create only one Tracker;
   	 * later calls return the cached instance.
   	 */
   	public final synchronized Tracker getTracker() {
      if (analyticsTracker == null) {
          GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
          // Dry run off means hits are really sent; queued hits are flushed before the tracker is
          // built from the analytics XML resource.
          analytics.setDryRun(false);
          analytics.dispatchLocalHits();
          analyticsTracker = analytics.newTracker(R.xml.analytics);
      }
      return analyticsTracker;
  }

}
