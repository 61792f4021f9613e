// Stand-in for the Baidu location SDK's LocationClient: the fixes are the device's own position from
// Android's LocationManager (the last known GPS or network location on start() or requestLocation(),
// then its updates), handed to the registered listeners on the main thread while the client is
// started. Coordinates are passed on as the device reports them.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private LocationManager locationManager;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			for (String provider : providers()) {
				// The scan span becomes Android's minimum update time, so 0 asks for every update,
				// while the SDK's client locates only once for a span under 1000 ms.
				locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
			}
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(updates);
	}

	public void requestLocation() {
		Location last = null;
		for (String provider : providers()) {
			if (last == null) {
				last = locationManager.getLastKnownLocation(provider);
			}
		}
		if (last != null) {
			final Location location = last;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(location);
				}
			});
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.retainAll(locationManager.getAllProviders());
		return providers;
	}

	private void deliver(Location location) {
		if (started) {
			BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
			// onReceivePoi is never called here.
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(fix);
			}
		}
	}
}
