/*
 * Shows a transit map image, stored in the current user's graphics directory, in a zoomable view.
 * onSetup builds the file path from the "file_name_key" intent extra. It first reads only the
 * image bounds to choose a power-of-two sample size, then decodes a reduced RGB_565 bitmap into
 * the ImageViewTouch. A missing file or an OutOfMemoryError closes the screen instead of showing
 * it.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;

import java.io.File;

public class GuideMoreSubwayActivity extends AbstractMtripActivity {
	/**
	 * Assigned 80 in the constructor; nothing in this class reads it.
	 */
	private final int defaultSize;
	private ImageViewTouch imageView;

	public GuideMoreSubwayActivity() {
		defaultSize = 80;
	}

	@Override
	public final void onLocationResult(final int reason,
			final int channelIndex, final Location location) {

	}

	@Override
	protected final void onSetup(final Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_more_subway_activity);

		trackScreenIfEnabled("Others/Map", true);
		final TextView titleDescription = (TextView) findViewById(R.id.titleDescription);
		// The title reads Bus_Map only when the app name equals "Trondheim" (case ignored); every
		// other app name gets Metro_Map.
		if (getString(R.string.app_name).equalsIgnoreCase("Trondheim")) {
			titleDescription.setText(R.string.Bus_Map);
		} else {
			titleDescription.setText(R.string.Metro_Map);
		}
		try {
			final Context appContext = this.getApplicationContext();
			final String filename = this.getIntent().getStringExtra(
					"file_name_key");
			final String path = StoragePaths.getInstance(appContext)
					.getUserGraphicsDir(SessionUtils.getInstance(appContext).getCurrentKey())
					+ "/" + filename;
			final File file = new File(path);
			// Without the image there is nothing to show, so the activity finishes rather than
			// leaving an empty view.
			if (!file.exists()) {
				this.finish();
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
				// outWidth and outHeight, which the scale computation below needs.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// The target edge is half the screen width, but never below 240 pixels.
				final int reqSize = Math.max(240,
						AppPreferences.getInstance(appContext).screenWidth / 2);
				int scale = 1;
				if (options.outHeight > reqSize || options.outWidth > reqSize) {
					// The exponent is ceil(log2(longest edge / reqSize)), and the scale is 2
					// raised to it. Example: reqSize 540 and a 2000x1500 image give
					// log(0.27)/log(0.5) ≈ 1.89, which rounds up to 2, so the scale is 4 and the
					// decode is about 500x375.
					scale = (int) Math.ceil(Math.log((double) reqSize
							/ Math.max(options.outHeight, options.outWidth))
							/ Math.log(0.5));
					scale = (int) Math.pow(2, scale);
				}
				// Decode bitmap with inSampleSize set
				options = new BitmapFactory.Options();
				// On SDK_INT equal to KITKAT the sample size is capped at 2; every other version
				// uses the computed scale.
				options.inSampleSize = Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ? Math
						.min(scale, 2) : scale;
				// Now the 16k buffer
				options.inTempStorage = new byte[16 * 1024];
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inJustDecodeBounds = false;
				options.inDither = true;
				// RGB_565 stores 2 bytes per pixel instead of 4, which halves the bitmap's memory.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				final Bitmap bmp = BitmapFactory.decodeFile(path, options);
				// A null decode leaves the view without an image, and the screen stays open.
				if (bmp != null) {
					imageView = (ImageViewTouch) findViewById(R.id.image);
					imageView.setDisplayType(DisplayType.FIT_TO_SCREEN);
					imageView.setImageBitmap(bmp);
				}
			}
		} catch (final OutOfMemoryError e) {
			this.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the reference to the view so the field does not hold it once the activity is
		// destroyed.
		imageView = null;
	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public final void onLocationCheckRequired() {
		this.finish();
	}
}
