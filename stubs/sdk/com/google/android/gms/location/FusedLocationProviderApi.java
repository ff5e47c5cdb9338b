// Stand-in for Google Play services location: hands on Android's LocationManager fixes (last known first).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final android.location.LocationListener updates = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                if (active.get(listener) == this) listener.onLocationChanged(location);
            }
        };
        active.put(listener, updates);
        LocationManager lm = manager(client);
        Location last = null;
        for (String provider : PROVIDERS) {
            // A missing location permission is swallowed here, whereas Play services throws a
            // SecurityException from this request.
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                // Only fastestInterval sets the minimum time between fixes in this stub, with no
                // minimum distance; Play services also weighs the interval and priority.
                lm.requestLocationUpdates(provider, request.fastestInterval, 0, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no such provider, or no location permission
            }
        }
        final Location fix = last;
        if (fix != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    updates.onLocationChanged(fix);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener updates = active.remove(listener);
        if (updates != null) manager(client).removeUpdates(updates);
    }
}
