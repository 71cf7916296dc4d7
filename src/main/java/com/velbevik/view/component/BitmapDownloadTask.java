/*
 * Background half of a picture load: it asks the owning ImageLoader to fetch the bitmap, then
 * posts a DisplayResultRunnable to the main-thread handler, where the view is touched. The view is
 * held weakly, so a queued task does not keep it alive.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class BitmapDownloadTask implements Runnable {
    final ImageLoader owner;
    final WeakReference<ImageView> viewRef;
    private final Context context;
    private final boolean useThumbnail;
    private final boolean localOnly;
    
    Object[] args;
    String url;
	boolean cancelled;
	final boolean fadeIn;

	public BitmapDownloadTask(ImageLoader owner, boolean fadeIn, String whatDoYouWantInThere, ImageView imageView, Context context, boolean useThumbnail, Object... args) {
        this.owner = owner;
        this.viewRef = new WeakReference<ImageView>(imageView);
        this.context = context;
        this.useThumbnail = useThumbnail;
        this.args = args;
        
        this.url = whatDoYouWantInThere;
		// Always false, so fetchBitmap looks for the thb_-prefixed, extension-stripped name when a
		// thumbnail is wanted.
		localOnly = false;
		this.fadeIn = fadeIn;
        
    }
    
    public final void cancel() { 
    	cancelled = true;
    }


	@Override
	public final void run() {
    	if(cancelled)ImageLoader.log("Cancel in 2 BitmapDownloaderTask.onPostExecute " + url);
		
		if (!this.owner.stopped &&!cancelled) {
	    	ImageLoader.log("TRYING DL " + url);
			final Bitmap bitmap = owner.fetchBitmap(url,useThumbnail,localOnly, context,args);
	    	ImageLoader.log("TRYING Done " + url);
			

			// Posted even for a null bitmap, so the main thread shows the fallback.
			ImageLoader.postHandler.post(new DisplayResultRunnable(this, bitmap));
		}
	}

}
