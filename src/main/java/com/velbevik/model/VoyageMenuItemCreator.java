/*
 * Raw Parcelable.Creator behind VoyageMenuItem.CREATOR: it rebuilds items through the parcel
 * constructor and allocates typed VoyageMenuItem arrays.
 */
package com.velbevik.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VoyageMenuItemCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new VoyageMenuItem(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new VoyageMenuItem[size];
	}
}
