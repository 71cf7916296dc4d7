/*
 * Holds a list row's subject and title text views, looked up once from the row view, plus mutable
 * count and index fields; the subject view gets a custom typeface.
 */
package com.velbevik.view.poi;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

public final class PoiViewHolder
{
	public final TextView subjectView;
	public final TextView titlePoiView;
	public int count;
	public int index;
	
	
	public PoiViewHolder(final View view)
	{
		subjectView = (TextView) view.findViewById(R.id.subjectTV);
		subjectView.setTypeface(FontLoader.mtripSubjectsFont(view.getContext().getApplicationContext()));
		
		titlePoiView = (TextView) view.findViewById(R.id.titlePoiTv);
	}
}
