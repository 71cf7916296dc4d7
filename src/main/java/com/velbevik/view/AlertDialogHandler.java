package com.velbevik.view;

/**
 * Told which answer of a ConfirmDialog was chosen (a DialogConstants action).
 */
public abstract class AlertDialogHandler {

	public abstract void onSelectOption(int optionId, int transactionCode);
}
