package com.velbevik.view.component;

/**
 * Told by ImageLoader how the picture of an ImageViewWithCallBack turned out.
 */
public interface ImageLoadCallback {

	void onImageLoaded();

	/**
	 * @return true to let ImageLoader show its fallback (hide the view or paint the empty colour),
	 *         false when the callback has shown something of its own
	 */
	boolean onImageFailed();
}
