/*
 * Shows the photos attached to one point of interest one at a time, reading them through a
 * database cursor that a cursor adapter pages over, and lets the user add, caption, delete,
 * locate, share or queue the current photo. Almost every action resolves its target through
 * pictureGallery.getCurrentPictureId(), so the adapter's position is the state shared by all
 * handlers. A single tap toggles a fullscreen mode and horizontal flings page the adapter. Gallery
 * position and the fullscreen flag are written to the saved state and read back on restore. Photo
 * imports, map picks and confirmation dialogs return through onActivityResult, onImportFinished
 * and onPageAction, which write to the database and then reload the cursor.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.session.PoiScreenTracker;
import com.velbevik.enums.BrowserMode;
import com.velbevik.enums.MapMode;
import com.velbevik.enums.RouteType;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.model.PoiItem;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.view.album.ShareOptionsDialog;
import com.velbevik.view.component.ZoomableImageView;
import com.velbevik.view.fragment.note.EditNoteDialogFragment;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.note.NoteSaveListener;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.text.DateFormat;

/**
 * The activity is its own gesture listener, item-selection listener and note-save listener, so the
 * gesture, share-menu and caption callbacks below all run here.
 */
public class GuidePoiPhotoActivityNew extends AbstractFacebookActivity 
	implements GestureDetector.OnGestureListener, ListItemSelectionListener, NoteSaveListener {
   
	
	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		// The start index comes from the "current_selection" extra, and a negative value is
		// clamped to 0, so the adapter never receives a negative position.
		int currentSelection = 0;
		setContentView(R.layout.guide_poi_photo_activity_new);
		Context appContext = getApplicationContext();
		getDatabase();
		try{
			// If building the formatter throws, the exception is only logged and dateFormat stays
			// null.
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		}
		catch(Exception ex){
			AppUtils.logException(ex, false);
		}
		
		currentSelection = getIntent().getIntExtra("current_selection", currentSelection);
		if(currentSelection < 0){
			currentSelection = 0;
		}
		
		locateOnMapButton = findViewById(R.id.locateOnMapIV);
		
		editCaptionButton = findViewById(R.id.editCaptionIV);
		deleteButton = findViewById(R.id.deleteIV);
		infoButton = findViewById(R.id.infoIB);
		
		infoButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// The credit shown is looked up for whichever picture is current at click time,
				// not at setup time.
				GuideNavigator.showOkDialog(GuidePoiPhotoActivityNew.this, getDatabase().getPictureCredit(pictureGallery.getCurrentPictureId()));
		    } 
		});
		infoButton.setVisibility(View.GONE);
		
		commentView = (TextView)findViewById(R.id.commentTV);
		commentView.setTypeface(FontLoader.openSansRegularFont(appContext));
		
		photoView = (ZoomableImageView)findViewById(R.id.photoImageView);
		
		fullscreen = false;
		// The detector sends its callbacks to this activity's onDown, onSingleTapUp and onFling.
		gestureDetector = new GestureDetector(getApplicationContext(), this);

		View.OnClickListener listener =  new View.OnClickListener() {
			public final void onClick(View v) {
				// When the feature check passes, a device with a camera goes to the change-picture
				// flow with code -12, and one without opens the gallery picker; either result
				// comes back through onActivityResult.
				if(ensureFeatureEnabled())
					if(AppUtils.hasCamera(getApplicationContext())){
						GuideNavigator.getInstance().openChangePicturePoi(GuidePoiPhotoActivityNew.this, -12);
					}
					else{
						GuideNavigator.getInstance().pickImageFromGallery((FragmentActivity)GuidePoiPhotoActivityNew.this);
					}
			}
		};
		findViewById(R.id.takePictureBtn).setOnClickListener(listener);
		
		photoCountView = (TextView)findViewById(R.id.titleNumberOfPhotos);
		

		RelativeLayout previousPictureRL = (RelativeLayout) findViewById(R.id.previousPictureRL);
		RelativeLayout nextPictureRL = (RelativeLayout) findViewById(R.id.nextPictureRL);
		// The adapter gets the POI's picture cursor, the previous/next tap areas, the clamped
		// start index and the column "ZIMAGEFILENAME" to read from each row.
		pictureGallery = new GuidePoiPhotoCursorAdapter(this, loadPoiCursor(), previousPictureRL, nextPictureRL, currentSelection, "ZIMAGEFILENAME");
		
		photoView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the photo goes through the detector, which calls the gesture
				// callbacks below.
				return gestureDetector.onTouchEvent(event);
			}
		});
		

		locateOnMapButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				PoiItem poi = getDatabase().loadPicture(pictureGallery.getCurrentPictureId(), -1, false);
				if (poi != null) {
					double longitude = poi.getLongitude();
					double latitude = poi.getLatitude();
					MapArea map = getDatabase().findBoundingBox(true, true);
					// The map is opened in place when the point lies inside the guide's bounding
					// box, or when the database is main-only and some bounding box contains the
					// point.
					if ((map!= null && map.containsPoint(new a_2(latitude, longitude))) ||
							(getDatabase().isMainOnly() && getDatabase().getBoundingBoxAt(new a_2(latitude, longitude), false) != null)) 
					{
						// The picture's coordinates are written to preferences under index 1
						// before the search-results screen opens, together with the current
						// gallery position.
						AppPreferences.setLatitude(latitude, 1, getApplicationContext());
						AppPreferences.setLongitude(longitude, 1, getApplicationContext());
						
						int currentPosition = pictureGallery.getCurrentPosition();
						PoiScreenTracker.getInstance();
						getIntent();
						GuideNavigator.showSearchResultsPoi(GuidePoiPhotoActivityNew.this, poi.attractionId, poi.rowId, RouteType.LOCATE_POI_PICTURE, true, currentPosition);
					} else {
						if (GeoUtils.isOutsideBoundaries(latitude, longitude)) {
							// The dialog is tagged with "latitude;longitude", and onPageAction
							// splits this tag again if the user confirms.
							GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel),
									getString(R.string.OK), getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map)
									+ "\n" + getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
									R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map, 
									latitude + ";" + longitude);
						} else {
							a_2 cityCenter = getDatabase().getMainCityCenter();
							// Otherwise the map opens at the main city center, or at the picture
							// itself when no center is known, one step past the tile's level.
							GuideNavigator.getInstance().openLocateOnMapNoActivity(MapMode.LOCATION_ON_PICTURE, cityCenter != null ? cityCenter.getLatitude() : latitude,
									cityCenter != null ? cityCenter.getLongitude() : longitude, getDatabase().findBoundingBoxTile(false, false, false).level + 1,  GuidePoiPhotoActivityNew.this, pictureGallery.getCurrentPosition());
						}
					}
				}
			}
		});
		
		editCaptionButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// The dialog is keyed by the current picture id, and its result comes back through
				// saveNote.
				EditNoteDialogFragment.newInstance(getSupportFragmentManager(), pictureGallery.getCurrentPictureId());
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// The prompt's string resource id doubles as the action code, which onPageAction
				// matches to perform the delete.
				GuideNavigator.showOkCancelDialog(GuidePoiPhotoActivityNew.this, getString(R.string.Are_you_sure_to_delete_this_picture), R.string.Are_you_sure_to_delete_this_picture);
			}
		});
		
		
		findViewById(R.id.shareIV).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// Sharing needs the bitmap already in the cache; without it only an error message
				// is shown.
				if(CachedBitmapLoader.isCached(pictureGallery.getCurrentPictureId(), getApplicationContext())){
					ShareOptionsDialog.newInstance(getSupportFragmentManager());
				}
				else{
					showErrorMessage(R.string.No_Pictures);
				}
			}
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);

		fullscreen = savedInstanceState.getBoolean(fullscreenKey);
		if(pictureGallery != null){
			// The adapter is repositioned only if it already exists; the saved index defaults to
			// 0.
			pictureGallery.setPosition(savedInstanceState.getInt(currentPositionKey, 0));
		}
	}
	
	private Cursor loadPoiCursor(){
		// Without an "ID_POI_KEY" extra the query is made for POI id -1.
		return getDatabase().getPictures(getIntent().getIntExtra("ID_POI_KEY", -1));
	}

	GuidePoiPhotoCursorAdapter pictureGallery;
	DateFormat dateFormat;
	boolean fullscreen;
	GestureDetector gestureDetector;

	TextView commentView;
	ZoomableImageView photoView;
	
	View editCaptionButton;
	View deleteButton;
	View locateOnMapButton;
	View infoButton;
	TextView photoCountView;
	
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState, so the two must stay the
	 * same.
	 */
	final String currentPositionKey =  "CURRENT_PICTURE_POSITION";
	final String fullscreenKey =  "fullscreen";
	
		
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown is what lets GestureDetector go on to report onSingleTapUp
		// and onFling for the same gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {	
	}

	@Override
	public boolean	onSingleTapUp(MotionEvent e) {
		fullscreen = !fullscreen;
		
		View bottomBanner = findViewById(R.id.bannerDownGuidePhotoLL);
		View bannerDown = findViewById(R.id.bannerTopGuidePhotoLL);
		View bannerTop = findViewById(R.id.backgroundBannerTopIV);
		
		Window window = getWindow();
		if(fullscreen){
			// Each branch adds one flag and clears the opposite one, so only one of fullscreen and
			// force-not-fullscreen is ever set at a time.
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			bannerDown.setVisibility(View.GONE);
			bottomBanner.setVisibility(View.GONE);
			bannerTop.setVisibility(View.GONE);
		}
		else{
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 bannerDown.setVisibility(View.VISIBLE);
			bottomBanner.setVisibility(View.VISIBLE);
			bannerTop.setVisibility(View.VISIBLE);
		}

		if(pictureGallery != null){
			// The adapter refreshes its description text after the banners change visibility.
			pictureGallery.updateDescription();
		}
		return true;
	}
	
	@Override
	public final boolean shouldRegisterLocalReceiver(){
		return false;
	}

	/**
	 * Scroll events
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Scrolls are not consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Fling events
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		boolean onX = true; 
		
		final float MIN_DIFFERENCE_Y = 250;
		final float MIN_DIFFERENCE_X = 120;
		
		final float MIN_DIRECTION_THRESHOLD = 200;
		
		// A vertical travel over 250 px turns off paging. For example, a fling from x=500 to x=300
		// with 100 px vertical drift and velocityX -800 passes both tests (800 > 200, 200 > 120)
		// and shows the next picture.
		if (Math.abs(e1.getY() - e2.getY()) > MIN_DIFFERENCE_Y) {
			onX = false;
		}

		// right to left swipe
		if(onX && Math.abs(velocityX) > MIN_DIRECTION_THRESHOLD &&
				(e1.getX() - e2.getX() > MIN_DIFFERENCE_X)) {
			if (pictureGallery != null)
				pictureGallery.showNextPicture();
		} // left to right swipe
		else if(onX && Math.abs(velocityX) > MIN_DIRECTION_THRESHOLD &&
				(e2.getX() - e1.getX() > MIN_DIFFERENCE_X)) {
			if (pictureGallery != null)
				pictureGallery.showPreviousPicture();
		} // bottom to up swipe
		else if(Math.abs(velocityY) > MIN_DIRECTION_THRESHOLD &&
				(e1.getY() - e2.getY() > MIN_DIFFERENCE_X)) {
			 
		} // up to bottom swipe
		else if(Math.abs(velocityY) > MIN_DIRECTION_THRESHOLD &&
				(e2.getY() - e1.getY() > MIN_DIFFERENCE_X)) {
			 
		}

		// Flings are always reported as not consumed, even when they page the gallery.
		return false;
	}
	
	@Override
	public final void onLocationCheckRequired(){
		try{
			// The screen returns to the parent intent stored in "KY_PARENT_INTENT"; if starting it
			// throws, the activity still finishes.
			Intent returnIntent = getIntent().getParcelableExtra("KY_PARENT_INTENT");
			startActivity(returnIntent);
			finish();
		}
		catch(Exception ex){
			finish();
		}
	}

	@Override
	public final void onImportFinished(Integer userInput, Integer resultCode, String filePath) {
		// For any result code except -110 the cursor is reloaded, and the gallery jumps to the row
		// whose file matches filePath, so the newly imported photo is shown.
		if (resultCode.intValue() != -110) {
			Cursor cursor = loadPoiCursor();
			GuidePoiPhotoCursorAdapter gallery = pictureGallery;
			getDatabase();
			gallery.setCursorAt(cursor, AttractionDao.findImagePosition(filePath, cursor));
		}

		super.onImportFinished(userInput, resultCode, filePath);
	}
		
	@Override
	public final void onLocationResult(int resultCode, int resultType, Location result) {
		
	}

	@Override
	public final void onPageAction(int actionCode, String metaData) {
		super.onPageAction(actionCode, metaData);
		if (actionCode == R.string.Are_you_sure_to_delete_this_picture) {
			// Picks the index to show after deletion. With 5 pictures and the last one (4)
			// current, the index becomes 3; a middle index is kept, because the next picture moves
			// into that slot.
			int position = pictureGallery.getCurrentPosition();
			int count = pictureGallery.getCount();
			if (position == count - 1 && count > 1)
				position--;
			else if (position >= count - 1)
				position = count - 1; // only one picture - force position to zero to avoid off by one index
			
			String pictureId = pictureGallery.getCurrentPictureId();
			// The database row is removed before the cached bitmap variants, so both are gone
			// before the cursor is reloaded.
			getDatabase().removePicture(pictureId);
			CachedBitmapLoader.deleteVariants(pictureId, getApplicationContext());
			MtripUtils.showStartToastResource(this, R.string.Done);
			// Deleting the only picture leaves this screen and returns to the parent;
			// otherwise the reloaded cursor reopens at the chosen index.
			if (count <= 1) {
				setResult(RESULT_OK);
				onLocationCheckRequired();
			} else {
				pictureGallery.setCursorAt(this.loadPoiCursor(), position);
			}
		}
		if (actionCode == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) {
			if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
				try {
					if (metaData != null) {
						// The tag is expected as exactly two parts, and commas become dots so a
						// decimal-comma locale still yields "q=13.1,-59.6" rather than an
						// unparsable query.
						String[] data = metaData.split(";");
						if (data != null && data.length == 2) {
							GuideNavigator.getInstance().openExternalUrlInBrowser(String.format("http://maps.google.com/maps?q=%s,%s", 
									data[0].replace(',', '.'), data[1].replace(',', '.')), this);
							return;
						}
					}
					// Without a usable tag, the current picture's stored coordinates are used
					// instead; any failure is only logged.
					final PoiItem poi = getDatabase().loadPicture(pictureGallery.getCurrentPictureId(), -1, false);
					GuideNavigator.getInstance().openExternalUrlInBrowser(String.format("http://maps.google.com/maps?q=%s,%s", 
							String.valueOf(poi.getLatitude()).replace(',', '.'), String.valueOf(poi.getLongitude()).replace(',', '.')), this);
				} catch (Exception ex) {
					AppUtils.logException(ex, false);
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 9090 is the storage request made from the share menu. A grant shares the current
		// picture at once, while a refusal shows a dialog pointing to the app's permission
		// settings.
		if (requestCode == 9090) {
		    if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
		    	if(pictureGallery != null){
				new SharePictureTask(this).execute(pictureGallery.getCurrentPictureId());
		    	}
		    }
		    else{
				showLoadingDialog(getString(R.string.Cancel), getString(R.string.Settings),
						getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 
						1447);
		    }
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled here; cancelled results and unknown codes go to the
		// superclass.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			// All three request codes import the returned URI with task code 83 into the POI from
			// the intent; completion arrives in onImportFinished.
			case 81:
			case 83:
			case 84:
				if (data != null) {
					PhotoImportTask task = new PhotoImportTask(83, this);
					task.execute(data.getData(), getIntent().getIntExtra("ID_POI_KEY", -1));
				}
				return;
			// A map pick returns a center point, which replaces the current picture's coordinates
			// and is saved. Without the bundle, nothing changes.
			case 923:
				if (data != null) {
					Bundle bundle = data.getBundleExtra("LOCATION_BUNDLE_KEY");
					if (bundle != null) {
						double lat = bundle.getDouble("center_latitude_key");
						double lng = bundle.getDouble("center_longitude_key");
						PoiItem poi = getDatabase().loadPicture(pictureGallery.getCurrentPictureId(), -1, false);
						poi.setLatitude(lat);
						poi.setLongitude(lng);
						getDatabase().savePicture(poi, true, true, false);
						return;
					}
				}
				return;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if(pictureGallery != null){
			// The adapter is released before the view fields are cleared and the superclass is
			// destroyed.
			pictureGallery.release();
		}
		dateFormat = null;
		editCaptionButton = null;
		deleteButton = null;
		locateOnMapButton = null;
		infoButton = null;
		super.onDestroy();
	}

	@Override
	public final void onItemSelected(int callerResId2, int itemResId) {
		// Only caller 1046 is handled: 12111111 opens the postcard screen, 12111112 shares the
		// picture file, and 12111113 shares or queues with category 304.
		switch(callerResId2){
			case 1046:
				switch (itemResId) {
					case 12111111:
						GuideNavigator.getInstance().openPostCardWithFile(getIntent().getIntExtra("ID_POI_KEY", -1),
								this, pictureGallery.getCurrentPictureId(), BrowserMode.MORE_PICTURE, getIntent()
								);
						break;
					case 12111112:
						// A result of 1140 does nothing, 1149 shows the settings dialog, and any
						// other result shares immediately.
						switch(requestStoragePermission(9090, this)){
							case 1140:
								break;
							case 1149:
								GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel),
										getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 
										1447, null);
								break;
							default:
								new SharePictureTask(this).execute(pictureGallery.getCurrentPictureId());
								break;
						}
						break;
					case 12111113:
						shareOrQueue(304);
						break;
				}
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(pictureGallery != null){
			// The position is saved only while the adapter exists, but the fullscreen flag is
			// always saved.
			outState.putInt(currentPositionKey, pictureGallery.getCurrentPosition());
		}
		outState.putBoolean(fullscreenKey, fullscreen);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void saveNote(String localUrl, String note, long creationDate) {
		// The picture is loaded by its local id, given the new time and caption, filed under the
		// main trip's day number and saved. The adapter's counter and description are then
		// refreshed to show the change.
		PoiItem poi = getDatabase().loadPicture(localUrl, -1, false);
		poi.setTimeMillis(creationDate);
		poi.legend = note;
		poi.category = getDatabase().getMainTrip().dayNumber;
		getDatabase().saveAttraction(poi, true);
		
		if(pictureGallery != null){
			pictureGallery.updateCounter();
			pictureGallery.updateDescription();
		}
	}
	
	@Override
	protected final void shareContent(int category){
		switch(category){
			case 304:
				// Category 304 shares the current picture's bitmap from the location data cache;
				// every category then also reaches the superclass.
				String currentId = pictureGallery.getCurrentPictureId();
				getDatabase().getPictureCaption(currentId);
				sharePhoto(
						getLocationDataCache().loadBitmap(currentId, 
								getApplicationContext()), 
										category);
				break;
		}
		super.shareContent(category);
	}
	
	@Override
	protected final void queueShare(int category){
		switch(category){
			case 304:
				Bundle responseData = new Bundle();
				String pictureLocal = pictureGallery.getCurrentPictureId();
				// The queued post records the picture id and POI id and is stored under "picture_"
				// plus the picture id, so picture "abc" is saved as "picture_abc".
				responseData.putString("picture_local", pictureLocal);
				responseData.putString("poi_id", "" + getIntent().getIntExtra("ID_POI_KEY", -1));
				
				getDatabase().savePost("picture_"+pictureLocal, responseData);
				break;
		} 
		super.queueShare(category);
	}
}
