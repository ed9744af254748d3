/*
 * A started, unbound service that fills the shared static Staticlocation so other code can read
 * the latest fix. It seeds the value from every provider's cached location, then registers for
 * updates from each provider.
 */
package net.weldabex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the device's latest location in Staticlocation: the newest last known location of any
 * provider at start, then every update.
 */
public class BackgroundService extends Service implements LocationListener {
	/**
	 * Null until some provider has reported a location; it is static, so it is read without a
	 * reference to the service.
	 */
	public static Location Staticlocation;

	@Override
	public void onCreate() {
		super.onCreate();
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Every provider is tried on its own, so one that throws, for example for lack of
		// permission, does not stop the others from registering.
		for (String provider : lm.getAllProviders()) {
			try {
				Location last = lm.getLastKnownLocation(provider);
				// The newest cached fix wins by getTime(): of fixes at times 100 and 250, the one
				// at 250 is kept.
				if (last != null && (Staticlocation == null || last.getTime() > Staticlocation.getTime()))
					Staticlocation = last;
				// Asks for updates every 5000 ms with no minimum distance.
				lm.requestLocationUpdates(provider, 5000, 0, this);
			} catch (Exception e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	public void onLocationChanged(Location location) {
		Staticlocation = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
