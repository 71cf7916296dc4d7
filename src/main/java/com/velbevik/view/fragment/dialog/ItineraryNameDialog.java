package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.reor_global.barbados.guide.R;

/**
 * Class used to display an alert dialog with one editable TextView
 */
public class ItineraryNameDialog extends ConfirmDialog{

    /**
	 * Static factory  for the itinerary name alert dialog.</br>
	 * @param title The title of the dialog
	 * @return The new instance.
	 */
	public static ItineraryNameDialog newInstance(String title) {
		
		// Creates the dialog fragment
		ItineraryNameDialog dialog = new ItineraryNameDialog();
        
        // Set arguments
        Bundle args = new Bundle();
        // The int under facebook-session is handed back by both buttons as the caller's request
        // id.
        args.putInt("facebook-session", 570139);
        args.putString("title_key", title);
        dialog.setArguments(args);
        
        return dialog;
	}
	
	
	
	
	/**
	 * The title is read from title_key. The message is read from KY_TEXT, which newInstance does
	 * not set, so Bundle.getString gives null unless the caller adds it.
	 */
	@Override
	protected final AlertDialog createAlertDialog() {

		// Create the view to display
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_itinerary_name, null);
		final EditText textField = (EditText) view.findViewById(R.id.textET);
		
		// Creates the dialog
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setPositiveButton(R.string.OK, new ItineraryNameConfirmListener(this, textField));
		builder.setNegativeButton(R.string.Cancel, new ItineraryNameCancelListener(this));

		// Set view
		builder.setView(view);
		
		// Sets the title and the message from the arguments
		builder.setTitle(getArguments().getString("title_key"));
		builder.setMessage(getArguments().getString("KY_TEXT"));
		// The dialog must exist before the focus and show listeners are created, because both keep
		// a reference to it.
		final AlertDialog dialog = builder.create();
		
		// Sets the action to do when the text field receive focus
		textField.setOnFocusChangeListener(new SoftInputFocusListener(this, dialog));

		// Sets the action to do when the dialog is shown
		dialog.setOnShowListener(new DialogShowListener(this, dialog, textField));
		
		// Returns the dialog
		return dialog;
	}
	
	
	
	/**
	 * Any exception while toggling the keyboard is swallowed so that super.onDismiss always runs.
	 */
	@Override
	public void onDismiss(DialogInterface dialog){
		
		// Hide input keyboard if applicable
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		} catch (Exception e) {
			// Failures to toggle the keyboard are ignored
		}
		
		
		// Dismiss as always
		super.onDismiss(dialog);
	}
}
