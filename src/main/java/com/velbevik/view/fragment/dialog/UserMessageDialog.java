package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * This class display the dialog of sending an user message.
 */
public class UserMessageDialog extends BaseDialogFragment{

	/**
	 * Static factory  for the user message box.</br>
     * @param fm The parent's fragment manager
     * @param title The title of the dialog.
     * @param previousMessage The previous submitted message.
     * @param requestCode The code to post the result to the parent caller.
	 * @return The new instance.
	 */
	public static UserMessageDialog newInstance(FragmentManager fm, String title, String previousMessage, int requestCode) {
		
		// Clears any fragment under this class's tag before a new one is shown under that same
		// tag.
		removeFragmentByTag(fm, UserMessageDialog.class.toString());

		UserMessageDialog dialog = new UserMessageDialog();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = new Bundle();
		args.putString("title_key", title);
		args.putString("previous_message_key", previousMessage);
		// requestCode is stored under facebook-session and returned with the submitted message.
		args.putInt("facebook-session", requestCode);
		dialog.setArguments(args);
		// The dialog is already shown when it is returned, so callers must not show it again.
		dialog.show(fm, UserMessageDialog.class.toString());
		return dialog;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.get_user_message_activity, parent);
	}

	/**
	 * A blank title keeps whatever the layout sets, and a blank previous message leaves the field
	 * empty.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final EditText messageET = (EditText) view.findViewById(R.id.messageET);
		String previousMessage = getArguments().getString("previous_message_key");
		String title = getArguments().getString("title_key");

		if (!AppUtils.isBlankString(title)){
			((TextView)view.findViewById(R.id.titleGuidePoiRateActivity)).setText(title);
		}

		if (!AppUtils.isBlankString(previousMessage)){
			messageET.setText(previousMessage);
		}

		view.findViewById(R.id.backBtn).setOnClickListener(new BackClickListener(this));
		view.findViewById(R.id.sendBtn).setOnClickListener(new SendClickListener(this, messageET));
	}
}
