package com.velbevik.view.cache;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives the measured, laid-out header view to draw for a position of a list.
 */
public interface ViewFactory {

	View createView(RecyclerView recyclerView, int itemType, int position);
}
