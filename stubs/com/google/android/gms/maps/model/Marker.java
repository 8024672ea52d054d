// Stand-in for Google Maps' Marker (Play services): a marker on the map, keeping the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getSnippet() {
		return options.snippet;
	}
}
