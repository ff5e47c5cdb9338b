// Stand-in for the AMap (Gaode) location SDK: hands on Android's LocationManager fixes (last known first).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        Location last = null;
        // In this stub, fixes come only from Android's GPS and network providers, and a missing
        // provider or permission is silently skipped, so the listener hears nothing, unlike AMap,
        // which reports a location carrying an error code.
        for (String provider : PROVIDERS) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                locationManager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no such provider, or no location permission
            }
        }
        final Location fix = last;
        if (fix != null) {
            handler.post(new Runnable() {
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    private void deliver(Location location) {
        if (started && listener != null) listener.onLocationChanged(new AMapLocation(location));
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
