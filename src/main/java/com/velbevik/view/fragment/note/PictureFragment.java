/*
 * Shows one picture at a time full screen, pages through a cursor of pictures by fling or by
 * buttons, and offers caption editing, deletion, locating on a map and sharing. onViewCreated
 * wires the buttons and touch handling, and onActivityCreated then builds the PictureNavigator
 * from loadCursor() and the "current_selection" argument, so the click handlers that use the
 * navigator depend on that order. Subclasses supply the data side through the abstract methods:
 * loading the cursor, finding, saving and checking items, binding the caption and opening the
 * journal. Dialog answers, activity results, permission results and import callbacks come back
 * into this class and update the navigator, which reads photoView, photoCountText, commentText and
 * fullScreen directly.
 */
package com.velbevik.view.fragment.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.BrowserMode;
import com.velbevik.enums.MapMode;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.model.PoiItem;
import com.velbevik.osm.items.MapArea;
import com.velbevik.task.ImportListener;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.album.ShareOptionsDialog;
import com.velbevik.view.component.ZoomableImageView;
import com.velbevik.view.fragment.FacebookShareFragment;
import com.velbevik.view.fragment.JournalActionListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.journal.JournalPoiListFragment;
import com.velbevik.view.journal.GuideTripJournalAlbumActivity;
import com.velbevik.view.journal.GuideTripJournalEditNoteAlbumActivity;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.io.File;

public abstract class PictureFragment extends FacebookShareFragment
implements GestureDetector.OnGestureListener, ImportListener, NoteSaveListener,
PageActionListener, ListItemSelectionListener
{
	/**
	 * Start index, taken from the "current_selection" argument in onActivityCreated and clamped to
	 * 0 when negative; later paging is tracked by the navigator's getPosition().
	 */
	protected int								position;

	/**
	 * Created in onActivityCreated and released and cleared in onDestroy, so callbacks that may
	 * run outside that window check it for null first.
	 */
	PictureNavigator						navigator;
	ZoomableImageView						photoView;
	GestureDetector							gestureDetector;
	TextView									photoCountText, commentText;
	/**
	 * Toggled by each single tap; PictureNavigator.updateComment reads it to hide the caption
	 * while in full screen.
	 */
	boolean										fullScreen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.more_album_picture_full_sreen_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		final Context c = getSafeContext();
		commentText = (TextView) view.findViewById(R.id.commentTV);
		commentText.setTypeface(FontLoader.openSansRegularFont(c));

		photoView = (ZoomableImageView) view.findViewById(R.id.photoImageView);
		fullScreen = false;
		// This fragment is the listener, so the onDown, onSingleTapUp and onFling methods below
		// receive the gestures.
		gestureDetector = new GestureDetector(getSafeContext(), this);
		final View takePhotoButton = view.findViewById(R.id.takePictureBtn);
		// INVISIBLE rather than GONE keeps the button's space in the layout on devices without a
		// camera.
		takePhotoButton.setVisibility(AppUtils.hasCamera(c) ? View.VISIBLE : View.INVISIBLE);
		takePhotoButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GuideNavigator.getInstance().takePicture(
							(AbstractMtripActivity) PictureFragment.this.getActivity());
				}
			});
		photoCountText = (TextView) view.findViewById(R.id.titleNumberOfPhotos);

		// Every touch on the photo goes to the gesture detector, and its return value decides
		// whether the view keeps receiving the rest of the gesture.
		photoView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					return gestureDetector.onTouchEvent(motionEvent);
				}
			});

		final View locateOnMapButton = view.findViewById(R.id.locateOnMapIV);
		locateOnMapButton.setVisibility(View.VISIBLE);
		locateOnMapButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final PoiItem item = createItem(navigator.getCurrentValue());

					final double longitude = item.getLongitude();
					final double latitude = item.getLatitude();

					// The bounding box may be null, which is why the first condition below checks
					// it before calling containsPoint.
					final MapArea mapLimits = getDatabase()
							.findBoundingBox(true, true);

					// By precedence this reads valid && (inside mapLimits || (main-only database
					// && a bounding box exists at the point)); e.g. a valid point with null
					// mapLimits still takes this branch when the database is main-only and
					// getBoundingBoxAt finds a box.
					if (GeoUtils.isValidLocation(latitude, longitude)
							&& (mapLimits != null && mapLimits.containsPoint(new a_2(
									latitude, longitude))
									|| (getDatabase().isMainOnly() && getDatabase().getBoundingBoxAt(
											new a_2(latitude, longitude), false) != null)))
					{
						AppPreferences.setLatitude(latitude, 1, getSafeContext());
						AppPreferences.setLongitude(longitude, 1, getSafeContext());
						getArguments().getInt("id_poi_key_of_br");
						openJournal(navigator.getPosition(), item);
					}
					else if ((latitude != -500.0
							&& longitude != -500.0 && (latitude != 0 || longitude != 0)))
					{
						// The tag carries the coordinates as "lat;lon", e.g. "45.5;-73.6";
						// onPageAction splits it again when the user confirms this dialog.
						GuideNavigator
								.getInstance()
								.showDialogWithTag(
										PictureFragment.this.getActivity().getSupportFragmentManager(),
										getString(R.string.Cancel),
										getString(R.string.OK),
										getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map)
												+ "\n"
												+ getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
										R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map,
										latitude + ";" + longitude);
					}
					else if ((latitude == -500.0 && longitude == -500.0)
							|| (latitude == 0 && longitude == 0))
					{
						// When the database has no main city center, the picture's own coordinates
						// are used instead; the zoom is one level above the bounding-box tile.
						final a_2 center = getDatabase().getMainCityCenter();

						GuideNavigator.getInstance().openLocateOnMapNoActivity(
								MapMode.LOCATION_ON_PICTURE,
								center != null ? center.getLatitude() : latitude,
								center != null ? center.getLongitude() : longitude,
								getDatabase().findBoundingBoxTile(false, false, false).level + 1,
								getActivity(),
								navigator.getPosition());
					}
				}
			});

		final View editCaptionButton = view.findViewById(R.id.editCaptionIV);
		editCaptionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opened in the child fragment manager with the current picture path.
					EditNoteDialogFragment.newInstance(getChildFragmentManager(),
							navigator.getCurrentValue());
				}
			});

		final View deleteButton = view.findViewById(R.id.deleteIV);
		deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The confirmation is identified by the string id, which comes back as the
					// actionId of onPageAction.
					GuideNavigator.getInstance()
							.showDialogWithLabels(
									getChildFragmentManager(),
									getString(R.string.delete),
									getString(R.string.Are_you_sure_to_delete_this_picture),
									R.string.Are_you_sure_to_delete_this_picture,
									getSafeContext());
				}
			});

		view.findViewById(R.id.shareIV).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Sharing is offered only when the current path maps to an item; otherwise an
					// OK dialog is shown instead.
					if (hasItem(navigator.getCurrentValue()))
					{
						ShareOptionsDialog.newInstance(getChildFragmentManager());
					}
					else
					{
						GuideNavigator.showOkDialog(
								(AbstractMtripActivity) PictureFragment.this.getActivity(),
								getString(R.string.No_Pictures));
					}
				}
			});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getArguments() must hold "current_selection"; a missing key yields 0.
		position = getArguments().getInt("current_selection");
		if (position < 0)
		{
			position = 0;
		}
		// Built here rather than in onViewCreated so that getView() already holds the
		// previous/next buttons; "ZIMAGEFILENAME" is the column whose values getCurrentValue()
		// returns as picture paths.
		navigator = new PictureNavigator(this, loadCursor(),
				getView().findViewById(R.id.previousPictureRL),
				getView().findViewById(R.id.nextPictureRL), position,
				"ZIMAGEFILENAME");
	}

	@Override
	protected final void shareNow(int type)
	{
		// Only type 304 loads the current bitmap and calls sharePhoto here; every type, including
		// 304, is then passed on to super.shareNow.
		switch (type)
		{
			case 304:
				final String photoPath = navigator.getCurrentValue();
				final Bitmap bitmap = getDao().loadBitmap(photoPath, getSafeContext());
				final String description = getDescription(photoPath);
				sharePhoto(bitmap, type);
				break;
		}
		super.shareNow(type);
	}

	@Override
	protected final void queueShare(int type)
	{
		// For type 305 a post is stored under "postcard_" plus the path, e.g. "/pics/a.jpg" gives
		// key "postcard_/pics/a.jpg", with the path in "picture_local"; the toast is shown for any
		// type.
		switch (type)
		{
			case 305:
				final Bundle b = new Bundle();
				final String photoPath = navigator.getCurrentValue();
				b.putString("picture_local", photoPath);
				getDatabase().savePost("postcard_" + photoPath, b);
				break;
		}
		MtripUtils.showStartToastResource(getActivity(),
				R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
	}

	protected abstract void openJournal(int position, PoiItem item);

	/**
	 * Returning true on the down event makes the touch listener claim the gesture, so the later
	 * tap and fling callbacks are delivered.
	 */
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	/**
	 * Flips between full screen and normal: one window flag is added and its opposite cleared so
	 * they never both apply, the banners and the top gradient are hidden or shown to match, and
	 * the caption is refreshed or hidden through updateComment.
	 */
	public boolean onSingleTapUp(MotionEvent e)
	{
		fullScreen = !fullScreen;
		final boolean fullscreen = fullScreen;

		final View bottomBanner = getView().findViewById(R.id.bannerDownGuidePhotoLL);
		final View topBanner = getView().findViewById(R.id.bannerTopGuidePhotoLL);
		final View backgroundTopGradiant = getView().findViewById(R.id.backgroundBannerTopIV);

		final Window window = getActivity().getWindow();
		if (fullscreen)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			topBanner.setVisibility(View.GONE);
			bottomBanner.setVisibility(View.GONE);
			backgroundTopGradiant.setVisibility(View.GONE);
		}
		else
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topBanner.setVisibility(View.VISIBLE);
			bottomBanner.setVisibility(View.VISIBLE);
			backgroundTopGradiant.setVisibility(View.VISIBLE);
		}
		if (navigator != null)
		{
			navigator.updateComment();
		}
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// A fling with more than 250 px of vertical travel is ignored; otherwise a horizontal
		// travel above 120 px with |velocityX| above 200 pages: e.g. x from 400 to 200 at -800
		// px/s gives 200 > 120 and moves to the next picture.
		final double yDiff = Math.abs(e1.getY() - e2.getY());
		if (yDiff > 250f)
		{
			return false;
		}
		if ((e1.getX() - e2.getX()) > 120 && (Math.abs(velocityX) > 200))
		{
			// Swipe vers la gauche
			if (navigator != null)
			{
				navigator.showNext();
			}
		}
		else if ((e2.getX() - e1.getX()) > 120 && (Math.abs(velocityX) > 200))
		{
			// Swipe vers la droite
			if (navigator != null)
			{
				navigator.showPrevious();
			}
		}
		else if ((e1.getY() - e2.getY()) > 120 && (Math.abs(velocityX) > 200))
		{
			// Swipe vers le haut
		}
		else if ((e2.getY() - e1.getY()) > 120 && (Math.abs(velocityX) > 200))
		{
			// Swipe vers le bas
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results with codes 84, 90, 91 or 923 are handled here and return early;
		// every other case falls through to super.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 84:
					// The image file name is read from the activity settings under
					// "C_IMAGE_FILE_NAME_" and wrapped as a file URI for geocodeIntent, rather
					// than using the returned data.
					Intent intentData = new Intent();
					final String imageName = ((AbstractMtripActivity) getActivity())
							.getSettings().getValue("C_IMAGE_FILE_NAME_");
					intentData.setData(Uri.fromFile(new File(imageName)));

					geocodeIntent(intentData);
					return;

				case 90:
					return;

				case 91:
					shareItem(304);
					return;

				case 923:
					// A missing data intent or a missing "LOCATION_BUNDLE_KEY" bundle leaves the
					// picture unchanged; otherwise the returned center coordinates are saved for
					// the current picture.
					if (data != null)
					{
						final Bundle b = data
								.getBundleExtra("LOCATION_BUNDLE_KEY");
						if (b != null)
						{
							final double intentLatitude = b
									.getDouble("center_latitude_key");
							final double intentLongitude = b
									.getDouble("center_longitude_key");
							saveLocation(intentLatitude, intentLongitude,
									navigator.getCurrentValue());
						}
					}
					return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract void saveLocation(double intentLatitude,
			double intentLongitude, String picture);

	protected abstract void geocodeIntent(Intent data);

	protected abstract PoiItem createItem(String hashedPath);

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The navigator is released while its fragment fields are still set, because release()
		// reaches the activity's image loader through the fragment.
		if (navigator != null)
			navigator.release();

		photoCountText = null;
		commentText = null;
		photoView = null;
		navigator = null;
		gestureDetector = null;
		gestureDetector = null;
	}

	protected abstract void saveItem(PoiItem notePicture);

	protected abstract boolean hasItem(String hp);

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults)
	{
		switch (requestCode)
		{
			// Null or empty grantResults count as denied; when granted, the share task runs for
			// the current picture, and when denied a dialog offers a way to the settings.
			case 9090:
			{
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Permission was granted
					if (navigator != null)
					{
						new PictureShareTask(this).execute(navigator.getCurrentValue());
					}
				}
				else
				{
					// Permission denied
					((AbstractMtripActivity) getActivity())
							.showLoadingDialog(
									getString(R.string.Cancel),
									getString(R.string.Settings),
									getString(
											R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
											getString(R.string.app_icone_name)),
									1447);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				break;
		}

	}

	@Override
	public final void onItemSelected(int id, int selection)
	{
		// Only list id 1046 is handled; selection 12111111 opens a postcard, whose variant depends
		// on isJournalAlbum, 12111112 runs the share task and 12111113 calls shareItem(304); any
		// other id or selection is ignored.
		switch (id)
		{
			case 1046:
				switch (selection)
				{
					case 12111111:
						if (isJournalAlbum())
						{
							GuideNavigator.getInstance().openPostCardJournal(
									getArguments().getInt("id_poi_key_of_br"),
									getActivity(), navigator.getCurrentValue(),
									BrowserMode.MORE_PICTURE);
						}
						else
						{
							GuideNavigator.getInstance().openPostCardWithFile(
									getArguments().getInt("id_poi_key_of_br"),
									getActivity(), navigator.getCurrentValue(),
									BrowserMode.MORE_PICTURE,
									((AbstractMtripActivity) getActivity()).getIntent());
						}
						break;
					case 12111112:
						if (navigator != null)
						{
							new PictureShareTask(this).execute(navigator.getCurrentValue());
						}
						break;
					case 12111113:
						shareItem(304);
						break;
				}
				break;
		}
	}

	/**
	 * True when this fragment is a JournalPoiListFragment or its activity is one of the two
	 * journal album activities; this picks the postcard variant here and the bitmap source in
	 * PictureShareTask.
	 */
	final boolean isJournalAlbum()
	{
		return this instanceof JournalPoiListFragment
				|| getActivity() instanceof GuideTripJournalAlbumActivity
				|| getActivity() instanceof GuideTripJournalEditNoteAlbumActivity;
	}

	@Override
	public final void onPageSelected(int i, String tag)
	{
	}

	@Override
	public final void onPageAction(int actionId, String tag)
	{
		// The position to show after deletion steps back one when the last of several pictures is
		// current: position 4 of 5 gives 3, position 2 of 5 stays 2, and a single picture gives 0.
		if (actionId == R.string.Are_you_sure_to_delete_this_picture)
		{
			int reload = navigator.getPosition();
			final int total = navigator.getCount();
			if (reload == total - 1 && total > 1)
			{
				reload--;
			}
			else if (reload >= total - 1)
			{
				reload = total - 1;
			}
			// When isSaved returns false for the current path an error message is shown; the steps
			// below run either way.
			if (!isSaved(navigator.getCurrentValue()))
			{
				((AbstractMtripActivity) getActivity())
						.showErrorMessage(R.string.The_picture_can_t_be_deleted__Please_try_later);
			}
			// An activity implementing JournalActionListener handles the end of the edit itself;
			// otherwise a last remaining picture closes the parent dialog or asks the activity for
			// a location check, and any other case reloads the cursor at the computed position.
			if (getActivity() instanceof JournalActionListener)
			{
				((JournalActionListener) getActivity()).onEditFinished();
			}
			else
			{
				if (total == 1)
				{
					if (getParentFragment() instanceof DialogFragment)
					{
						((DialogFragment) getParentFragment()).dismiss();
					}
					else
					{
						((AbstractMtripActivity) getActivity()).onLocationCheckRequired();
					}
				}
				else
				{
					// update cursor
					navigator.swapCursor(loadCursor(), reload);
				}
			}
		}
		// Confirming the outside-the-map dialog opens a maps query in the browser, using the
		// "lat;lon" tag when it splits into exactly two parts and the subclass's getMapLayer()
		// point otherwise; commas become dots so a decimal comma does not break the query, and any
		// exception is only logged.
		if (actionId == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map)
		{
			if (isActive())
			{
				try
				{
					if (tag != null)
					{
						final String[] latlong = tag.split(";");
						if (latlong != null && latlong.length == 2)
						{
							GuideNavigator.getInstance().openUrlInBrowser(
									String.format("http://maps.google.com/maps?q=%s,%s",
											latlong[0].replace(',', '.'),
											latlong[1].replace(',', '.')),
									getActivity());
							return;
						}
					}

					final a_2 point = getMapLayer();
					if (point != null)
					{
						final String latitude = String.valueOf(point.getLatitude())
								.replace(',', '.');
						final String longitude = String.valueOf(point.getLongitude())
								.replace(',', '.');
						GuideNavigator.getInstance().openUrlInBrowser(
								String.format("http://maps.google.com/maps?q=%s,%s",
										latitude,
										longitude),
								getActivity());
					}
				}
				catch (Exception e)
				{
					AppUtils.logException(e, false);
				}

			}
		}
	}

	protected abstract a_2 getMapLayer();

	@Override
	public final void saveNote(String hp, String note, long date)
	{
		if (navigator != null)
		{
			final PoiItem item = findItem(hp);
			item.setDate(new java.util.Date(date));
			item.legend = note;
			saveItem(item);
			navigator.updateCounter();
			navigator.updateComment();
		}
	}

	protected abstract void bindEntryView(String hp, TextView commentText);

	protected abstract PoiItem findItem(String hp);

	protected abstract Cursor loadCursor();

	protected abstract String getDescription(String ip);

	protected abstract boolean isSaved(String ip);

	protected abstract BitmapLoader getDao();

	@Override
	public final void onImportFinished(Integer new_entries, Integer update_entries,
			String pic)
	{
		// An update count of -110 skips the reload; otherwise the cursor is reloaded and the
		// navigator jumps to the position of pic, and swapCursor ignores a position that is
		// negative or past the end.
		if (update_entries != -110)
		{
			final Cursor c = loadCursor();
			navigator.swapCursor(c, getDatabase().findImagePosition(pic, c));
		}
	}

	@Override
	public final void onImportStarted(int min)
	{
		// The same progress id 93 is hidden by PictureShareTask.onPostExecute.
		showProgress(93);
	}

	@Override
	public final void onPageClosed(int page)
	{
	}

	public final Context getTaskContext()
	{
		return getSafeContext();
	}

	@Override
	public final boolean isCancelled()
	{
		// A task stops being wanted once this fragment starts closing.
		return isClosing();
	}

}
