// Stand-in for Google Play services' maps CircleOptions (not served by any registry here): the
// stand-in map neither keeps nor draws circles, so the options are taken and not stored.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	public CircleOptions center(LatLng center) {
		return this;
	}

	public CircleOptions radius(double radius) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}
}
