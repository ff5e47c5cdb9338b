/*
 * Records this phone's positions with an AMapLocationClient and lists them. The client, the point
 * list and the listener are static, so recording goes on after the activity is destroyed, and a
 * reopened screen shows the points collected meanwhile. The record button toggles recording:
 * starting clears the list and sets the pref to 1, stopping releases the client and sets it to 0.
 * The listener refreshes the open screen through visible.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.TimeUtil;

import java.util.ArrayList;

/**
 * Records this phone's GPS track and lists its points. Recording goes on after the screen is left;
 * while it runs the pref "gps_recording_used" is 1, which makes the settings row blink and reopen this
 * screen.
 */
public class GpsRecordingAty extends BaseActivity {

	/**
	 * Non-null exactly while recording; both the toggle and the button label decide from it.
	 */
	private static AMapLocationClient locationClient;
	/**
	 * Backs the adapter of whichever instance is open; it is cleared at each new start and kept
	 * after a stop.
	 */
	private static final ArrayList<String> points = new ArrayList<String>();
	/**
	 * The open instance, or null, so the static listener can refresh its views.
	 */
	private static GpsRecordingAty visible;

	private Button recordButton;
	private TextView countText;
	private ArrayAdapter<String> adapter;
	private AppPreferences prefs;

	/**
	 * Static so the listener holds no reference to any activity.
	 */
	private static final AMapLocationListener recorder = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Fixes at exactly (0, 0) are treated as no position and dropped.
			if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
				return;
			}
			// Each entry reads like "12:00:05  1.5,2.25": the fix time, then latitude and
			// longitude.
			points.add(TimeUtil.formatWithPattern("HH:mm:ss", location.getTime()) + "  "
					+ location.getLatitude() + "," + location.getLongitude());
			if (visible != null) {
				visible.showPoints();
			}
		}
	};

	private void showPoints() {
		recordButton.setText(locationClient != null ? R.string.gps_record_stop : R.string.gps_record_start);
		countText.setText(getString(R.string.gps_record_count, points.size()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.gps_record) {
			return;
		}
		if (locationClient == null) {
			points.clear();
			// The application context keeps the long-lived client from holding on to this
			// activity.
			locationClient = new AMapLocationClient(getApplicationContext());
			locationClient.setLocationListener(recorder);
			locationClient.startLocation();
			prefs.setUserInt("gps_recording_used", "used", 1);
		} else {
			// The client is destroyed and the field cleared, so the next tap starts a fresh
			// recording.
			locationClient.onDestroy();
			locationClient = null;
			prefs.setUserInt("gps_recording_used", "used", 0);
		}
		showPoints();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_gps_recording);
			setTitleText(R.string.gps_title);
			prefs = new AppPreferences(this);
			recordButton = (Button) findViewById(R.id.gps_record);
			countText = (TextView) findViewById(R.id.gps_record_count);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, points);
			((ListView) findViewById(R.id.gps_record_list)).setAdapter(adapter);
			recordButton.setOnClickListener(this);
			findViewById(R.id.msg_back).setOnClickListener(this);
			// Set after the views and adapter exist, because the listener calls showPoints on it.
			visible = this;
			showPoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this is still the registered instance, so a newer screen that already
		// set itself is not unhooked.
		if (visible == this) {
			visible = null;
		}
		super.onDestroy();
	}
}
