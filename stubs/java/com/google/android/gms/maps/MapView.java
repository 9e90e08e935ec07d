// Stand-in for Google Play services' MapView (not served by any registry here): no tiles; it draws
// each marker's icon at its place around the camera target, in a plain linear projection.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends View {

	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(232, 229, 216));
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraUpdate camera = map.getCamera();
		if (camera == null) return;
		// pixels per degree: the world is 256 dp wide at zoom 0 and doubles with each zoom level
		double scale = 256 * Math.pow(2, camera.zoom) / 360 * getResources().getDisplayMetrics().density;
		for (MarkerOptions marker : map.getMarkers()) {
			Bitmap icon = marker.getIcon().bitmap;
			float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - camera.target.longitude) * scale);
			// Linear in latitude, unlike the real map's Mercator projection, so markers drift
			// farther from the camera target.
			float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - camera.target.latitude) * scale);
			canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, null);
		}
	}
}
