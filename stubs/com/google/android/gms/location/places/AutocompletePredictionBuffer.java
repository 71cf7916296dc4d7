/* Stand-in for Google Play services' AutocompletePredictionBuffer (the client library is not served). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> implements Result {

	private final Status status;

	AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
		super(predictions);
		this.status = status;
	}

	@Override
	public Status getStatus() {
		return status;
	}
}
