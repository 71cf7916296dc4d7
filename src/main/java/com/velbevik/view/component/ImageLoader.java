/*
 * Loads picture files into ImageViews. A request first checks an in-memory cache; otherwise it
 * tags the view, parks a TaskDrawable in it and queues a BitmapDownloadTask. That task decodes the
 * file from disk, downloading it first in one mode, and a DisplayResultRunnable then shows the
 * result on the main thread only if the view still wants that picture. Cached bitmaps live in a
 * one-entry LRU map whose evicted entries fall into a soft-reference map, and both are wiped five
 * seconds after the latest request that reaches the cache lookup. The stopped flag, set by
 * shutdown, is checked at each stage so that late work does nothing.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.imagefade.ImageFadeAnimator;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads pictures from local storage, downloading them when needed, into ImageViews with an in-memory cache.
 */
public final class ImageLoader {
    // Shared handler on the main thread
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Main-thread handler on which download tasks post their results, so that view changes happen
     * on the UI thread.
     */
    static Handler postHandler = new Handler(Looper.getMainLooper());
    private final int compressQuality = 80;
    private final int sampleSize =1;
    /**
     * Pool whose size comes from AppPreferences.flavorId; cancel drains its queue and shutdown
     * stops it.
     */
    private final DownloadExecutor executor;
    /**
     * Set by shutdown; loads, fetches, decodes, fallbacks and result display all check it and
     * return early.
     */
    public boolean stopped = false;
    /** Set to fetch the next picture again rather than take it from the caches. */
    public boolean forceLoad = false;
    /**
     * CacheClearer posted on mainHandler. Each request pushes it back, so the caches are cleared
     * five seconds after the last request.
     */
    private final Runnable clearTask;
    /**
     * Guarded by synchronizing on the map itself. LruBitmapCache keeps one bitmap here and spills
     * older ones into softCache.
     */
    final HashMap<String, Bitmap> strongCache = new LruBitmapCache(this);
    /**
     * Second-level cache of evicted bitmaps that the garbage collector may reclaim. It is a
     * concurrent map, so it is used without the strongCache lock.
     */
    final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(0);
    /**
     * Defaults to 0, which is View.VISIBLE, so showFallback takes the colour branch unless this is
     * changed.
     */
    private int emptyVisibility;
    /**
     * 0 is Color.TRANSPARENT, and with that value showFallback hides the view instead of painting
     * a background.
     */
    private int emptyColor;

	public ImageLoader(int emptyColor) {
		executor = new DownloadExecutor(AppPreferences.flavorId);
		clearTask = new CacheClearer(this);
		this.emptyColor = emptyColor;
	}

    public ImageLoader(){
		this(Color.TRANSPARENT);
    }

    public final void resetEmptyColor() {
		this.emptyColor = Color.TRANSPARENT;
    }

	public final void setEmptyVisibility(int visibility) {
		this.emptyVisibility = visibility;
	}


    /**
     * Entry point for file-name loads. It passes no guide and mode -1, so no download is
     * attempted, and the directory is either the journal picture dir or the active pictures dir.
     */
    public final void display(String fileName, ImageView imageView, Context context, boolean useThumbnail, boolean cacheOnly, boolean isJournalRelated, boolean animate){
        loadImage(fileName,null,-1,imageView,  context,false,useThumbnail, isJournalRelated? StoragePaths.getInstance(context).getJournalPicDir()  : StoragePaths.getInstance(context).getActivePicturesDir(context),cacheOnly,null,animate);
        
    }

    /**
     * Common path for every public load. The view's tag records the wanted name so that the result
     * can be checked on arrival. A cache hit is shown at once; a miss either shows the fallback
     * (cacheOnly) or queues a BitmapDownloadTask. Exceptions are logged and swallowed.
     */
    private void loadImage(String fileName, String forThisGuide, int pdg, ImageView imageView, Context context, boolean customSetter, boolean useThumbnail, String picturesDir, boolean cacheOnly, String alreadyFetchedThumb,boolean animate){
        try{
            new DebugLog(this.getClass().toString() + ".private.download");
        	log("Looking for " + fileName);
            if (this.stopped)
                return;

            if(imageView == null){
                return;
            }

            if (!AppUtils.isBlankString(fileName)){
                imageView.setTag(fileName);
                // Cancels a pending task for a different name; the return value matters only for
                // the second call further down.
                cancelStaleTask(fileName, imageView);
                // A forced load skips the cached copy of this picture, once.
                if (forceLoad) {
                    forceLoad = false;
                    synchronized (strongCache) {
                        strongCache.remove(fileName);
                    }
                    softCache.remove(fileName);
                }
            }else if (!AppUtils.isBlankString(alreadyFetchedThumb))
                imageView.setTag(alreadyFetchedThumb);
            
            
            // Reached with nothing to show, for example a blank name and no thumbnail tag; the
            // fallback is shown and no cache clear is scheduled.
            if(AppUtils.isBlankString(fileName) && AppUtils.isBlankString(alreadyFetchedThumb)){
                // Clear the image in this ImageView- it's not going to be used
                this.showFallback(imageView);
                            
                return;
            }
          
            // Schedule a task to clear the cache in 5000 ms
            // If the task is already scheduled, this will cause it to be re-scheduled
            ImageLoader.mainHandler.removeCallbacks(this.clearTask);
            ImageLoader.mainHandler.postDelayed(this.clearTask, 5000);

            // A blank fileName gives null here, so a load that has only alreadyFetchedThumb always
            // goes through a download task.
            final Bitmap bitmap = getCached(fileName);
            log(fileName + " IN CACHE IS " + bitmap);
            if(bitmap != null){
            	log(fileName + " USE CACHE !!! ");
                // Cache hit- just display the bitmap
                final ViewParent parent = imageView.getParent();
                if( parent instanceof ViewGroup){
                    // showFallback hides a parent with this id when the picture is missing, so a
                    // hit makes that parent visible again.
                    if(((ViewGroup)parent).getId() == R.id. pictureCanBeGoneLL){
                        ((ViewGroup)parent).setVisibility(View.VISIBLE);
                    }                    
                }
                imageView.setVisibility(View.VISIBLE);
                // The customSetter path goes through DialogUtils instead of showBitmap, so the
                // animate flag is not used on it.
                if(customSetter){
                	DialogUtils.setImageBitmap(imageView, bitmap);
                }else{
                    showBitmap(imageView, bitmap,animate);
                }
                return;
            }
            else{
                // Cache miss- download the bitmap
                if(cacheOnly){
                    showFallback(imageView);
                }else{
                    new StringBuilder().append(this.getClass().toString()).append(".forceDownload");
                    // Returns false only when the view already holds an uncancelled task for this
                    // same name; that task is then left to finish and no new one is queued. A task
                    // for another name was already cancelled by the first call, so here it reports
                    // true.
                    if ((!this.stopped)&&(cancelStaleTask(fileName, imageView))) {// only call this AFTER cancelling all pending DL
                        try {
                        	new DebugLog(this.getClass().toString() + ".private.forceDownload.BitmapDownloaderTask");
                            // args: guide, command, pictures dir, fallback image
                            final BitmapDownloadTask task = new BitmapDownloadTask(this,animate,fileName, imageView, context, useThumbnail, forThisGuide, pdg, picturesDir, alreadyFetchedThumb);
                            // The transparent placeholder carries the task, letting the next
                            // request for this view find it and cancel it through getDrawable.
                            final TaskDrawable d = new TaskDrawable(task);

                            if(customSetter){
                            	DialogUtils.setImageDrawable(imageView, d);
                            }else{
                                imageView.setImageDrawable(d);
                            }

                            // do not start a download once the loader is shut down
                            if(!this.stopped) executor.execute(task);
                        }catch(final Exception ee){
                        	// Covers a failed submit, such as the executor rejecting work after
                        	// shutdown, by showing the empty state.
                        	this.showFallback(imageView);
                        }

                    }
                }
                return;
            }
        }catch(final Exception e){
            AppUtils.logException(e,false );
            
        }
    }
    
    /**
     * Messages are discarded: the body only calls AppUtils.doNothingG.
     */
    static void log(String string) {
        AppUtils.doNothingG();
    }

    /** @return <code>false</code> if this view is already associated to the url you want to show */
    private static boolean cancelStaleTask(String whatDoYouWantInThere, ImageView imageView) {
    	// Finds the pending task through the TaskDrawable the view currently shows; a bitmap or
    	// any other drawable means there is no task.
    	log("imageview " + imageView.getId() + "    WANT    " + whatDoYouWantInThere);
        BitmapDownloadTask oldTask = null;
        if (imageView != null) {
            final Drawable ebdd = imageView.getDrawable();
            if (ebdd instanceof TaskDrawable) {
                final TaskDrawable bitmapDownloaderDrawable = (TaskDrawable)ebdd;
                oldTask = bitmapDownloaderDrawable.getTask();
    		}
		}
        log("imageview " + imageView.getTag() + "    AS A TASK >>>    " + oldTask);
        if (oldTask != null){
        	final String urlOfStaleTask = oldTask.url;
			log(urlOfStaleTask + " TRYING DELETING " + whatDoYouWantInThere);
			// Example: the view is loading a.jpg. A new request for a.jpg returns false and
			// changes nothing. A request for b.jpg cancels the a.jpg task and returns true, as
			// does any request when the old task is already cancelled or gone.
			if (urlOfStaleTask != null && urlOfStaleTask.length() > 0
					&& urlOfStaleTask.equals(whatDoYouWantInThere) && !oldTask.cancelled) {
				return false;// already loading this url, keep it
                }else{
                oldTask.cancel();
			}
		}
        
        return true;
		}

    /**
     * Shows the empty state unless the view's ImageLoadCallback handles the failure itself by
     * returning false from onImageFailed. With emptyVisibility GONE or INVISIBLE, the view and a
     * pictureCanBeGoneLL parent take that visibility. Otherwise a transparent emptyColor hides the
     * view, and any other colour clears the image and paints that colour as the background.
     */
    void showFallback(ImageView imageView) {
        if((!this.stopped)&&( !(imageView instanceof ImageViewWithCallBack) || ((ImageViewWithCallBack)imageView).getImageLoadCallback() ==null || ((ImageViewWithCallBack)imageView).getImageLoadCallback().onImageFailed())){
            if(emptyVisibility == View.GONE || emptyVisibility == View.INVISIBLE){
				imageView.setVisibility(emptyVisibility);

                try{
                    final ViewParent parent = imageView.getParent();
                    if( parent instanceof ViewGroup){
                        if(((ViewGroup)parent).getId() == R.id. pictureCanBeGoneLL){
							((ViewGroup) parent).setVisibility(emptyVisibility);
                        }                    
                    }
                }catch(final Exception e){
                    AppUtils.logException(e,false);
                }

			} else {
				if (emptyColor == 0) {
					imageView.setVisibility(View.GONE);}
                else {
					imageView.setImageBitmap(null);
					imageView.setBackgroundColor(this.emptyColor);
                }
			}
		}
    }

    /**
     * Two-level lookup. A live strong entry is re-inserted to mark it as most recently used. A
     * soft entry whose bitmap was reclaimed or recycled is removed and null is returned. Soft hits
     * are not promoted back into strongCache.
     */
    private Bitmap getCached(String fileName){
        if (AppUtils.isBlankString(fileName)){
            return null;
        }else{
            Bitmap result;
            synchronized (strongCache) {          
                result = strongCache.get(fileName);
                if (result != null && !result.isRecycled()){
                    // Removing first keeps the following put from evicting anything.
                    strongCache.remove(fileName);
                    strongCache.put(fileName, result);
                    return result;
                }
            }
            final SoftReference<Bitmap> bitmapReference = softCache.get(fileName);
            if (bitmapReference != null) {
                result = bitmapReference.get();
                if (result != null && !result.isRecycled())
                    return result;
                else
                    softCache.remove(fileName);
            }
            return null;
        }
    }

    /**
     * Fades only a view that is already visible, so a hidden view just gets the bitmap.
     */
    public static void showBitmap(ImageView imageView, final Bitmap useMe, boolean animate) {
        imageView.setImageBitmap(useMe);
        if(animate){
        	if(imageView.getVisibility()==View.VISIBLE){
            	new ImageFadeAnimator().animate(imageView);
        	}
        }
	}

    /**
     * Runs on a download thread, with args holding the guide, mode, pictures directory and
     * fallback name in positions 0 to 3. It first decodes a local file. If the mode is 15 and a
     * guide is given, it downloads and decodes again. Finally it decodes the fallback name and
     * blurs it. Found pictures are cached under their own name, but the blurred fallback is not.
     * Any exception yields null.
     */
    Bitmap fetchBitmap(String whichBitmapShallIShow, boolean resp, boolean isExisting, Context context, Object... args) {
        Bitmap result = null;
        if (this.stopped)       
            return null;
        
        new DebugLog("getImageCmd:" + whichBitmapShallIShow);
        try{
            final String initialContent = args[2].toString();
            if(!AppUtils.isBlankString(whichBitmapShallIShow)){
	                result = this.decodeFromFile(whichBitmapShallIShow, initialContent, context, resp, isExisting);
	                if(result != null)  {  
	                    cacheBitmap(whichBitmapShallIShow, result);
	                    
	                    return result;
	                }
            }
            
	        if((Integer.valueOf(args[1].toString()) == 15)&&(args[0] != null)){
	    		
	            try{
	            	// Without network the method returns null here, so the fallback name is not
	            	// tried in this mode.
	            	if(!AppUtils.isNetworkAvailable(context))  {  
	                    
	                    return null;
	                }
	                else{

	                    if(whichBitmapShallIShow != null){
                            if(!this.stopped) {
                                // Saves the file under the directory with the extension removed,
                                // which is the same path decodeFromFile builds for a non-thumbnail
                                // request.
                                AppUtils2.downloadFile(GuideConfigLoader.getImageUrl(whichBitmapShallIShow, args[0].toString(), context), 
                                                    initialContent+"/" 
                                                    +(whichBitmapShallIShow.lastIndexOf(".")>0?
                                                        whichBitmapShallIShow.substring(0,whichBitmapShallIShow.lastIndexOf(".")):
                                                        whichBitmapShallIShow)
                                                    ,context);
                                // Checked again because shutdown may have happened during the
                                // download.
                                if(!this.stopped)
                                    result = this.decodeFromFile(whichBitmapShallIShow, initialContent, context, resp, isExisting);
                            }
	                    }
		            }
	   	        }catch(final Exception e2){
	               AppUtils.logException(e2,false);
	            }
	            if(result != null) { 
	                cacheBitmap(whichBitmapShallIShow, result);
	                
	                return result;
	            }
			}
            
            // fall back to the alternative image
            if(args.length>3){
                // Reached when both attempts above found nothing; the blurred result is returned
                // without being cached.
                if(args[3] != null && !AppUtils.isBlankString(args[3].toString())){
                	result = this.decodeFromFile(args[3].toString(), initialContent, context, resp, isExisting);
                    result = ActivityHelper.blurBitmapSafely(result, context);
                }
            }

        }catch(final Exception e3){
            AppUtils.logException(e3,false);
            result = null;
        }
        return result;

        
    }

    /**
     * Maps a name to a file under initialContent. The name is used as is when isExisting is set;
     * otherwise it gets a thb_ prefix for thumbnails and loses its extension. A missing file or a
     * stopped loader returns null so that the caller can download. Decoding reads the bounds
     * first, then decodes with a power-of-two sample size; an OutOfMemoryError also yields null.
     */
    private Bitmap decodeFromFile(String whichBitmapShallIShow, String initialContent, Context context, boolean resp, boolean isExisting) {
        new DebugLog("downloadBitmapFile:" + whichBitmapShallIShow);
        Bitmap result = null;
        try{
            String bpath = null;
            
            if (isExisting) {
            	bpath = initialContent + "/"+whichBitmapShallIShow;
            }else{
            	if((resp)&&(!whichBitmapShallIShow.startsWith("thb_")))
            		whichBitmapShallIShow = "thb_"+whichBitmapShallIShow;
                bpath = initialContent + "/"+ MtripUtils.stripFileExtension(whichBitmapShallIShow);
                
            }
            
            if (!new File(bpath).exists() || this.stopped){// we will download it if we need it
                return result;
            }else{
				BitmapFactory.Options tmp = new BitmapFactory.Options(); 
		        tmp.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(bpath, tmp);		
		        
		        int scale = 1;
				// The target edge is half the screen width, but never below 240 px.
				int maxDimension = AppPreferences.getInstance(context).screenWidth / 2;
			    if(maxDimension < 240)
			    	maxDimension = 240;
			    
		        
			    if (tmp.outHeight > maxDimension || tmp.outWidth > maxDimension) {
			        // Picks the smallest power-of-two exponent that brings the longer edge under
			        // the target. Example: a width of 1080 gives a target of 540. A 2000x1500 file
			        // then gives log(540/2000)/log(0.5) = 1.89, which rounds up to 2, so the
			        // sample size is 4 and the result is about 500x375.
			        scale = (int)Math.ceil(Math.log((double)maxDimension / (double)Math.max(tmp.outHeight, tmp.outWidth)) / Math.log(0.5));
			        scale = 1 << scale;// sample size as a power of two
			    }
			    
			    tmp = new BitmapFactory.Options();
			    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			        // On KITKAT the sample size is capped at 2, so the same file decodes larger
			        // there, 1000x750 in the example above.
			        scale = Math.min(scale, 2);
			    }

			    tmp.inSampleSize = scale;
			    tmp.inTempStorage = new byte[16*1024];
                tmp.inPurgeable = true; 
                tmp.inInputShareable = true;
                tmp.inJustDecodeBounds = false;
                tmp.inDither = true;
				// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
				tmp.inPreferredConfig = Bitmap.Config.RGB_565;
                
                 result = BitmapFactory.decodeFile(bpath,tmp); 
            }
        }catch(final Exception e3){
            
            AppUtils.logException(e3,false);
        }catch(final OutOfMemoryError e){
            // not enough memory to decode, give up on this picture
        }
        return result;
    }

    /**
     * Writes only to strongCache; the previous entry moves to softCache through LruBitmapCache
     * eviction.
     */
    private void cacheBitmap(String whichBitmapShallIShow, Bitmap result) {
        if (result != null) {
            synchronized (strongCache) {                 
                strongCache.put(whichBitmapShallIShow, result);
            }
        }
    }

    
    public final void displayImage(String which, String forThisGuide, ImageView imageView, Context context){
        // A guide named graphics, in any case, loads from the graphics dir. Mode -1 means no
        // download, and animation is always on.
        loadImage(which,forThisGuide,-1,imageView,  context,false,false,"graphics".equalsIgnoreCase(forThisGuide)?StoragePaths.getInstance(context).getCurrentGraphicsDir(context) : StoragePaths.getInstance(context).getActivePicturesDir(context),false,null,true);
        
    }
    
    public final void displayImageWithTag(String which, String forThisGuide, ImageView imageView, Context context, String tag){
        // Mode 15 enables downloading for this guide. The tag becomes alreadyFetchedThumb, which
        // is set as the view tag when the name is blank and is used as the fallback picture.
        loadImage(which,forThisGuide,15,imageView,  context,false,false,StoragePaths.getInstance(context).getActivePicturesDir(context),false,tag,true);
    }
    
    public final void displayImageThumb(String which, String forThisGuide, ImageView imageView, Context context, boolean customSetter, String resDir,boolean animate){
        // Mode 15 with a directory and setter choice given by the caller.
        loadImage(which,forThisGuide,15,imageView,  context,customSetter, false,resDir,false,null,animate);
    }

    /**
     * Run by the delayed CacheClearer on the main thread.
     */
    public final void clearCaches() {
        synchronized (strongCache) {
            strongCache.clear();
        }
        softCache.clear();
    }
    public final void shutdown(){
        stopped = true;
        // shutdownNow interrupts running downloads and drops queued ones; the pending cache clear
        // is removed as well.
        if(executor != null) executor.shutdownNow();
        ImageLoader.mainHandler.removeCallbacks(this.clearTask);
    }

    /**
     * Drops the downloads still waiting to start, marked cancelled so that a later request for the
     * same picture queues it again; the running ones finish.
     */
    public final void cancel() {
        if (executor != null) {
            final List<Runnable> dropped = new ArrayList<Runnable>();
            // Only queued tasks are drained; a task already inside run keeps going and still posts
            // its result.
            executor.getQueue().drainTo(dropped);
            for (final Runnable task : dropped)
                ((BitmapDownloadTask) task).cancel();
        }
    }

    // ---- the loads above under the names and argument orders the screens use

    public final void loadImage(String fileName, ImageView imageView, Context context, boolean useThumbnail, boolean cacheOnly, boolean isJournalRelated, boolean animate) {
        display(fileName, imageView, context, useThumbnail, cacheOnly, isJournalRelated, animate);
    }

    public final void displayImage(String fileName, ImageView imageView, Context context, boolean useThumbnail, boolean cacheOnly, boolean isJournalRelated, boolean animate) {
        display(fileName, imageView, context, useThumbnail, cacheOnly, isJournalRelated, animate);
    }

    public final void displayImageWithOptions(String fileName, ImageView imageView, Context context, boolean useThumbnail, boolean cacheOnly, boolean isJournalRelated, boolean animate) {
        display(fileName, imageView, context, useThumbnail, cacheOnly, isJournalRelated, animate);
    }

    public final void loadLocalImage(String fileName, ImageView imageView, Context context, boolean useThumbnail, boolean cacheOnly, boolean isJournalRelated, boolean animate) {
        display(fileName, imageView, context, useThumbnail, cacheOnly, isJournalRelated, animate);
    }

    public final void loadImage(String which, String forThisGuide, ImageView imageView, Context context, boolean customSetter, String resDir, boolean animate) {
        displayImageThumb(which, forThisGuide, imageView, context, customSetter, resDir, animate);
    }

    public final void load(String which, String forThisGuide, ImageView imageView, Context context, boolean customSetter, String resDir, boolean animate) {
        displayImageThumb(which, forThisGuide, imageView, context, customSetter, resDir, animate);
    }

    public final void loadImageFromUrl(String which, String url, ImageView imageView, Context context, boolean customSetter, String resDir, boolean animate) {
        // The url argument is passed on as the guide, args[0], which fetchBitmap uses with
        // GuideConfigLoader to build the download address.
        displayImageThumb(which, url, imageView, context, customSetter, resDir, animate);
    }

    public final void loadImageWithUrl(String which, String url, ImageView imageView, Context context, boolean customSetter, String resDir, boolean animate) {
        displayImageThumb(which, url, imageView, context, customSetter, resDir, animate);
    }

    public final void loadRemoteImage(String which, String url, ImageView imageView, Context context, boolean customSetter, String resDir, boolean animate) {
        displayImageThumb(which, url, imageView, context, customSetter, resDir, animate);
    }

    public final void loadImage(String which, String forThisGuide, ImageView imageView, Context context, String tag) {
        displayImageWithTag(which, forThisGuide, imageView, context, tag);
    }

    public final void displayPoiImage(String which, String forThisGuide, ImageView imageView, Context context, String tag) {
        displayImageWithTag(which, forThisGuide, imageView, context, tag);
    }

    public final void displayTaggedImage(String which, String forThisGuide, ImageView imageView, Context context) {
        displayImage(which, forThisGuide, imageView, context);
    }

    public final void loadFolderImage(String which, String forThisGuide, ImageView imageView, Context context, boolean customSetter, String resDir, boolean animate) {
        displayImageThumb(which, forThisGuide, imageView, context, customSetter, resDir, animate);
    }

    public final void loadFromFolder(String which, String forThisGuide, ImageView imageView, Context context) {
        displayImage(which, forThisGuide, imageView, context);
    }

    public final void displayLocal(String which, String forThisGuide, ImageView imageView, Context context) {
        displayImage(which, forThisGuide, imageView, context);
    }

    public final void stopLoading() {
        // Same as cancel: only queued downloads are dropped, and running ones continue.
        cancel();
    }

    public final void release() {
        // Only cancels queued downloads; unlike shutdown, it leaves the executor running.
        cancel();
    }

    public final void reset() {
        // Resets emptyColor only; emptyVisibility keeps its value.
        resetEmptyColor();
    }

    public final void setPlaceholder(int visibility) {
        // Takes a View visibility constant, not an image.
        setEmptyVisibility(visibility);
    }
}
