/*
 * Ties the device camera's lifetime to this surface. surfaceCreated opens the camera and sets its
 * preview display to the holder, surfaceChanged starts the preview, and surfaceDestroyed or
 * release stops it and frees it. The field holds at most one open camera, and open() reuses it.
 * takePicture called before the surface exists opens the camera without a preview display.
 */
package com.velbevik.ar.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview: the camera is opened with the surface, shows its picture on it, and takes
 * the pictures asked for.
 */
public final class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;

	public CameraSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	private Camera open() {
		if (camera == null) {
			camera = Camera.open();
		}
		return camera;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			open().setPreviewDisplay(holder);
		} catch (Exception e) {
			// Releasing here frees the camera after the failure, and surfaceChanged then skips
			// starting a preview.
			Log.e("CameraSurfaceView", "Could not open the camera or set its preview display", e);
			release();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			camera.startPreview();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	public final void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		open().takePicture(shutter, raw, jpeg);
	}

	public final void release() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Clearing the field lets the next open() open the camera again.
			camera = null;
		}
	}
}
