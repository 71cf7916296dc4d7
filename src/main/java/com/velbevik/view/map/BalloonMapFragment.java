/*
 * Sets up a map fragment that shows callout balloons for map markers. onCreate configures the map
 * engine before the superclass runs, taking the mode from the fragment arguments or from the
 * session default. onCreateView inflates the subclass layout, hides the balloon container and
 * wires it, then looks up the surface view once map settings load. It then either attaches the
 * listeners or reports the map unavailable, but only when shouldLoadMap returns false.
 * attachMapView caches the callout view and registers this fragment for surface and map update
 * events. onDestroy drops the held views, annotations and items.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.Poi;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MapInitializer;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.versioning.SKMapUpdateListener;
import com.skobbler.ngx.versioning.SKVersioningManager;

/**
 * Base fragment class.
 * @param <T> class of the map view.
 */

public abstract class BalloonMapFragment<T extends SKMapSurfaceViewIMap> extends AbstractMapFragment<T> implements SKMapSurfaceListener, SKMapUpdateListener {
	

    /** Callout view for markers. */
    protected SKCalloutView calloutView;
    /** Container for callout view. */
    protected View balloonLayout;
    /** Overlay view. */
    protected View overlayView;

    /** Temporary annotation. */
    protected SKAnnotation tempAnnotation = null;
    /** Callout annotation. */
    protected SKAnnotation calloutAnnotation = null;

    /** Selected annotation in the map fragment. */
    protected SKAnnotation annotation;

    /** Current item. */
    protected Poi currentItem;
    /** Selected item in the map fragment. */
    protected Poi selectedItem;
    private boolean enabled = true;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments, when present, may carry the mode flag under KY_IS_O_M. If that key is absent,
        // the session default mode is used, so both branches fall back to the same default.
        if (getArguments() != null){
            MapInitializer.initialize(getSafeContext(), getArguments().getBoolean("KY_IS_O_M", SessionUtils.isDefaultMapMode(getContext())));
        }
        else{
            Context context = getSafeContext();
            MapInitializer.initialize(context, SessionUtils.isDefaultMapMode(context));
        }
        // The map engine is configured before super.onCreate, so any superclass setup runs after
        // the mode is chosen.
        super.onCreate(savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy(){
        // The superclass is torn down first, then every reference is dropped so the destroyed
        // fragment holds no views or data objects.
        super.onDestroy();
        calloutView = null;
        balloonLayout = null;
        overlayView = null;

        tempAnnotation = null;
        calloutAnnotation = null;

        annotation = null;
        currentItem = null;
        selectedItem = null;
    }

    /**
     * Initialise the map view.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutId(), container, false);
        new DebugLog("onCreateCustom " + this.getClass().toString());
        prepareViews();
        // This looks up the balloon container in the freshly inflated layout, so it must come
        // after inflation.
        hideZoomButtons(layout);
        if (loadMapSettings()) {
            try {
                // The cast is unchecked. A failing lookup is logged and the assignment is skipped,
                // which the null check below handles.
                map=(T) layout.findViewById(R.id.glSurface);
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
            if (map!=null){
                // Listeners are attached only when shouldLoadMap returns false. When it returns
                // true, this method does neither.
                if (!shouldLoadMap()) {
                    attachMapView();
                }
            }
            else{
                if (!shouldLoadMap()) {
                    onMapUnavailable();
                }
            }
        }
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     * Set up the balloon layout.
     */
    @Override
    protected final void hideZoomButtons(final View view){
        // The balloon starts hidden. A click on it cancels the subclass's load task through
        // cancelLoadTask.
        balloonLayout   = view.findViewById(R.id.balloon_main_layout);
        if (balloonLayout != null){
            balloonLayout.setVisibility(View.GONE);
        }
        if (balloonLayout != null){
            balloonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelLoadTask();
                }

            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void attachMapView(){
        // This registers the fragment for surface events, caches the map's callout view for later
        // balloons, and sets the fragment as listener on the shared versioning manager.
        map.setMapSurfaceListener(this);
        calloutView = map.getCalloutView();
        SKVersioningManager.getInstance().setMapUpdateListener(this);
    }

    /**
     * Subclasses stop their own loading here. It is called when the balloon container is clicked.
     */
    protected abstract void cancelLoadTask();

}
