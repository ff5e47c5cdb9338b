package com.pridanor.together.service;

import android.content.Context;
import android.content.Intent;

/**
 * The phone's own locating, which CoreService does: "3" stops it and "2" starts it again.
 */
public class LocationTracker {
	private static LocationTracker instance;
	private Context context;

	private LocationTracker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LocationTracker getInstance(Context context) {
		if (instance == null)
			instance = new LocationTracker(context);
		return instance;
	}

	/**
	 * Restarts locating, so a fresh fix of the own device follows.
	 */
	public void onTrackingPaused() {
		context.sendBroadcast(new Intent("3"));
		context.sendBroadcast(new Intent("2"));
	}
}
