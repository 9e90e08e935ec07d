// Stand-in for Google Play services' GoogleMap (not served by any registry here): keeps the
// markers and camera it is given, for MapView to draw; circles are taken and not drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final MapView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;

	GoogleMap(MapView view) {
		this.view = view;
	}

	/**
	 * Ignored; the real map shows the device's location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		view.invalidate();
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
	}

	public void addCircle(CircleOptions options) {
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public CameraUpdate getCamera() {
		return camera;
	}
}
