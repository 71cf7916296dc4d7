/*
 * Caches a city row's name text and toggle views so the adapter skips lookups on reuse; the name
 * starts dark grey and the adapter recolours it for each row.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public final class CityItemHolder
{
	public TextView nameView;
	final ToggleButton checkBox;

	public CityItemHolder( View view )
	{
		this.nameView = view.findViewById( R.id.itemBtn1 );
		this.nameView.setTextColor( AppUtils.getColor( view.getContext(), R.color.TGDarkGreyColor ) );
		this.checkBox = ( ToggleButton ) view.findViewById( R.id.checkVisiteIV );
	}
}
