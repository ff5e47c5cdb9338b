/*
 * Hosts a MapView directly, so every activity lifecycle call must be forwarded to the view or the
 * map will not start, pause, stop or release correctly. When the map is ready it places a single
 * marker at latitude 0, longitude 0. The map's saved state lives in its own nested bundle.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class RawMapViewDemoActivity extends AppCompatActivity
        implements OnMapReadyCallback {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raw_mapview_demo);

        Bundle mapViewBundle = null;
        // On first launch there is no saved state, and the view is created from a null bundle.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(mapViewBundle);
        // onMapReady is called back once the map can be used.
        mapView.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown calls reach the view before super, while start and resume reach it after super.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.addMarker(new MarkerOptions()
                .position(new LatLng(0, 0))
                .title("Marker"));
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses the nested bundle if it is present, otherwise creates it and attaches it first,
        // so the view writes into its own sub-bundle rather than the activity's top-level state.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

}
