/*
 * Shows a full-screen emergency-contact dialog whose close icon dismisses it and whose call button
 * opens the phone dialer with the number from the emergency_phone string resource. showDialog is
 * the entry point: it replaces any earlier instance, then onCreateView and onViewCreated build the
 * layout and attach the two listeners.
 */
package com.velbevik.view.fragment.dialog2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

/**
 *
 * Emergency dialog
 */
public class ContactHelpDialog extends LoadingDialog {

	/**
	 * The same class-based tag is used both to remove an earlier instance and to add this one, so
	 * repeated calls look up the previous dialog under the tag it was shown with.
	 */
	public static ContactHelpDialog showDialog(FragmentManager fm) {
		// delete all previous instances of dialog fragment
		removeFragmentByTag(fm, ContactHelpDialog.class.toString());
		// mount a new one
		ContactHelpDialog dialog = new ContactHelpDialog();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		// associate with a new argument bundle
		dialog.setArguments(new Bundle());
		// then show by using the given fragment manager
		dialog.show(fm, ContactHelpDialog.class.toString());
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_help_dialog, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// listeners
		// cancel listener button header
		View closeBtn = v.findViewById(R.id.closeIcon);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dismiss();
			}
		});
		// call button
		View callBtn = v.findViewById(R.id.callBtn);
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// ACTION_DIAL only pre-fills the dialer and leaves the user to place the call. The
				// number string is turned into a tel: Uri by MtripUtils.toTelUri.
				startActivity(new Intent(Intent.ACTION_DIAL, MtripUtils.toTelUri(getString(R.string.emergency_phone))));
			}
		});
	}
}
