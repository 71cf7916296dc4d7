/*
 * Callback contract declaring a primary and a secondary action, neither taking arguments.
 */
package com.velbevik.view.fragment.dialog;

public interface LocationActionListener {

	void onPrimaryAction();
    void onSecondaryAction();
}
