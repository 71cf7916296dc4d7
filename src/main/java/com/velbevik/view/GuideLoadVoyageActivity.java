/*
 * Screen that, once a location check is required, starts FetchVoyageIdTask to choose between
 * loading the main voyage and logging in. On creation it sets its layout and resets the stored
 * LAST_TIM_POPUP flag; location results are ignored.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageLoader;
import com.reor_global.barbados.guide.R;

public class GuideLoadVoyageActivity extends AbstractMtripActivity{

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_load_voyage_activity);
        AppPreferences.getInstance(this).resetBoolean("LAST_TIM_POPUP");
    }
    
	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public final void onLocationCheckRequired() {
		// Each call starts a fresh task; the task itself checks isFinishing before navigating.
		final FetchVoyageIdTask task = new FetchVoyageIdTask(this);
		task.execute();
	}

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
        
    }
    
}
