/*
 * Stand-in for Google Play services' AutocompletePrediction (the client library is not served):
 * one place that matches the typed text, with the matching part styled on request.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

	private final String placeId;
	private final String primaryText;
	private final String secondaryText;
	private final String query;

	AutocompletePrediction(String placeId, String primaryText, String secondaryText, String query) {
		this.placeId = placeId;
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.query = query;
	}

	public String getPlaceId() {
		return placeId;
	}

	public CharSequence getPrimaryText(CharacterStyle matchStyle) {
		return styled(primaryText, matchStyle);
	}

	public CharSequence getSecondaryText(CharacterStyle matchStyle) {
		return styled(secondaryText, matchStyle);
	}

	private CharSequence styled(String text, CharacterStyle matchStyle) {
		if (matchStyle == null || query == null || query.isEmpty()) {
			return text;
		}
		SpannableString result = new SpannableString(text);
		// Styles only the first case-insensitive occurrence of the whole query, while the library
		// styles the matched ranges that the places service returned.
		int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
		if (start >= 0) {
			result.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}
}
