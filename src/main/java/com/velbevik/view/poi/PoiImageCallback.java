/*
 * Reports image load results for a poi fragment back to it by resizing the image view and posting
 * handler steps. When a successful load finds the picture in the active pictures folder, the icon
 * is shown, the view gets a third of the screen height, and hide then ready are posted. Otherwise
 * the view still gets a third, show or hide is posted depending on whether poiId is positive, and
 * then placeholder. A failure hides the icon, uses a quarter of the height, and posts either
 * placeholder with the default background or error.
 */
package com.velbevik.view.poi;

import android.view.View;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageLoadCallback;
import com.reor_global.barbados.guide.R;

import java.io.File;

final class PoiImageCallback implements ImageLoadCallback {
	final AbstractPoiFragment fragment;
	PoiImageCallback(final AbstractPoiFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onImageLoaded() {
		if (!fragment.isUnavailable() && fragment.imageView != null && fragment.poi != null) {
			// The lookup strips the last extension, so "beach.jpg" is checked as "beach" in the
			// pictures folder; a name with no dot, or whose only dot comes first, is used whole.
			final String imageUrl = fragment.poi.imageUrl;
			// the picture is stored without its extension
			if (!AppUtils.isBlankString(imageUrl) && new File(StoragePaths.getInstance(fragment.getAppContext())
					.getActivePicturesDir(fragment.getAppContext()) + "/"
					+ (imageUrl != null && imageUrl.lastIndexOf(".") > 0 ? imageUrl.substring(0, imageUrl.lastIndexOf("."))
					: imageUrl)).exists()) {
				/* picture already stored locally */
				if (fragment.iconView != null) {
					fragment.iconView.setVisibility(View.VISIBLE);
				}
				fragment.imageView.getLayoutParams().height = fragment.preferences.screenHeight / 3;
				fragment.postHidePhoto();
				fragment.postPhotoReady();
			} else {
				// generic placeholder
				fragment.imageView.getLayoutParams().height = fragment.preferences.screenHeight / 3;
				if (fragment.poi.poiId > 0) {
					fragment.postShowPhoto();
				} else {
					fragment.postHidePhoto();
				}
				fragment.postPlaceholder();
			}
		}
	}
	@Override
	public final boolean onImageFailed() {
		if (!fragment.isUnavailable() && fragment.imageView != null && fragment.poi != null) {
			if (fragment.iconView != null) {
				// hide
				fragment.iconView.setVisibility(View.GONE);
			}
			// generic placeholder
			fragment.imageView.getLayoutParams().height = fragment.preferences.screenHeight / 4;
			if (fragment.poi.poiId > 0) {
				fragment.postShowPhoto();
			} else {
				fragment.postHidePhoto();
			}
			if (AppUtils.isBlankString(fragment.poi.imageUrl)) {
				// no picture: show the default background
				fragment.imageView.setImageBitmap(null);
				fragment.imageView.setBackgroundResource(R.drawable.default_destination_bkg);
				fragment.postPlaceholder();
			} else {
				fragment.postPhotoError();
			}
		}
		// Returns true in every case, even when the fragment is unavailable.
		return true;
	}
}
