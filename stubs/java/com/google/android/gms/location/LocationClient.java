// Stand-in for Google Play services' LocationClient (not served by any registry here): the device
// is the phone's GPS, so it hands on the fixes of Android's LocationManager (GPS provider) to the
// app's LocationListener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager locationManager;
	private final ConnectionCallbacks callbacks;
	private final android.location.LocationListener gpsListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) listener.onLocationChanged(location);
		}
	};
	private LocationListener listener;
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/**
	 * Calls onConnected at once, inside connect(); the real client connects asynchronously and
	 * calls back later.
	 */
	public void connect() {
		connected = true;
		callbacks.onConnected(null);
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
		listener = null;
		locationManager.removeUpdates(gpsListener);
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		this.listener = listener;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
				gpsListener, Looper.myLooper());
	}
}
