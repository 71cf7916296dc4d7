/*
 * Caches a subject row's name text and toggle views, kept in the row's tag by SubjectAdapter so
 * that reused rows skip lookups.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.reor_global.barbados.guide.R;

public final class ItemHolder
{
	public TextView nameView;
	final ToggleButton checkBox;

	public ItemHolder( View view )
	{
		nameView = view.findViewById( R.id.itemBtn1 );
		checkBox = ( ToggleButton ) view.findViewById( R.id.checkVisiteIV );
	}
}
