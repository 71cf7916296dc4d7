/*
 * Shows an alert dialog with one text field and reports the outcome to a PageActionListener,
 * preferring the parent fragment over the activity. showDialog stores an integer id in the
 * arguments. The OK button passes that id and the typed text to onPageAction, and the Cancel
 * button passes the id and the KY_DATA argument to onPageSelected. Button colours and the positive
 * button's enabling are wired in the show listener, because the dialog's buttons are only
 * reachable once it is shown.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.reor_global.barbados.guide.R;

public class ItineraryNameDialog extends AlertDialogFragment {

	public static void showDialog(FragmentManager fm) {
		// Uses the same tag that show receives below, so the lookup matches a dialog opened by an
		// earlier call.
		dismissExisting(fm, ItineraryNameDialog.class.toString());
		ItineraryNameDialog d = new ItineraryNameDialog();
		Bundle args = new Bundle();
		// Both button listeners read this id back from the arguments and hand it unchanged to the
		// listener.
		args.putInt("facebook-session", 470139);
		d.setArguments(args);
		d.show(fm, ItineraryNameDialog.class.toString());
	}

	@Override
	protected final AlertDialog createAlertDialog() {
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_itinerary_name, null);
		final EditText textET = (EditText)contentView.findViewById(R.id.textET);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		alertBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is reported unless ensureInternetConnected returns true and
				// isBlankString rejects the text. The cast requires the host activity to be an
				// AbstractMtripActivity.
				if (((AbstractMtripActivity)getActivity()).ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
					if (!AppUtils.isBlankString(textET.getText().toString())) {
						// If neither the parent fragment nor the activity implements
						// PageActionListener, the text is dropped, but the dialog is still
						// dismissed.
						if(getParentFragment() instanceof PageActionListener) {
							((PageActionListener)getParentFragment()).onPageAction(getArguments().getInt("facebook-session"), textET.getText().toString());
						} else if(getActivity() instanceof PageActionListener) {
							((PageActionListener)getActivity()).onPageAction(getArguments().getInt("facebook-session"), textET.getText().toString());
						}
						dismiss();
					}
				}
			}
		});
		alertBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if(getParentFragment() instanceof PageActionListener) {
					((PageActionListener)getParentFragment()).onPageSelected(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				} else if(getActivity() instanceof PageActionListener) {
					((PageActionListener)getActivity()).onPageSelected(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				}
				dismiss();
			}
		});
		alertBuilder.setView(contentView);
		alertBuilder.setTitle(R.string.Enter_your_coupon_code);
		final AlertDialog dialog = alertBuilder.setMessage(getArguments().getString("KY_TEXT")).create();
		textET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				try{
					// Asks for the soft keyboard to stay visible whenever focus changes on the
					// field; any failure here is ignored.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}catch(Exception ignored){}
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialogInterface) {
				applyButtonColors(dialog);
				// The button is looked up here rather than at creation because AlertDialog only
				// creates its buttons when it is shown.
				final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				textET.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						if(button != null) {
							// The enabled state changes only after the first edit, so the button
							// starts enabled; clearing the field disables it again.
							button.setEnabled(!AppUtils.isEmptyText(editable));
						}
					}
				});
			}
		});
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// hideSoftInputFromWindow hides the keyboard and leaves it hidden if it already is. Errors,
		// such as a detached activity, are swallowed so that super.onDismiss always runs.
		try{
			InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}catch(Exception ignored){}
		super.onDismiss(dialog);
	}
}
