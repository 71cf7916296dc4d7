/*
 * Trip item with a checked flag that drives the row's toggle and subtitle colour in
 * SelectableItemAdapter.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.model.TripItem;

public final class SelectableItem extends TripItem {

	public boolean checked;

}
