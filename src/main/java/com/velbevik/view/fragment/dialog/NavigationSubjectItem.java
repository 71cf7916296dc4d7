/*
 * TripItem used as one navigation list row, keyed by a POI id, whose icon text MtripUtils picks
 * from the symbol name.
 */
package com.velbevik.view.fragment.dialog;

import android.graphics.Color;

import com.velbevik.model.TripItem;
import com.velbevik.util.MtripUtils;

public final class NavigationSubjectItem extends TripItem {
	String symbolName;
	String translation;
	boolean enabled;
	
	public NavigationSubjectItem(String symbolName, String translation,int idPoi) {
		this.poiId = idPoi;
		this.symbolName = symbolName;
		this.translation = translation;
		this.name = MtripUtils.getTransportIcon(symbolName);
		// SubjectSymbolAdapter reads sortOrder as the icon background colour and day as the icon
		// text colour; -1 as an ARGB int is opaque white.
		this.sortOrder = Color.GRAY;
		this.day =-1;
		this.enabled = true;
	}
}
