/*
 * Looks up the address for one coordinate pair off the main thread and reports back through the
 * manager's httpHandler. It stores the result in gpsManager.address before sending message 1, so
 * the handler reads a field that is already filled; any exception sends message 0 instead.
 */
package com.cynetra.bshow.location;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class AddressQueryTask implements Runnable {

	final GpsLocationManager gpsManager;
	final double latitude;
	final double longitude;

	AddressQueryTask(GpsLocationManager gpsManager, double latitude, double longitude) {
		this.gpsManager = gpsManager;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public final void run() {
		try {
			gpsManager.address = BaoShowApi.getAddressByGoogle(
					(BaoShowApplication) gpsManager.activity.getApplication(), latitude,
					longitude);
			if (gpsManager.httpHandler != null) {
				gpsManager.httpHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (gpsManager.httpHandler != null) {
				gpsManager.httpHandler.sendEmptyMessage(0);
			}
		}
	}
}
