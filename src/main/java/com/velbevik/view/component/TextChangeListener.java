package com.velbevik.view.component;

import android.text.Editable;

/**
 * Told of every change of the text of an EditTextAutoCompleteTVMtrip.
 */
public interface TextChangeListener {

	void afterTextChanged(Editable text);
}
