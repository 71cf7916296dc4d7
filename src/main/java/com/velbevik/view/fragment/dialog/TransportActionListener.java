/*
 * Receives the index, 0 to 2, of the action tapped in TransportActionDialog.
 */
package com.velbevik.view.fragment.dialog;

public interface TransportActionListener {
	
	void onActionSelected(int actionId);

}
