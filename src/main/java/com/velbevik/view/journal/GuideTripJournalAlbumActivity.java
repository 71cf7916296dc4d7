/*
 * Full-screen album for trip-journal pictures, plugging the trip data manager into the base
 * album's hooks. The manager serves as the picture cache and resolves paths, map markers,
 * captions, deletions and location updates by file name. Pictures come from a cursor over the
 * place ids in the KY_POI_LIST extra, starting at the row whose first column matches the id stored
 * under this activity's file name. A location-check request also reopens the journal, while
 * location results are ignored.
 */
package com.velbevik.view.journal;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.enums.RouteType;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PoiItem;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.session.PoiScreenTracker;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;

import java.text.SimpleDateFormat;

public class GuideTripJournalAlbumActivity extends AbstractAlbumPictureFullScreenActivity implements GestureDetector.OnGestureListener {
	private SimpleDateFormat dateFormat;

	@Override
	protected boolean isLocationEnabled() {
		return true;
	}

	@Override
	public boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public void onLocationResult(int requestCode, int resultCode, Location lastLocation) {
		// do nothing here
	}

	@Override
	public void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openJournal(this, true);
	}

	/**
	 * Shows the marker's label and its formatted date separated by a blank line, or only the one
	 * that exists. The subtitle is hidden when neither exists or when no marker is found for the
	 * file.
	 */
	@Override
	protected void bindSubtitle(String fileName, TextView subTitleTV) {
		MapMarker mapMarker = getTripDataManager().getMapMarker(fileName);
		String label = null;
		String date = null;

		if (mapMarker != null) {
			subTitleTV.setVisibility(View.VISIBLE);
			if (mapMarker.hasLabel()) {
				label = mapMarker.label;
			}
			if (mapMarker.getDate() != null) {
				date = AppUtils.formatDateWith("EEEE MMM. d H:mm", mapMarker.getDate(), dateFormat, getApplicationContext());
			}
		}

		if (label != null && date != null) {
			subTitleTV.setText(label + "\n\n" + date);
		} else if (label != null) {
			subTitleTV.setText(label);
		} else if (date != null) {
			subTitleTV.setText(date);
		} else {
			subTitleTV.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		dateFormat = null;
		super.onDestroy();
	}

	@Override
	protected boolean deletePicture(String fileName) {
		return getTripDataManager().removePicture(fileName);
	}

	@Override
	protected boolean hasPictures(String fileName) {
		// A file counts as a journal picture only when a map marker exists for it.
		return getTripDataManager().getMapMarker(fileName) != null;
	}

	@Override
	protected BitmapLoader getPictureCache() {
		return getTripDataManager();
	}

	@Override
	protected String getPicturePath(String fileName) {
		return getTripDataManager().findPicturePath(fileName);
	}

	@Override
	protected void savePictureLocation(double lat, double lng, String fileName) {
		getTripDataManager().updateLocation(fileName, lat, lng);
	}

	@Override
	protected void importPicture(Intent sourceData) {
		// Starts the import task with the picked image and the place id stored under this
		// activity's file name.
		new PhotoImportTask(83, this).execute(sourceData.getData(), settings.getInt(getFileName()));
	}

	@Override
	protected boolean isCaptionEditable() {
		return true;
	}

	@Override
	protected boolean isDeletable() {
		return true;
	}

	@Override
	protected org.mapsforge.a.a.a_2 getMapLocation() {
		return getDatabase().getPoiLocation(settings.getInt(getFileName()));
	}

	@Override
	protected PoiItem findPicture(String fileName) {
		return getTripDataManager().getPictureInfo(fileName, -1, false);
	}

	@Override
	protected void savePicture(PoiItem picture) {
		 // A null picture is ignored; otherwise the caption, legend and time are saved under the
		 // picture's name.
		 if(picture != null ) {
			getTripDataManager().updateEntryText(picture.name, picture.legend, picture.getTimeMillis());
		 }
	}

	@Override
	protected Cursor getPicturesCursor() {
		Intent intent = getIntent();
		int[] pois = intent.getIntArrayExtra("KY_POI_LIST");
		Cursor picturesCursor = null;
		// A missing or empty id list yields a null cursor.
		if (pois != null && pois.length > 0) {
			picturesCursor = getTripDataManager().queryPoiCursor(pois);

			int oid = settings.getInt(getFileName());
			// An id of 0 or less keeps the base class's starting position. Otherwise the scan
			// stops at the first row whose first column matches, leaving the cursor on that row.
			if (oid > 0) {
				for (int i = 0; i < picturesCursor.getCount(); i++) {
					picturesCursor.moveToPosition(i);
					if (picturesCursor.getInt(0) == oid) {
						currentPosition = i;
						break;
					}
				}
			}
		}
		return picturesCursor;
	}

	@Override
	protected PoiItem getPicture(String fileName) {
		MapMarker marker = getTripDataManager().getMapMarker(fileName);
		return new PoiItem(marker);
	}

	@Override
	protected void openJournalEntry(int indexInList, int numberOfItems, PoiItem picture) {
		GuideNavigator.getInstance();
		int rowId = picture.rowId;
		PoiScreenTracker.getInstance();
		getIntent();
		// Opens the place results screen for the picture's row id, with the trip-journal route
		// type and the total number of items.
		GuideNavigator.showSearchResultsPoi(this,
				rowId,
				-1,
				RouteType.TRIP_JOURNAL,
				true,
				numberOfItems);
	}

}
