/*
 * Follows a device live on a Google map. When the map is ready, a background loop calls
 * RequestFactory.track with lastTime every 10 seconds and posts each reply to trackHandler. The
 * handler adds a marker per point, raises lastTime to the newest point time and moves the camera
 * to the last point. The volatile running flag, cleared in onDestroy, ends the loop.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.TrackResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeUtil;

/**
 * Real-time tracking of the device "did" on the Google map: polls trackLoc for new points every 10 s.
 * Leaving the screen sends action "4" with "fid", which makes CoreService stop the tracking.
 */
public class GoogleTrackActivity extends BaseActivity implements OnMapReadyCallback {

	private MapView mapView;
	private GoogleMap googleMap;
	private TextView infoText;
	private Device device;
	/**
	 * Newest point time seen so far, sent with every poll; 0 until the first point arrives.
	 */
	private long lastTime = 0;
	/**
	 * Total markers drawn since the screen opened, shown in the track_last text.
	 */
	private int pointCount = 0;
	/**
	 * Volatile because onDestroy writes it on the main thread while the poll thread reads it.
	 */
	private volatile boolean running = true;
	/**
	 * Only the first failure shows a toast, so a failing 10 s poll does not stack toasts; a later
	 * success does not reset it.
	 */
	private boolean errorShown = false;

	Handler trackHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				TrackResponse response = (TrackResponse) msg.obj;
				if (response == null || !response.isSuccess()) {
					if (!errorShown) {
						errorShown = true;
						Toast.makeText(GoogleTrackActivity.this, response == null ? getString(R.string.refresh_failed)
								: response.getErrorMessage(GoogleTrackActivity.this), Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (response.getGpsBeans() == null || googleMap == null) {
					return;
				}
				LatLng last = null;
				for (GpsBean bean : response.getGpsBeans()) {
					// Points without a location are neither drawn nor counted, and they do not
					// move lastTime.
					if (bean.getGpsLocation() == null) {
						continue;
					}
					last = new LatLng(bean.getGpsLocation().getLat(), bean.getGpsLocation().getLon());
					googleMap.addMarker(new MarkerOptions().position(last));
					pointCount++;
					// The maximum is kept rather than the last point's time, so a reply listed out
					// of order cannot move lastTime backwards.
					if (bean.getTime() > lastTime) {
						lastTime = bean.getTime();
					}
				}
				// The camera and the text change only when this reply drew at least one point.
				if (last != null) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(last, 16));
					infoText.setText(getString(R.string.track_last, pointCount, TimeUtil.formatWithPattern("HH:mm:ss", lastTime)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		if (device != null) {
			// The camera starts at the device's last known position while the first poll is still
			// running.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(device.getLat(), device.getLon()), 16));
		}
		new Thread() {
			public void run() {
				while (running) {
					TrackResponse response = null;
					try {
						response = RequestFactory.track(String.valueOf(device.getDeviceId()), lastTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Checked again after the blocking request, so a reply that arrives after
					// onDestroy is dropped instead of being posted to a destroyed screen.
					if (!running) {
						break;
					}
					trackHandler.sendMessage(trackHandler.obtainMessage(1, response));
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_google_track);
			setTitleText(R.string.track_title);
			findViewById(R.id.msg_back).setOnClickListener(this);
			infoText = (TextView) findViewById(R.id.track_info);
			device = ToroApplication.userContext.getDeviceOrSelf(getIntent().getIntExtra("did", 0));
			infoText.setText(device.getNickName());
			mapView = (MapView) findViewById(R.id.track_map);
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first, so the poll loop stops posting before the map is torn down.
		running = false;
		try {
			if (device != null) {
				Intent intent = new Intent("4");
				// Restricting the broadcast to this app's package means only this app's receivers
				// get it.
				intent.setPackage(getPackageName());
				intent.putExtra("fid", device.getDeviceId());
				sendBroadcast(intent);
			}
			if (mapView != null) {
				mapView.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
