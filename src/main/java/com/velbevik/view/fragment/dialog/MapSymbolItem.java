package com.velbevik.view.fragment.dialog;

import com.velbevik.model.TripItem;

/**
 * Marks a map symbol, to tell this item apart from a normal item when it's
 * chosen inside a {@link SubjectDialog}.
 */
public final class MapSymbolItem extends TripItem {

}
