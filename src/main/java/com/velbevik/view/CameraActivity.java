/*
 * Takes a photo and returns it to the caller as a file URI. The on-screen button and the hardware
 * camera key both trigger a capture, but only when ensureFeatureEnabled allows it. The JPEG
 * callback writes the bytes to a timestamped file, adds GPS EXIF tags, sets RESULT_OK and then
 * finishes the activity.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velbevik.ar.views.CameraSurfaceView;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CameraActivity extends AbstractMtripActivity {
	CameraSurfaceView cameraView;
	Camera.ShutterCallback shutterCallback;
	Camera.PictureCallback rawCallback;
	Camera.PictureCallback jpegCallback;

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		// This activity registers no local receiver.
		return false;
	}

	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, final Location data) {
	}
	
	@Override
	public final void onLocationCheckRequired() {
		// A failed location check closes the activity.
		finish();
	}
	
	@Override
	protected final void onSetup(final Bundle savedInstanceState) {
		// If any part of setup fails, the user sees the "camera in use" message instead.
		try {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.camera_activity);
		
		cameraView = (CameraSurfaceView)findViewById(R.id.cameraSV);
		
		final View btn = findViewById(R.id.takePictureBtn);
				
		// The shutter and raw callbacks do nothing; only the JPEG callback saves data.
		shutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};
		
		rawCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		};
	
		jpegCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, final Camera camera) {
				try {
					// The name is the data directory plus "/camera_" and the current millisecond
					// count, for example "camera_123456789.jpg".
					final String imageName = String.format(StoragePaths.getInstance(getApplicationContext()).getCurrentDataDir(
							getApplicationContext())
							+ "/camera_%d.jpg", System.currentTimeMillis());
					final FileOutputStream out = new FileOutputStream(imageName);
					try {
						out.write(data);
						out.flush();
					} finally {
						// The stream is closed even if writing fails, before EXIF reopens the file
						// by its name.
						out.close();
					}
					
					final ExifInterface exif = new ExifInterface(imageName);
					AppUtils.writeGpsExif(exif);
					exif.saveAttributes();
					
					Intent i = new Intent();
					i.setData(Uri.fromFile(new File(imageName)));
					setResult(Activity.RESULT_OK, i);			
				} catch (FileNotFoundException e) {
					AppUtils.notifyError();
				} catch (OutOfMemoryError e) {
					final Intent i = new Intent();
					setResult(Activity.RESULT_CANCELED, i);
					finish();
				} catch (Exception e) {					
					AppUtils.notifyError();
				} finally {
					// The activity finishes after every attempt, whether it succeeded or failed.
					finish();		
				}
			}
		};
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {				
				if(ensureFeatureEnabled())
					cameraView.takePicture(shutterCallback, rawCallback, jpegCallback);
			}
		});
		} catch(Exception e) {
			showErrorMessage(R.string.camera_is_being_used_by_another_application);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			if(ensureFeatureEnabled())
				cameraView.takePicture(shutterCallback, rawCallback, jpegCallback);
			// The camera key is consumed even when no picture is taken.
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
    protected void onResume() {
    	if(cameraView!=null) cameraView.requestFocus();
		super.onResume();
	}
}
