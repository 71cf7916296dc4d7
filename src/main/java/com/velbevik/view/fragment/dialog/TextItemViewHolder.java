/*
 * Caches a row's itemBtn1 text view; CheckedItemViewHolder builds on it to add a toggle.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

public class TextItemViewHolder{ 
	public final TextView textView;
	public TextItemViewHolder(final View view) { 
		textView = (TextView)view.findViewById(R.id.itemBtn1); 
	}
	
}
