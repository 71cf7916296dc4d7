/*
 * Main-thread half of a load: it decides whether the bitmap from a BitmapDownloadTask may go into
 * the view it was meant for. It then either shows it, making a pictureCanBeGoneLL parent visible
 * and notifying an ImageLoadCallback, or shows the loader's fallback. The view's tag is the guard
 * against reuse: a view recycled for another picture has a new tag, so a late result is dropped.
 */
package com.velbevik.view.component;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.reor_global.barbados.guide.R;

final class DisplayResultRunnable implements Runnable {
    final BitmapDownloadTask task;
    final Bitmap bitmap;

    DisplayResultRunnable(final BitmapDownloadTask task, final Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    
	@Override
	public final void run() {
        new DebugLog ("mHandler.post.Runnable");
        
        try{
	        // A stopped loader or a cancelled task leaves the view untouched, with no fallback
	        // either.
	        if (task.owner.stopped || task.cancelled) {
	        	return;
	        }
	        
	        final ImageView localImageView = task.viewRef.get();
	        if (localImageView != null) {
	
	            // Shown only if the tag still matches. That is the task url ignoring case, or,
	            // when the url is blank, the fallback name in args[3], where a null fallback
	            // matches any tag. A null tag, or a null or recycled bitmap, also leads to the
	            // fallback.
	            if (bitmap != null && !task.cancelled && localImageView.getTag()!= null && (AppUtils.isBlankString(task.url)?true:task.url.equalsIgnoreCase(localImageView.getTag().toString())) && (!AppUtils.isBlankString(task.url)?true:(task.args[3] == null?true:task.args[3].toString().equalsIgnoreCase(localImageView.getTag().toString()))) && !bitmap.isRecycled()){
	            	try{
	                    final ViewParent parent = localImageView.getParent();
	                    if( parent instanceof ViewGroup){
	                        if(((ViewGroup)parent).getId() == R.id. pictureCanBeGoneLL){
	                            ((ViewGroup)parent).setVisibility(View.VISIBLE);
	                        }                    
	                    }
	            	}catch(final Exception e){
	            		// parent visibility is optional
	            	} 
	                localImageView.setVisibility(View.VISIBLE);    
	            	ImageLoader.showBitmap(localImageView, bitmap,task.fadeIn);
	                if(localImageView instanceof ImageViewWithCallBack){
	                	final ImageLoadCallback cb = ((ImageViewWithCallBack)localImageView).getImageLoadCallback();
	                    if(cb != null)
	                        cb.onImageLoaded();
	                }
	            }else {
	            	if (task.cancelled) {
		            	ImageLoader.log("Cancel in BitmapDownloaderTask.onPostExecute " + task.url);
	            	}
	            	this.task.owner.showFallback(localImageView);
	                // Drops any cache entry for this url, taking the same lock as every other
	                // strongCache access.
	                synchronized (task.owner.strongCache) {
	    				task.owner.strongCache.remove(task.url); // we fail, no need to keep that around
					}
	                }

	            
	        }
        
        }
        catch(final Exception e){
            AppUtils.logException(e,false);
        }
		
	}
}
