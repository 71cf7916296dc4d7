/* Stand-in for Google Play services' places AutocompleteFilter (the client library is not served). */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

	public static final int TYPE_FILTER_ESTABLISHMENT = 34;
	public static final int TYPE_FILTER_CITIES = 5;

	final int typeFilter;

	AutocompleteFilter(int typeFilter) {
		this.typeFilter = typeFilter;
	}

	public static final class Builder {

		private int typeFilter;

		public Builder setTypeFilter(int typeFilter) {
			this.typeFilter = typeFilter;
			return this;
		}

		public AutocompleteFilter build() {
			return new AutocompleteFilter(typeFilter);
		}
	}
}
