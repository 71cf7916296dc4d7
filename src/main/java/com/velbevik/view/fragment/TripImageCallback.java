/*
 * Image-load callback for trip list rows: success needs no action, while a failure makes the
 * circle image visible and shows the bundled default destination picture.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageLoadCallback;
import com.reor_global.barbados.guide.R;

final class TripImageCallback implements ImageLoadCallback {
	final TripItemHolder holder;
	final TripListAdapter adapter;
	
	TripImageCallback(TripItemHolder holder,TripListAdapter adapter){
		this.holder= holder;
		this.adapter = adapter;
	}
	
	@Override
	public final void onImageLoaded() {
	}

	@Override
	public final boolean onImageFailed() {
		// show the default destination picture instead
		holder.image.setVisibility(View.VISIBLE);
		// The bitmap is decoded from the fragment's resources, reached through the holder's
		// adapter.
		holder.image.setImageBitmap(AppUtils.loadDrawableBitmap(holder.adapter.fragment.getResources(), R.drawable.default_destination_bkg));
		return false;
	}

}
