package com.velbevik.view.fragment.dialog;

/**
 * Base of the dialogs that are screens of their own (a voyage's detail, a new place, a document):
 * a LoadingDialog under the name they use, that can also say whether it is dismissed.
 */
public class BaseDialogFragment extends LoadingDialog {

	/** Whether the dialog is gone: dismissed, or its activity finishing. */
	public final boolean isDismissed() {
		return isActivityGone() || isRemoving() || (getDialog() != null && !getDialog().isShowing());
	}
}
