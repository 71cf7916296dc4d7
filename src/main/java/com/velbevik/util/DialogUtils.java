package com.velbevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.map.MtripMap;
import com.velbevik.model.DayPlan;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

/**
 * Small screen helpers shared by the activities and fragments: the keyboard, backgrounds, the
 * city-area line of the place rows, the stored sort, the stored map position and the day range
 * chosen for a place.
 */
public final class DialogUtils {

	// ---- keyboard ----

	public static void showKeyboard(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/** A note field opens ready to type. */
	public static void configureEditText(EditTextMtrip editText) {
		showKeyboard(editText.getEditText());
	}

	public static void styleEditText(EditTextMtrip editText) {
		configureEditText(editText);
	}

	// ---- views ----

	public static void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, BitmapDrawable drawable) {
		if (view != null) {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void setViewBackground(View view, BitmapDrawable drawable) {
		setBackgroundDrawable(view, drawable);
	}

	public static void setDrawable(View view, BitmapDrawable drawable) {
		setBackgroundDrawable(view, drawable);
	}

	public static void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public static void setImageDrawable(ImageView imageView, Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	/** The progress bar of the host screen, when it has one. */
	public static void setProgressVisibility(FragmentActivity activity, int visibility) {
		if (activity != null) {
			View progress = activity.findViewById(R.id.progressBar);
			if (progress != null) {
				progress.setVisibility(visibility);
			}
		}
	}

	public static void showDialog(FragmentActivity activity, int visibility) {
		setProgressVisibility(activity, visibility);
	}

	/** Two columns of places on a large screen, one otherwise. */
	public static int getColumnCount(Context context) {
		int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
	}

	/** The label of the negative button of the error dialogs. */
	public static String getErrorTitle(Context context) {
		return context.getString(R.string.Cancel);
	}

	public static String getDialogTag(Activity activity) {
		return getErrorTitle(activity);
	}

	// ---- the city-area line of a place row ----

	/**
	 * Shows the city area of the row, or its municipality when municipalityFirst is set or the
	 * area is blank; hides the line when both are blank. Returns whether the line shows.
	 */
	public static boolean showCityArea(TextView view, boolean municipalityFirst, Cursor cursor, int municipalityColumn, int cityAreaColumn) {
		String municipality = municipalityColumn >= 0 ? cursor.getString(municipalityColumn) : null;
		String cityArea = cityAreaColumn >= 0 ? cursor.getString(cityAreaColumn) : null;
		String text = municipalityFirst ? municipality : cityArea;
		if (AppUtils.isBlankString(text)) {
			text = municipalityFirst ? cityArea : municipality;
		}
		boolean shown = !AppUtils.isBlankString(text);
		view.setText(shown ? text.trim() : "");
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
		return shown;
	}

	public static boolean bindCityArea(TextView view, boolean municipalityFirst, Cursor cursor, int municipalityColumn, int cityAreaColumn) {
		return showCityArea(view, municipalityFirst, cursor, municipalityColumn, cityAreaColumn);
	}

	public static boolean setCityArea(TextView view, boolean municipalityFirst, Cursor cursor, int municipalityColumn, int cityAreaColumn) {
		return showCityArea(view, municipalityFirst, cursor, municipalityColumn, cityAreaColumn);
	}

	public static boolean bindLocation(TextView view, boolean municipalityFirst, Cursor cursor, int municipalityColumn, int cityAreaColumn) {
		return showCityArea(view, municipalityFirst, cursor, municipalityColumn, cityAreaColumn);
	}

	public static boolean shouldShowSeparator(TextView view, boolean municipalityFirst, Cursor cursor, int municipalityColumn, int cityAreaColumn) {
		return showCityArea(view, municipalityFirst, cursor, municipalityColumn, cityAreaColumn);
	}

	// ---- the sort of a list ----

	/**
	 * The sort the user chose for this list, stored under sortPrefKey; by date for events, by
	 * popularity otherwise.
	 */
	public static String buildGuideHeader(int subjectId, boolean isEvent, DayPlan trip, String sortPrefKey, AttractionDao dao) {
		return AppPreferences.getInstance(dao.context).getPref(sortPrefKey,
				isEvent ? "ac_date" : MtripUtils.getDefaultSortField());
	}

	public static String getSortMode(int subjectId, boolean isEvent, DayPlan trip, String sortPrefKey, AttractionDao dao) {
		return buildGuideHeader(subjectId, isEvent, trip, sortPrefKey, dao);
	}

	public static String buildMarkerTitle(int subjectId, boolean isEvent, DayPlan trip, String sortPrefKey, AttractionDao dao) {
		return buildGuideHeader(subjectId, isEvent, trip, sortPrefKey, dao);
	}

	/** Shows the guide's title of the sort. */
	public static void setSortLabel(AbstractMtripActivity activity, String sortKey, TextView view) {
		view.setText(activity.getDatabase().getSubjectTitle(sortKey));
	}

	// ---- the journal ----

	public static void openJournal(Activity activity) {
		GuideNavigator.getInstance().openJournal(activity, false);
	}

	public static void showJournal(Activity activity) {
		openJournal(activity);
	}

	// ---- the stored map position ----

	/**
	 * Stores the map's centre and zoom under the keys that AbstractMapFragment.hasSavedPosition
	 * and the map fragments read: "latitude_", "longitude_" and "zoomLevel_" + the class name +
	 * "_" + the session key.
	 */
	public static void storeMapPosition(MtripMap map, Class<?> screen, AppPreferences prefs, Context context) {
		SessionUtils.init(context);
		persistMapState(map, screen, null, prefs);
	}

	/** As storeMapPosition, for the session already loaded. */
	public static void persistMapState(MtripMap map, Class<?> screen, String screenName, AppPreferences prefs) {
		a_2 center = map.getMapCenter();
		if (center == null) {
			return;
		}
		String suffix = screen.getName() + "_" + SessionUtils.getUserId();
		prefs.setFloat("latitude_" + suffix, (float) center.getLatitude());
		prefs.setFloat("longitude_" + suffix, (float) center.getLongitude());
		prefs.setInt("zoomLevel_" + suffix, map.getZoomLevel2());
	}

	public static void storeMapState(MtripMap map, Class<?> screen, String stateId, AppPreferences prefs) {
		persistMapState(map, screen, null, prefs);
	}

	public static void configureMapIntent(MtripMap map, Class<?> screen, boolean hasSavedPosition, AppPreferences prefs) {
		persistMapState(map, screen, null, prefs);
	}

	public static void positionMap(MtripMap map, Class<?> screen, boolean hasSavedPosition, AppPreferences prefs) {
		persistMapState(map, screen, null, prefs);
	}

	public static void applyMapPosition(MtripMap map, Class<?> screen, boolean hasSavedPosition, AppPreferences prefs) {
		persistMapState(map, screen, null, prefs);
	}

	// ---- the days chosen for a place (DatesSelectedListener) ----

	/** Books the place for the trip's days from fromDay to toDay (1-based, inclusive). */
	public static void setDate(AbstractMtripActivity activity, int idPoi, int fromDay, int toDay) {
		activity.getDatabase().addAccommodation(idPoi, fromDay, toDay, activity);
	}

	public static void show(AbstractMtripActivity activity, int idPoi, int fromDay, int toDay) {
		setDate(activity, idPoi, fromDay, toDay);
	}

	public static void applyTripDates(AbstractMtripActivity activity, int idPoi, int fromDay, int toDay) {
		setDate(activity, idPoi, fromDay, toDay);
	}

	public static void applyDates(AbstractMtripActivity activity, int idPoi, int fromDay, int toDay) {
		setDate(activity, idPoi, fromDay, toDay);
	}

	public static void applySelectedDate(AbstractMtripActivity activity, int idPoi, int fromDay, int toDay) {
		setDate(activity, idPoi, fromDay, toDay);
	}

	public static void handleDatesSelected(AbstractMtripActivity activity, int idPoi, int fromDay, int toDay) {
		setDate(activity, idPoi, fromDay, toDay);
	}

	/**
	 * Checks the coupon code with the coupon server, off the main thread, and consumes it when it
	 * is valid for this guide: then the screen refreshes; any other answer shows the error.
	 */
	public static void showPageDialog(final AbstractMtripActivity activity, final String couponCode, final com.velbevik.view.Refreshable refreshable) {
		final Context context = activity.getApplicationContext();
		final String product = SessionUtils.getSessionId(context);
		new android.os.AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Integer result = GuideConfigLoader.validatePromoCode(couponCode, product, product, context);
				if (result != null && result == 200) {
					result = GuideConfigLoader.consumePromoCode(couponCode, product, product, context);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null && result == 200) {
					refreshable.refresh();
				} else {
					activity.showErrorMessage(R.string.An_error_has_occured__please_try_later);
				}
			}
		}.execute();
	}
}
