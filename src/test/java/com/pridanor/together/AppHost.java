package com.pridanor.together;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.pridanor.together.activity.LoginActivity;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.security.PasswordHasher;

import server.StubServer;

/** The host's part for tests and the launcher: the server stand-in, the looper, started screens, texts, PNGs. */
public final class AppHost {
	private static StubServer server;
	private static Application app;

	/** The server stand-in, started once per JVM; for each test (a new Application) it, the database and the app's folders start anew. */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0, new File(System.getProperty("java.io.tmpdir"), "server-" + ProcessHandle.current().pid()));
		} else if (app != RuntimeEnvironment.getApplication()) {
			server.reset();
		}
		if (app != RuntimeEnvironment.getApplication()) {
			DBHelper.clearfix();
			new File(ToroApplication.photoDir).mkdirs();
			new File(ToroApplication.mediaDir).mkdirs();
		}
		app = RuntimeEnvironment.getApplication();
		String url = System.getProperty("together.server");
		if (url == null || url.isEmpty() || url.equals(server.url())) {
			System.setProperty("together.server", server.url());
		}
		return server;
	}

	/** Registers an account by phone code through the app's own API layer (as RegistActivity and PwdReSetActivity do). */
	public static void register(String mobile, String password) {
		server();
		Application app = RuntimeEnvironment.getApplication();
		Device device = new Device();
		device.setCr("86");
		device.setMobile(mobile);
		DeviceHelper.fillAllInfo(app, device);
		if (!RequestFactory.getRegCode(device).isSuccess()) {
			throw new IllegalStateException("getRegCode failed");
		}
		String code = server.lastCode(mobile);
		device.setCode(code);
		if (!RequestFactory.verifyRegCode(device).isSuccess()) {
			throw new IllegalStateException("verifyRegCode failed");
		}
		Device account = DeviceHelper.newMobileDevice(app, 0, PasswordHasher.hash(password), mobile, code, "86");
		if (!RequestFactory.register(account).isSuccess()) {
			throw new IllegalStateException("register failed");
		}
	}

	/** Registers a new account and signs in on the login screen as a user would; returns the home screen. */
	public static MainMenusActivity signIn(String mobile, String password) {
		register(mobile, password);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((android.widget.EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		Activity home = follow(login, 3000);
		if (!(home instanceof MainMenusActivity)) {
			throw new IllegalStateException("sign-in ended on " + home.getClass().getSimpleName());
		}
		return (MainMenusActivity) home;
	}

	/** Lets the main looper and the app's background threads run until the condition holds or the time is up. */
	public static boolean until(long millis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void settle(long millis) {
		until(millis, () -> false);
	}

	/** Launches the screen the app started last (null if none), as the system would. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent later;
		while ((later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			intent = later;
		}
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the screens the app starts by itself, for as long as it starts new ones within the given time. */
	public static Activity follow(Activity current, long millis) {
		while (true) {
			settle(millis);
			Activity next = next();
			if (next == null) {
				return current;
			}
			current = next;
		}
	}

	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
