/*
 * Shows the currently selected member's last known position as one marker on an AMap view at zoom
 * 16. The map view is created in onCreate, and its lifecycle is forwarded in onResume, onPause and
 * onDestroy.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;

/**
 * Shows the selected member's last position on the map.
 */
public class GpsMapActivity extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_gps_map);
			findViewById(R.id.msg_back).setOnClickListener(this);
			mapView = (MapView) findViewById(R.id.gps_map);
			mapView.onCreate(savedInstanceState);
			// The member comes from userContext.getSelected, not from the intent; with none
			// selected the map stays empty.
			Device device = ToroApplication.userContext.getSelected();
			if (device == null) {
				return;
			}
			((TextView) findViewById(R.id.title)).setText(device.getName());
			// A position of exactly (0, 0) is treated as no fix: a toast is shown and no marker is
			// added.
			if (device.getLat() == 0 && device.getLon() == 0) {
				Toast.makeText(this, R.string.location_unknow, Toast.LENGTH_SHORT).show();
				return;
			}
			LatLng latLng = device.getLatlng();
			AMap aMap = mapView.getMap();
			aMap.addMarker(new MarkerOptions().position(latLng).title(device.getName()));
			// moveCamera jumps straight to the point rather than animating, since the screen opens
			// already showing it.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
