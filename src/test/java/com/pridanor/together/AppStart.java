package com.pridanor.together;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.pridanor.together.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric hosts the app; this launches LoadingActivity, follows the screens it opens,
 * prints the screen the app is on with its texts and saves target/screen.png. -Dtogether.server points at a running
 * server stand-in; without it the stand-in is started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("together.server");
		if (url == null || url.isEmpty()) {
			AppHost.server();
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
				Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE);
		Activity screen = AppHost.follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 3000);
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : AppHost.texts(screen)) {
			System.out.println("  " + text);
		}
		System.out.println("Saved " + AppHost.screenshot(screen, "screen").getAbsolutePath());
	}
}
