/*
 * Hosts one guide fragment chosen from the launch intent and handles the callbacks its dialogs and
 * fragments send. onSetup tags crash reports with the session and language, splits the guide cell
 * colour into RGB fields and commits the chosen fragment to the back stack. Title, geofence and
 * primary-action callbacks reload subjects in the guide fragment. Item callbacks query the
 * database on a background thread, then open coupons, a PDF or a web view through GuideNavigator.
 * Permission results show a settings dialog on denial or continue the location or camera check.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.crashlog.core.ErrorHandler;
import com.velbevik.GuideNavigator;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.fragment.GuideActivityFragment;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.CategorySelectListener;
import com.velbevik.view.fragment.dialog.GeofenceSettingsListener;
import com.velbevik.view.fragment.dialog.ItemSelectionListener;
import com.velbevik.view.fragment.dialog.LocationActionListener;
import com.velbevik.view.fragment.dialog.SubjectSelectListener;
import com.velbevik.view.fragment.map.MapFragment;
import com.velbevik.view.fragment.trip.TripFragment;
import com.reor_global.barbados.guide.R;

import java.util.Arrays;
import java.util.List;

public class GuideD1Activity extends AbstractMtripActivity implements
		PageSelectListener, TitleListener, CategoryListener,
		GeofenceSettingsListener, CategorySelectListener,
		ItemSelectionListener, SubjectSelectListener, LocationActionListener {

	/**
	 * RGB channels of guideCellBkg, set in onSetup; the alpha byte is dropped.
	 */
	int colorRed, colorGreen, colorBlue;

	@Override
	public void onLocationResult(int requestCode, int resultCode, Location location) {
		// Ignore
	}

	@Override
	public boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public void onLocationCheckRequired() {
		// A count of 1 means only the transaction committed in onSetup is on the back stack; only
		// then are settings reset and the voyage opened.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			settings.resetSettings();
			GuideNavigator.getInstance().openVoyage(this);
		}

	}

	@Override
	protected void onSetup(Bundle bundle) {
		try {

			super.onSetup(bundle);
			new DebugLog("START-trackView"
					+ this.getClass().toString());
			trackScreenIfEnabled("Guide", true);
			Context appContext = getApplicationContext();
			// Failures here are ignored, so setup continues without the crash-report keys.
			try {
				SessionUtils.initSession(appContext);
				ErrorHandler.setCustomKey("current",
						SessionUtils.getSessionId());
				ErrorHandler.setCustomKey("language", AppPreferences
						.getLocale(appContext).getLanguage());
			} catch (Exception e) {
				// Not big deal
			}
			int guideBg = AppUtils.getColor(getApplicationContext(),
					R.color.guideCellBkg);

			// Each shift and 0xff mask keeps one byte; for 0xFF336699 this gives red 0x33 (51),
			// green 0x66 (102) and blue 0x99 (153).
			colorRed = (guideBg >> 16) & 0xff;
			colorGreen = (guideBg >> 8) & 0xff;
			colorBlue = (guideBg >> 0) & 0xff;
			setContentView(R.layout.guide_activity_container_d1);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The "facebook-session" extra picks the fragment: 1 guide, 2 trip, 3 map; any other
			// value replaces nothing, yet the transaction is still added to the back stack and
			// committed.
			int index = getIntent().getIntExtra("facebook-session", -1);
			switch (index) {
			case 1:
				ft.replace(R.id.fragment_container_main,
						new GuideActivityFragment());
				break;
			case 2:
				ft.replace(R.id.fragment_container_main, new TripFragment());
				break;
			case 3:
				ft.replace(R.id.fragment_container_main, new MapFragment());
				break;
			default:
				break;
			}
			ft.addToBackStack(null);
			ft.commit();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	@Override
	public void onPrimaryAction() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			// The lookup uses R.id.guideFragment; if it is null or of another type, the exception
			// is logged and no reload happens.
			GuideActivityFragment fragment = (GuideActivityFragment) fm
					.findFragmentById(R.id.guideFragment);
			fragment.reloadSubjects();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	@Override
	public void onSecondaryAction() {
		// Ignore
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// A null or empty result, or a first entry not granted, counts as denial, and only the
		// first entry is checked. 54 and 55 then show a Cancel/Settings dialog with ids 1445 and
		// 1446, and the return stops grant handling.
		if (grantResults == null || grantResults.length <= 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case 54:
				showLoadingDialog(getString(R.string.Cancel),
						getString(R.string.Settings),
						getString(
								R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
								getString(R.string.app_icone_name)),
						1445);
				break;
			case 55:
				showLoadingDialog(getString(R.string.Cancel),
						getString(R.string.Settings),
						getString(
								R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__,
								getString(R.string.app_icone_name)),
						1446);
				break;
			default:
				// Ignore
				break;
			}
			return;
		}
		// On grant, 52 runs the nearby location check, and 54 and 55 both run the camera
		// permission check.
		switch (requestCode) {
		case 52:
			ActivityHelper.checkLocationForNearby(this);
			break;
		case 54:
		case 55:
			ActivityHelper.checkCameraPermission(this);
			break;
		default:
			// Ignore
			break;
		}

	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void onItemSelected(int position) {
		CategoryDialog.show2(getSupportFragmentManager(), position);

	}

	@Override
	public void onCategorySelected(int subjectId, int categoryId) {
		GuideNavigator.getInstance();
		GuideNavigator.showSelectionDialog(-1, subjectId, categoryId, -1,
				getSupportFragmentManager());
	}

	@Override
	public void onGeofenceChanged() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			GuideActivityFragment fragment = (GuideActivityFragment) fm
					.findFragmentById(R.id.guideFragment);
			fragment.reloadSubjects();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	@Override
	public void onPageSelected(int position) {
		// Ignore

	}

	@Override
	public void onTitleChanged() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			GuideActivityFragment fragment = (GuideActivityFragment) fm
					.findFragmentById(R.id.guideFragment);
			fragment.reloadSubjects();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	@Override
	public void onItemsChosen(final int subjectId, final int categoryId) {

		new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(Void... params) {
				// showRelated is true only when the category has more than one picture; the cursor
				// is closed in finally even if getCount throws.
				Cursor pictures = getDatabase().queryCategoryPictures(
						categoryId, false);
				boolean showRelated;
				try {
					showRelated = pictures.getCount() > 1;
				} finally {
					pictures.close();
				}

				List<Integer> selectedAttractionIds = Arrays
						.asList(new Integer[] { subjectId });

				// A subjectId of zero or less counts as needing the selector without a database
				// query; otherwise the multiple-attractions check decides.
				boolean hasSelectorPopUp = subjectId <= 0
						|| getDatabase().hasMultipleAttractions(categoryId,
								subjectId);

				// The three values are packed in a fixed order, and onPostExecute unpacks them by
				// index.
				return new Object[] { showRelated, selectedAttractionIds,
						hasSelectorPopUp };
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				// A finishing activity or a null or wrong-length result opens nothing.
				if (isFinishing() || result == null || result.length != 3) {
					return;
				}
				final List<Integer> selectedAttractions = ((List<Integer>) result[1]);
				final boolean showRelated = Boolean.valueOf(result[0]
						.toString());
				final boolean hasSelectorPopUp = Boolean.valueOf(result[2]
						.toString());
				// The coupon list opens only when both flags are true. For example, a category
				// with 3 pictures and subject 7 with several attractions opens the list, while a
				// single picture opens the single coupon for [7].
				if (!showRelated || !hasSelectorPopUp) {
					GuideNavigator.getInstance().openCouponSingle(
							selectedAttractions, categoryId,
							GuideD1Activity.this);
				} else {
					GuideNavigator.getInstance();
					GuideNavigator.openCouponList(GuideD1Activity.this,
							categoryId, selectedAttractions);
				}
			}
		}.execute();

	}

	@Override
	public void onItemSelected2(final int articleId) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// If the sync check throws, -1 stays and neither branch in onPostExecute runs.
				int flag = -1;
				try {
					if (getDatabase().isBookingSynced(articleId)) {
						flag = 200;
					} else {
						flag = 201;
					}
				} catch (Exception e) {
					// Ignore
				}

				return flag;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (isFinishing()) {
					return;
				}
				if (result == 200) {
					PdfLauncher.launch(articleId, GuideD1Activity.this);
				} else if (result == 201) {
					GuideNavigator.getInstance();
					GuideNavigator.openWebViewWithBackground(
							GuideD1Activity.this,
							getDatabase().getArticleHtml(articleId), "",
							"file://"
									+ StoragePaths.getInstance(getApplicationContext())
											.getCurrentUserPath(
													getApplicationContext())
									+ "/files", Color.BLACK);
				}
			}
		}.execute();
	}

}
