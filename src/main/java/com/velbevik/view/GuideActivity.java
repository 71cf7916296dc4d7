/*
 * Main guide screen: it starts session tracking, inflates the guide layout and acts as the
 * listener for the dialogs and fragments it hosts. Selections from category and item dialogs start
 * background tasks (OpenDocumentTask, VisitQueryTask) or further dialogs, while geofence, title
 * and primary-action callbacks reload the guide fragment's subjects. Location results for the
 * augmented-reality and nearby buttons open those screens once checkArrival passes. Permission
 * results either continue the check or prompt the user to open settings.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.fragment.GuideActivityFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.CategorySelectListener;
import com.velbevik.view.fragment.dialog.GeofenceSettingsListener;
import com.velbevik.view.fragment.dialog.ItemSelectionListener;
import com.velbevik.view.fragment.dialog.LocationActionListener;
import com.velbevik.view.fragment.dialog.SubjectSelectListener;
import com.reor_global.barbados.guide.R;

public class GuideActivity extends AbstractMtripActivity implements PageSelectListener, TitleListener, CategoryListener, GeofenceSettingsListener, CategorySelectListener, ItemSelectionListener,
		SubjectSelectListener, LocationActionListener {
	private int red;
	private int green;
	private int blue;
	private View leftPanel;
	private View rightPanel;
	private View overlayView;

	@Override
	protected void onDestroy() {
		// View references are cleared only after the base teardown returns.
		super.onDestroy();
		leftPanel = null;
		rightPanel = null;
		overlayView = null;
	}

	@Override
	public final void onLocationCheckRequired() {
		// Resets the share setting through settings before the screen closes.
		settings.resetShouldShareOnFb();
		finish();
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		// Any failure during setup is logged instead of propagating; if it happens before
		// setContentView, the layout stays unset.
		try {
			super.onSetup(savedInstanceState);
			new DebugLog("START-trackView" + getClass().toString());
			trackScreenIfEnabled("Guide", true);

			final Context context = getApplicationContext();
			// Session setup and the two calls below are best effort; an exception from any of them
			// is ignored and setup continues.
			try {
				SessionUtils.init(context);
				com.a.a.a_2.a("current", SessionUtils.getSessionId());
				com.a.a.a_2.a("language", AppPreferences.getLocale(context).getLanguage());
			} catch (Exception e) {
				// silence is golden
			}

			// Splits the ARGB color into channels. For 0xFF336699, red is (0xFF336699 >> 16) &
			// 0xff = 0x33 = 51, green is 0x66 = 102 and blue is 0x99 = 153; the alpha byte is
			// dropped.
			int guideCellBkg = AppUtils.getColor(context, R.color.guideCellBkg);
			red = (guideCellBkg >> 16) & 0xff;
			green = (guideCellBkg >> 8) & 0xff;
			blue = (guideCellBkg >> 0) & 0xff;

			setContentView(R.layout.guide_activity_alternative);

			((ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).highlightTab(R.id.guideRL);

			// The returned navigator instance is discarded here.
			GuideNavigator.getInstance();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 55 is handled entirely here without calling the base class; every other code
		// goes to the base first.
		switch (requestCode) {
			case 55: {
				try
				{
					// The two flags are always opposite: an OK result marks geofencing active, and
					// any other result, including cancel, marks it as an issue.
					settings.setBoolean("IS_GEOFENCE_AS_ISSUE", resultCode != RESULT_OK);
					settings.setBoolean("IS_GEOFENCE_ACTIVED", resultCode == RESULT_OK);
					((GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment)).reloadSubjects();
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				// After the base handling, an OK result for request 35 rebuilds the activity.
				if (requestCode == 35 && resultCode == Activity.RESULT_OK)
				{
					recreateActivity();
				}
			}
		}
	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return true;
	}

	@Override
	public final void onLocationResult(int requestCode, int poiID, Location location)
	{
		// poiID here carries the id of the button that asked for the location.
		if (poiID == R.id.augmentedRealityBtn)
		{
			WaitingDialog.dismiss(getSupportFragmentManager());
			// For augmented reality, any failed arrival check falls back to isLocationReady.
			if(checkArrival(location, getDatabase(), true)) {
				GuideNavigator.getInstance().openAugmentedReality((Activity) this);
			} else {
				isLocationReady();
            }
		}
		else if (poiID == R.id.nearByBtn)
		{
			WaitingDialog.dismiss(getSupportFragmentManager());
			if (checkArrival(location, getDatabase(), true))
			{
				GuideNavigator.getInstance().openAroundMe(this);
			}
			else if (location == null)
			{
				// Reached only when checkArrival fails and the location is null; a non-null
				// location that fails the check does nothing here, unlike the augmented-reality
				// branch.
				isLocationReady();
			}
		}
	}

	@Override
	public final void onGeofenceCheck()
	{
		// Only closes the waiting dialog; no other state changes on a geofence check.
		WaitingDialog.dismiss(getSupportFragmentManager());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is examined; a null or empty array falls into the denial
		// branch.
		if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			switch (requestCode)
			{
				// Code 52 continues the nearby location check; codes 54 and 55 both move on to the
				// camera permission check.
				case 52:
				{
					ActivityHelper.checkLocationForNearby(GuideActivity.this);
					break;
				}
				case 54:
				case 55:
				{
					ActivityHelper.checkCameraPermission(GuideActivity.this);
					break;
				}
				default:
			}
		}
		else
		{
			// On denial, code 55 prompts to enable the camera and codes 52 and 54 prompt for
			// location, each dialog tagged with its own id (1446, 1445); other codes are ignored.
			switch (requestCode)
			{
				case 55:
				{
					showLoadingDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
							1446);
					break;
				}
				case 52:
				case 54:
				{
					showLoadingDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
							1445);
					break;
				}
				default:
			}
		}
	}

	@Override
	public void onPageSelected(final int fragment) {
	}

	@Override
	public final void onItemSelected(int selectedPoiIndex) {
		CategoryDialog.show2(getSupportFragmentManager(), selectedPoiIndex);
	}

	@Override
	public final void onItemSelected2(final int poiID) {
		// Checks off the UI thread whether the document is downloaded, then opens it as
		// OpenDocumentTask decides.
		new OpenDocumentTask(this, poiID).execute();
	}

	@Override
	public final void onPrimaryAction()
	{
		try
		{
			((GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment)).reloadSubjects();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final void onSecondaryAction()
	{
	}

	@Override
	public final void onCategorySelected(int poiID, int categoryId)
	{
		GuideNavigator.getInstance().showSelectionDialog(-1, poiID, categoryId, -1, getSupportFragmentManager());
	}

	@Override
	public final void onItemsChosen(final int categoryId, final int poiId) {
		// The task takes poiId before categoryId, the reverse of this callback's parameter order.
		new VisitQueryTask(this, poiId, categoryId).execute();
	}

	@Override
	public final boolean isEditable()
	{
		return false;
	}

	@Override
	public final void onTitleChanged()
	{
		try
		{
			((GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment)).reloadSubjects();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final boolean isEnabled()
	{
		return true;
	}

	@Override
	public final void onGeofenceChanged()
	{
		try
		{
			((GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment)).reloadSubjects();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

}
