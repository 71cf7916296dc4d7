/*
 * Hands the typed message to the parent fragment, or else the activity, if it implements
 * MessageSubmitListener, then closes the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.EditText;

final class SendClickListener implements View.OnClickListener {

	final UserMessageDialog fragment;

	final EditText messageET;

	SendClickListener(UserMessageDialog fragment, EditText messageET){
		this.fragment = fragment;
		this.messageET = messageET;
	}

	@Override
	public final void onClick(View v) {
		// Inform parent
		if(fragment.getParentFragment() instanceof MessageSubmitListener){
			((MessageSubmitListener)fragment.getParentFragment()).onMessageSubmitted(messageET.getText().toString(),fragment.getArguments().getInt("facebook-session"));
		}else if(fragment.getActivity() instanceof MessageSubmitListener){
			((MessageSubmitListener)fragment.getActivity()).onMessageSubmitted(messageET.getText().toString(),fragment.getArguments().getInt("facebook-session"));
		}

		// The dialog is dismissed even when no listener is found, so the message is then dropped.
		fragment.dismiss();
	}
}
