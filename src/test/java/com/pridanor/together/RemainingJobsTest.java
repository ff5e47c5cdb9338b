package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanor.together.activity.LoginActivity;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.activity.MemberSettingActivity;
import com.pridanor.together.activity.PlatformAnnouncement;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.utils.DeviceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 82, 103 and 107: device manual and platform pages, push registration, app config and avatars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded for real: a file that isn't there gives none
public class RemainingJobsTest {

	/** Adds a member through the app's API layer, as the add screens do. */
	private static Device add(int did, String pwd) {
		return RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(),
				DeviceHelper.newDeviceWithSn(RuntimeEnvironment.getApplication(), did, "", pwd)).getDevice();
	}

	/** Signs in again on the login screen: the app learns its members from the server. */
	private static void signInAgain(String mobile) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(AppHost.follow(login, 3000) instanceof MainMenusActivity);
	}

	/** A member's settings hub as the map's menu opens it (type 1: as a search result shows it). */
	private static MemberSettingActivity hub(int did, int type) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("device", ToroApplication.userContext.findDevice(did));
		return Robolectric.buildActivity(MemberSettingActivity.class, new Intent().putExtra("device", bundle).putExtra("type", type)).setup().get();
	}

	/** Clicks a row; answers the address the web page screen it opens loads. */
	private static String page(Activity from, int id) {
		from.findViewById(id).performClick();
		AppHost.settle(200);
		Activity page = AppHost.next();
		assertTrue(page instanceof PlatformAnnouncement);
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static Intent loginTcp() {
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("action_login_tcp".equals(i.getAction())) last = i;
		}
		return last;
	}

	@Test
	public void job82_manualAndPlatformPages() {
		AppHost.signIn("13900008201", "123456");
		add(710001, "123456");
		add(710006, "");
		signInAgain("13900008201");
		assertTrue(AppHost.until(3000, () -> ToroApplication.getConfigJson() != null));
		String url = AppHost.server().url();
		assertEquals(url + "/pages/manual-7?lang=en", page(hub(710001, 0), R.id.device_instructions));
		MemberSettingActivity platform = hub(710006, 0);
		assertEquals("3A", ((TextView) platform.findViewById(R.id.platform_class)).getText().toString());
		assertEquals(url + "/pages/website", page(platform, R.id.platform_website_view));
		assertEquals(url + "/pages/class-3a", page(platform, R.id.platform_class_view));
		MemberSettingActivity found = hub(710006, 1); // not followed yet: no class or schedule
		assertEquals(View.VISIBLE, found.findViewById(R.id.platform_website_view).getVisibility());
		assertEquals(View.GONE, found.findViewById(R.id.platform_class_view).getVisibility());
		assertEquals(View.GONE, found.findViewById(R.id.platform_schedule_view).getVisibility());
	}

	@Test
	public void job103_registerForPush() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("together", 0);
		AppHost.signIn("13900010301", "123456"); // not an EMUI phone: MiPush, its alias my id
		int me = ToroApplication.userContext.getSelfId();
		assertEquals("" + me, prefs.getString("push_0", null));
		assertEquals(me, loginTcp().getIntExtra("userId", 0));
		Field emui = CommonUtils.class.getDeclaredField("emuiApiLevel");
		emui.setAccessible(true);
		emui.setInt(null, 14); // an EMUI phone
		try {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-token-103");
			shadowOf(app).clearBroadcastIntents();
			app.onCreate(); // the app starts and asks Huawei push for a token
			AppHost.settle(300);
			assertEquals("hw-token-103", prefs.getString("push_1", null));
			assertNotNull(loginTcp());
			prefs.edit().remove("push_0").commit();
			shadowOf(app).clearBroadcastIntents();
			AppHost.signIn("13900010302", "123456"); // no MiPush alias on it
			assertNull(prefs.getString("push_0", null));
			assertNull(loginTcp());
		} finally {
			emui.setInt(null, 0);
		}
	}

	@Test
	public void job107_configFetchedWhenMissingAndAvatarLoaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.signIn("13900010701", "123456");
		Device watch = add(710001, "123456");
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(RequestFactory.deviceIcon(watch, png).isSuccess()); // as the member's edit screen sends it
		new File(ToroApplication.baseDir + "config.cfg").delete(); // a new start with no config kept
		Field config = ToroApplication.class.getDeclaredField("configJson");
		config.setAccessible(true);
		config.set(null, null);
		signInAgain("13900010701");
		hub(710001, 0); // its rows need the config, missing since the start; its head the watch's avatar
		assertTrue(AppHost.until(3000, () -> FileUtils.readConfig() != null)); // fetched and kept for the next start
		assertTrue(FileUtils.readConfig().contains("manual-7"));
		String icon = ToroApplication.userContext.findDevice(710001).getHeadIcon();
		File saved = new File(ToroApplication.photoDir + icon.substring(icon.lastIndexOf('/') + 1));
		assertTrue(AppHost.until(3000, saved::exists));
		ImageView head = hub(710001, 0).findViewById(R.id.top_headicon);
		assertEquals(40, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}
}
