/*
 * Shows a confirm dialog for adding an item to a trip: a date selector fills the title area, and a
 * single-choice list shows period types that the DAO returns for the day id stored in preferences.
 * The PageUrlSource getters build preference keys from a prefix, the class name and the
 * SessionUtils id. getFileName's key is read to pick the day and is reset when the dialog is
 * dismissed. Button clicks and the show event go to small listener classes that hold this
 * fragment, and ButtonEnableListener fills positiveButton once the dialog appears.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.datepicker.DateSelector;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.reor_global.barbados.guide.R;

public class AddToTripDialogFragment extends ConfirmDialog implements PageUrlSource {

	/**
	 * Set by ButtonEnableListener in onShow, so it is null until the dialog is on screen, and
	 * cleared again in onDestroy.
	 */
	Button positiveButton;

	/**
	 * Cursor behind the period-type choice list; this fragment owns it and closes it both before
	 * opening a replacement and in onDestroy.
	 */
	private Cursor periodTypesCursor;

	public static void showDialog(final android.support.v4.app.FragmentManager fm) {

		// Any earlier instance under the same tag is removed first so only one copy shows; the
		// class's toString serves as the tag for both remove and show.
		removeFragmentByTag(fm, AddToTripDialogFragment.class.toString());
		final AddToTripDialogFragment result = new AddToTripDialogFragment();

		Bundle args = new Bundle();
		args.putInt("facebook-session", 4223);
		result.setArguments(args);
		result.show(fm, AddToTripDialogFragment.class.toString());
	}

	@Override
	public final String getFormat() {
		// Each key is prefix, class name, "_" and session id, so different dialog classes and
		// users get distinct keys; SessionUtils is initialised on every call, which needs an
		// attached activity.
		final String name = getClass().getName();
		SessionUtils.init(getActivity().getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getfacebookId();
	}

	@Override
	public final String getBaseUrl() {
		final String name = getClass().getName();
		SessionUtils.init(getActivity().getApplicationContext());
		return "KY_MAP_MODE_" + name + "_" + SessionUtils.getfacebookId();
	}

	@Override
	public final String getCountry() {
		return null;
	}

	@Override
	public final String getGuideId() {
		return null;
	}

	@Override
	public final String getEmail() {
		return null;
	}

	@Override
	public final String getFileName() {
		final String name = getClass().getName();
		SessionUtils.init(getActivity().getApplicationContext());
		return "id_poi_key_of_br_" + name + "_" + SessionUtils.getfacebookId();
	}
	
	@Override
	public final String getGuideName() {
		final String name = getClass().getName();
		SessionUtils.init(getActivity().getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getfacebookId();
	}
	
	@Override
	public final String getHash() {
		final String name = getClass().getName();
		SessionUtils.init(getActivity().getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getfacebookId();
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {

		// The key is reset only while the activity is still present, because getActivity is needed
		// to reach the preferences.
		if (!isActivityGone()) {
			AppPreferences.getInstance(getActivity().getApplicationContext()).resetBoolean(getFileName());
		}
		super.onDismiss(dialog);
	};

	@Override
	public final android.support.v7.app.AlertDialog createAlertDialog() {
		final View layout = getActivity().getLayoutInflater().inflate(R.layout.add_to_trip_pop_up_new, null);
		
		DateSelector dateSelector;
		// Date selection events go to the parent fragment if it listens, otherwise to the
		// activity, otherwise to no one (null).
		if (getParentFragment() instanceof DaySelectionListener) {
			dateSelector = new DateSelector(layout, getDao(), (DaySelectionListener)getParentFragment(), false, true);
		} else if (getActivity() instanceof DaySelectionListener) {
			dateSelector = new DateSelector(layout, getDao(), (DaySelectionListener) getActivity(), false, true);
		} else {
			dateSelector = new DateSelector(layout, getDao(), null, false, true);
		}
		
		final android.support.v7.app.AlertDialog.Builder res = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		res.setCustomTitle(layout);
		res.setPositiveButton(R.string.Add_to_the_trip, new AddToTripConfirmListener(this, dateSelector));
		res.setNegativeButton(R.string.Cancel, new CancelClickListener(this));
		// The day id stored under getFileName's key decides which period types are listed.
		int dayId = AppPreferences.getInstance(getActivity().getApplicationContext()).getInt(getFileName());
		// Closes a cursor left from an earlier call before replacing it, so repeated dialog
		// creation does not leak cursors.
		if (periodTypesCursor != null) {
			periodTypesCursor.close();
		}
		periodTypesCursor = getDao().getPeriodTypes(dayId);
		// -1 preselects no row and ZPERIODTYPE_ZNAME is the label column; tapping a row only marks
		// it, since the listener does nothing.
		res.setSingleChoiceItems(periodTypesCursor, -1, "ZPERIODTYPE_ZNAME", new NoOpClickListener(this));
		final android.support.v7.app.AlertDialog result = res.create();
		result.setOnShowListener(new ButtonEnableListener(this, result));
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		positiveButton = null;
		if (periodTypesCursor != null) {
			periodTypesCursor.close();
			periodTypesCursor = null;
		}
	};

}
