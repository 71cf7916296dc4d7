/*
 * Caches the title, subtitle and toggle views of one list row so getView need not look them up
 * again each time the row is reused.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.reor_global.barbados.guide.R;

final class SelectableItemViewHolder {
	
	  public TextView title;
	  public TextView subtitle;
	  public ToggleButton checkBox;
	  
	    
	  public SelectableItemViewHolder(final View view) {
		  title = (TextView) view.findViewById(R.id.iconITV);
		  subtitle = (TextView) view.findViewById(R.id.itemBtn1);
		  checkBox = (ToggleButton) view.findViewById(R.id.checkVisiteIV);
	  }
	}
