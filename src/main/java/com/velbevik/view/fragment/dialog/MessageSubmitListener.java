package com.velbevik.view.fragment.dialog;

/**
 * The listener to inform parent activity or fragment. 
 */
public interface MessageSubmitListener{
	
	/**
	 * Callback fired by the dialog to inform the user that the message has been created.
     * @param message The submitted message.
     * @param id The id of the parent caller.
	 */
	void onMessageSubmitted(String message, int id);
}
