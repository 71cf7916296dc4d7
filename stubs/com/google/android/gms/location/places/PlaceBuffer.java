/* Stand-in for Google Play services' PlaceBuffer (the client library is not served). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class PlaceBuffer extends DataBuffer<Place> implements Result {

	private final Status status;

	PlaceBuffer(Status status, List<Place> places) {
		super(places);
		this.status = status;
	}

	@Override
	public Status getStatus() {
		return status;
	}
}
