package com.velbevik.view.document;

/**
 * A list entry given as its icon character, its label and its id: a PoiItem whose title is
 * the icon and whose description is the label.
 */
public final class IconListItem extends PoiItem {

	public IconListItem(String icon, String label, int id) {
		super(icon, label, id);
	}
}
