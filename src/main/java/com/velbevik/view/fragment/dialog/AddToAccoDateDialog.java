/*
 * Shows an alert dialog where the user picks a first and a last day from one list of consecutive
 * dates, then reports the chosen 1-based day numbers with the POI id. onCreateDialog builds the
 * formatted date strings and two DatePickerHelper pickers over that same list. Once the dialog is
 * shown, ShowDialogListener stores the positive button in saveButton, and from then on every
 * picker change enables Save only while the from index is not past the to index. The Save and
 * Cancel listeners read the pickers and the arguments set in display.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.component.ItemPicker;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddToAccoDateDialog extends ConfirmDialog {

	/**
	 * Start-day picker; PositiveClickListener reads its index and adds 1 to get a day number.
	 */
	DatePickerHelper fromPicker;
	DatePickerHelper toPicker;
	
	/**
	 * Positive button, set by ShowDialogListener after the dialog is shown; null before that and
	 * again after onDestroy.
	 */
	View saveButton;
	
	/**
	 * Removes any fragment registered under this class's tag before showing the new one under the
	 * same tag.
	 */
	public static void display(FragmentManager supportFragmentManager, int idPoi) {
		removeFragmentByTag(supportFragmentManager, AddToAccoDateDialog.class.toString());
		AddToAccoDateDialog dialog = new AddToAccoDateDialog();
		Bundle args = new Bundle();
		// The integer under this key is read back by NegativeClickListener and passed to
		// onPageSelected.
		args.putInt("facebook-session", 45);
		// POI id handed back unchanged to onDatesSelected on Save.
		args.putInt("ID_POI_KEY", idPoi);
		dialog.setArguments(args);
		dialog.show(supportFragmentManager, AddToAccoDateDialog.class.toString());		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
        // Both button listeners keep this fragment so they can read its pickers and arguments when
        // clicked.
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle)
		.setTitle(R.string.Dates)        
		.setPositiveButton(R.string.Save, new PositiveClickListener(this))
		.setNegativeButton(R.string.Cancel, new NegativeClickListener(this));
				
		LayoutInflater layoutInflater = 
				(LayoutInflater) mAlertDialogBuilder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.dialog_add_to_acco_date_selection, null);
		
		final TextView dateTV = (TextView) v.findViewById(R.id.dateTV);
		View previousButton = v.findViewById(R.id.previousDateBtn);
		View nextButton = v.findViewById(R.id.nextDateBtn);
		
		View toPreviousButton = v.findViewById(R.id.toPreviousDateBtn);
		View toNextButton = v.findViewById(R.id.toNextDateBtn);
		final TextView toDateTV = (TextView) v.findViewById(R.id.toDateTV);
		
		// create days from now (today)
		ArrayList<Date> dates = new ArrayList<Date>();
				
		Calendar today = Calendar.getInstance();		
		
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);		
		
		int selectedIndex = 0;
		double numOfItems = 0;
		DayPlan dayPlan = getDao().getDayPlan();
		long startDayNumber = dayPlan.getStartDayNumber();
		// A start below 1 means no stored start: the list starts one day from the current time and
		// offers 3 days. Otherwise it starts at startDayNumber, read as milliseconds, and offers
		// computeDayCount days.
		if (startDayNumber < 1) {
			
			Calendar now = Calendar.getInstance();		
			// today = now + 1 day
			now.add(Calendar.DATE, 1); 
			today.setTimeInMillis(now.getTimeInMillis());
			numOfItems = 3;
		} else {
			today.setTimeInMillis(startDayNumber);
			numOfItems = dayPlan.computeDayCount();
		}
		
		// Each pass records the current date, then moves one day forward. selectedDay is 1-based,
		// so selectedDay 2 with 3 items gives selectedIndex 1. Outside 1..numOfItems, the from
		// picker stays on index 0.
		for (int i = 0; i < numOfItems; i++) {			
			dates.add(today.getTime());			
			today.add(Calendar.DATE, 1);
			if (i + 1 == dayPlan.selectedDay) {				
				selectedIndex = i;
			}
		}
		
		ArrayList<String> dateStrings = new ArrayList<String>(); 
		// The pickers work on these formatted strings, so an index is the only link back to a
		// date.
		DateFormat df = AppUtils2.getShortDateFormat(getActivity().getApplicationContext());
		for (Date aux : dates) {
			dateStrings.add(df.format(aux));
		}
		
		fromPicker = new DatePickerHelper(dateStrings, previousButton, nextButton, selectedIndex, dateTV);
		
		// The to picker starts on the last day. For example, 3 items with selectedDay 2 give a
		// default range of index 1 to 2.
		toPicker = new DatePickerHelper(dateStrings, toPreviousButton, toNextButton, dateStrings.size() - 1, toDateTV);
		
		AlertDialog dialog = mAlertDialogBuilder.setView(v).create();
		
		// Deferred to the show event because the positive button is only available once the dialog
		// is shown.
		dialog.setOnShowListener(new ShowDialogListener(this, dialog));
		
		return dialog;
	}	
	
	/**
	 * ItemPicker over the date strings with grey enabled and disabled colours. After each label
	 * refresh, item change or explicit selection, it re-checks the order of the pair and toggles
	 * Save. It reads the outer dialog's fields.
	 */
	class DatePickerHelper extends ItemPicker<String> {

		public DatePickerHelper(ArrayList<String> items, View previousButton, View nextButton, int selectedIndex, TextView labelTV) {
			super(items, previousButton, nextButton, selectedIndex, labelTV);
		}

		@Override
		protected int getEnabledColor(Context ctx) {
			return AppUtils.getColor(ctx, R.color.TGDarkGreyColor);
		}
		
		@Override
		protected int getDisabledColor(Context ctx) {
			return AppUtils.getColor(ctx, R.color.TGLightGreyColor);
		}
		
		@Override
		public void refreshLabel() {
			super.refreshLabel();
			
			if (saveButton != null) {
				// Equal indexes are allowed, so from 2 to 2 keeps Save enabled and from 3 to 2
				// disables it. saveButton is set only after both pickers exist, so this null check
				// also keeps toPicker from being read before it is assigned.
				if (fromPicker.getSelectedIndex() <= toPicker.getSelectedIndex()) {
					saveButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
				}
			}
		}
		
		@Override
		public void onItemChanged() {
			super.onItemChanged();
			
			if (saveButton != null) {
				if (fromPicker.getSelectedIndex() <= toPicker.getSelectedIndex()) {
					saveButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
				}
			}			
		}
		
		@Override
		public void selectItem(int index) {
			super.selectItem(index);
			
			if (saveButton != null) {
				if (fromPicker.getSelectedIndex() <= toPicker.getSelectedIndex()) {
					saveButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
				}
			}			
		}
	}

	/**
	 * Drops references to the pickers and the button so they are not held past the fragment's
	 * life.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		fromPicker = null;
		toPicker = null;
		saveButton = null;
	}
}
