package com.pridanor.together.baidu;

import android.app.Application;

/**
 * The demo's application object; PanoDemoMain only asks it for the application context.
 */
public class PanoDemoApplication extends Application {

	private static PanoDemoApplication instance;

	public static PanoDemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
