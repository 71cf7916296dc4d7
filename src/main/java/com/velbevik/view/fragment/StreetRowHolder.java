package com.velbevik.view.fragment;

import android.widget.TextView;

/**
 * Views and data of one street search row; the click handler reads the street id from it.
 */
final class StreetRowHolder {

	public int streetId;

	public TextView nameView;
}
