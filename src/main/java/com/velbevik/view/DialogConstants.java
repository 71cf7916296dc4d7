package com.velbevik.view;

import android.content.DialogInterface;

/**
 * The answers an AlertDialogHandler is told of.
 */
public final class DialogConstants {

	public static final int DIALOG_ACTION_YES = DialogInterface.BUTTON_POSITIVE;
	public static final int DIALOG_ACTION_NO = DialogInterface.BUTTON_NEGATIVE;

	private DialogConstants() {
	}
}
