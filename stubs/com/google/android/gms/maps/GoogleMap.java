// Stand-in for Google Maps' GoogleMap (the map renderer of Play services): draws nothing, and keeps
// the camera (target and zoom of the last move) and the markers it was given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target;
	float zoom;

	GoogleMap() {
	}

	/**
	 * Only records target and zoom; the real map moves and redraws its view.
	 */
	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}
}
