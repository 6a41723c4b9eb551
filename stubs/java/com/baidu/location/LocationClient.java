// Stand-in for the Baidu location SDK: start() reports the device's last known location (GPS, else network) from
// Android's LocationManager, without an address (there is no geocoder) and in the device's own coordinates.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setAK(String ak) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Listeners run synchronously inside start(), on the caller's thread; the Baidu client
	 * delivers fixes later, from its location service.
	 */
	public void start() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return;
		}
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}

	public void stop() {
		// start() reports one fix at once, so nothing is left running to stop.
	}
}
