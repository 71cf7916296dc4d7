package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that carries the callback ImageLoader tells when its picture is shown or fails.
 */
public class ImageViewWithCallBack extends ImageView {

	private ImageLoadCallback imageLoadCallback;

	public ImageViewWithCallBack(Context context) {
		super(context);
	}

	public ImageViewWithCallBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageLoadCallback getImageLoadCallback() {
		return imageLoadCallback;
	}

	public void setImageLoadCallback(ImageLoadCallback callback) {
		this.imageLoadCallback = callback;
	}
}
