/*
 * Imports a photo from a Uri on a background thread and saves it as a PoiItem through
 * CachedBitmapLoader, with the fields chosen by the request code. The listener is held only
 * weakly. It is told when the import starts and, with the result code and this task's sessionId,
 * when it ends; both calls are skipped once it is gone or reports cancellation. The background
 * work returns -1 on success and -110 for every other outcome.
 */
package com.velbevik.task;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.model.PoiItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.lang.ref.WeakReference;

public final class PhotoImportTask extends AsyncTask {
	// A T T R I B U T E S ---------------------------------------
	private int requestCode;
	private WeakReference<ImportListener> listener;
	/**
	 * Generated once per task and used as the saved item's name, as the key for getPhotoPosition
	 * and in the finish callback, so all of one task's outputs share it.
	 */
	private final String sessionId = AppUtils2.newLocalPngName();
		
	// C O N S T R U C T O R -------------------------------------	
	public PhotoImportTask(final int requestCode, final ImportListener listener) {
		super();
		this.requestCode = requestCode;
		this.listener = new WeakReference<ImportListener>(listener);
	}
		
	// M E T H O D S ---------------------------------------------
	private boolean isListenerGone() {
		// True when the listener has been garbage-collected or reports cancellation; checked
		// before each callback and again before the import work.
		return listener.get() == null || listener.get().isCancelled();
	}
	
	@Override
	protected void onPreExecute() {
		if (!isListenerGone()) {
			listener.get().onImportStarted(requestCode);
			super.onPreExecute();
		}
	}
				
	@Override
	protected Object doInBackground(final Object... params) {
		return importPhoto(params);
	}
		
	@Override
	protected void onPostExecute(final Object result) {
		if (!isListenerGone()) {
			listener.get().onImportFinished(requestCode, (Integer) result, sessionId);
		}
	}
	
	private Integer importPhoto(final Object... params) {
		try {
			boolean saved = true;
			// The listener is checked only after this 1.5 second pause, so a cancel made during
			// the wait is still seen.
			Thread.sleep(1500);
			if (!isListenerGone()) {
				if (params != null && params.length > 0) {
					final Object o1 = params[0]; // uri
					// params[0] must be a Uri. For codes 81, 83, 248 and 444, params[1] must be an
					// Integer; a wrong type or a missing entry ends in the catch with -110.
					final Uri uri = (Uri) o1;
					final ImportListener listener_ = listener.get();
					final Context context = listener_.getContext();
					final File file = new File(AppUtils.getFilePath(uri, context));
					final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
					final a_2 geoPoint =  new a_2(exif);
					final PoiItem item = new PoiItem();
					final AttractionDao dao = listener_.getDatabase();
					switch (requestCode) {
						case 298:
							item.attractionId = -5;
							item.name = sessionId;
							item.category = dao.getMainTrip().dayNumber;
							item.isActive = dao.getMainTrip().showList;
							item.position = 0;
							item.setTimeMillis(file.lastModified());
							item.setCoordinates(geoPoint);
							saved = CachedBitmapLoader.savePicture(uri, item, context, false, dao, false);
						break;
						// Sets the position from getPhotoPosition for this session, then continues
						// into the 81 branch for the remaining fields.
						case 83:
							item.position = dao.getPhotoPosition(sessionId);
							// falls through
						case 81:
							item.attractionId = (Integer) params[1];
							item.name = sessionId;
							item.isActive = true;
							item.isSuggest = true;
							item.setTimeMillis(file.lastModified());
							item.setCoordinates(geoPoint);
							saved = CachedBitmapLoader.savePicture(uri, item, context, true, dao, false);
						break;
						case 248:
							item.attractionId = (Integer) params[1];
							item.name = sessionId;
							item.category = dao.getMainTrip().dayNumber;
							item.isActive = dao.getMainTrip().showList;
							item.position = 0;
							item.setTimeMillis(file.lastModified());
							item.setCoordinates(geoPoint);
							saved = CachedBitmapLoader.savePicture(uri, item, context, false, dao, false);
						break;
						case 444:
							item.attractionId = -5;
							item.category = dao.getMainTrip().dayNumber;
							item.isActive = dao.getMainTrip().showList;
							item.position = 0;
							item.setTimeMillis(file.lastModified());
							item.useCurrentLocation();
							// Each copy gets a distinct name from the clock plus the index. The &=
							// makes the result true only if every save succeeds, and a quantity of
							// 0 leaves saved true.
							final int qty = (Integer) params[1];
							for (int i=0; i<qty; i++) {
								item.name = sessionId + System.currentTimeMillis() + i;
								saved &= CachedBitmapLoader.savePicture(uri, item, context, false, dao, false);
							}
						break;
						// An unknown request code saves nothing and returns -110.
						default: 
							saved = false;
						break;
					}
					if (saved) {
						return -1;
					}
				}
			} else {
				return -110; // task cancelled
			}
		} catch (final Exception e) {
			// Any failure is logged and reported as -110, the same code as cancellation.
			AppUtils.logException(e, false);
		}
		return -110;
	}
}
