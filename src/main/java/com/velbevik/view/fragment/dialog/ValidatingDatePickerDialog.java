/*
 * Date picker in the Theme_datePiker style that takes optional min and max dates from its
 * fragment's arguments. With "auto_validate" set, it hides both buttons and forwards every date
 * change straight to the fragment's onDateSet, so a pick takes effect without confirming.
 */
package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.reor_global.barbados.guide.R;

public final class ValidatingDatePickerDialog extends DatePickerDialog {
	boolean autoValidate = true;
	final DatePickerFragment fragment;
	public ValidatingDatePickerDialog(final DatePickerFragment fragment, final Context context, final OnDateSetListener cbk, int year, int month, int day) {
        super(context, R.style.Theme_datePiker, cbk, year, month, day);
        this.fragment = fragment;
        final Bundle arguments = fragment.getArguments();
        if(arguments != null){
        	final long minDate = arguments.getLong("minDate");
        	// A missing or zero value gives 0 from getLong and leaves that side unbounded.
        	if(minDate > 0){
        		getDatePicker().setMinDate(minDate);
        	}
        	final long maxDate = arguments.getLong("maxDate");
        	if(maxDate > 0){
        		getDatePicker().setMaxDate(maxDate);
        	}
        }
        if(autoValidate && arguments != null && arguments.getBoolean("auto_validate")){
	        // The buttons exist only once the dialog is shown, so they are hidden from the show
	        // listener.
	        setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
					getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
				}
			});
        }
    }
	@Override
	public final void onDateChanged(DatePicker view, int year, int monthOfYear,	int dayOfMonth) {
		super.onDateChanged(view, year, monthOfYear, dayOfMonth);
        if(autoValidate && fragment.getArguments() != null && fragment.getArguments().getBoolean("auto_validate")){
			// Each step of the picker reports, so the listener may hear several dates per dialog.
			fragment.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
	}
	
}
