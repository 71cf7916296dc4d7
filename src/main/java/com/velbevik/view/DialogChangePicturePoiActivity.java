/*
 * Reuses the postcard picture-change dialog with its own POI layout, and its final override of
 * isKeepPhotoEnabled turns the keep-photo option off.
 */
package com.velbevik.view;

import android.os.Bundle;

import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;
import com.reor_global.barbados.guide.R;

public class DialogChangePicturePoiActivity extends DialogChangePicturePostCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}	
	
	@Override
	public final boolean isKeepPhotoEnabled() {
		return false;
	}
	
	@Override
	public final int getLayoutId() {
		return R.layout.dialog_change_picture_poi_activity;
	}
}
