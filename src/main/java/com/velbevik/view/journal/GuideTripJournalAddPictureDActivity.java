/*
 * Journal version of the change-picture dialog: it uses its own layout, disables keep-photo, and
 * after the base setup makes a tap on the root content view run the location-check callback.
 */
package com.velbevik.view.journal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;
import com.reor_global.barbados.guide.R;

public class GuideTripJournalAddPictureDActivity extends
		DialogChangePicturePostCardActivity {
	@Override
	public int getLayoutId() {
		return R.layout.guide_trip_journal_add_picture;
	}
	
	@Override
	protected void onSetup(Bundle savedInstanceState) {
	    super.onSetup(savedInstanceState);
	    ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLocationCheckRequired();
			}
		});
	}

	@Override
	public boolean isKeepPhotoEnabled() {
		return false;
	}

}
