/*
 * Named alias for CompoundButton.OnCheckedChangeListener that adds no methods.
 */
package com.velbevik.view.component;

import android.widget.CompoundButton;

public interface CheckedListener extends CompoundButton.OnCheckedChangeListener{
}
