package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.pridanor.together.activity.LoadingActivity;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.api.model.Configure;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.UserContext;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.service.CoreService;
import com.pridanor.together.service.NotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * Scans every broadcast the shadow application has recorded for this test's Application and
	 * reports whether any of them has the given action.
	 */
	private static boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void pushedMessageIsPulledIntoTheDatabase() {
		MainMenusActivity home = AppHost.signIn("13900003101", "123456");
		Device self = ToroApplication.userContext.getSelf();
		// Puts a message for the conversation with 710001 on the server so that a later pull has
		// something to fetch. sent is read after this call, so the stored time can be checked to
		// be no later than it.
		RequestFactory.messagesSend(self, 710001, null, "pushed hello", System.currentTimeMillis(), 0);
		long sent = System.currentTimeMillis();
		String sql = "SELECT max(time) FROM tb_msg WHERE device_id = ? or friend_id = ?";
		// A MESSAGE_ARRIVED broadcast with empty content must not lead to a refresh broadcast;
		// only the RECEIVE_MESSAGE broadcast with a JSON body is expected to.
		home.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").putExtra("content", ""));
		AppHost.settle(500);
		assertFalse(broadcast("action_refresh_sys"));
		home.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
				.putExtra("content", "{\"t\":1,\"did\":710001,\"type\":1,\"msg\":\"pushed hello\",\"time\":" + sent + "}"));
		// Polls for up to 5 s until a row for 710001 appears, since the pull runs off the test
		// thread.
		assertTrue(AppHost.until(5000, () -> DBHelper.getInstance(home).queryByOneResult(sql, 710001, 710001) > 0));
		assertTrue(broadcast("action_refresh_sys"));
		// The new-message count of 1 must be kept both in the user preferences and in the static
		// map on MainMenusActivity.
		assertEquals(1, new AppPreferences(home).getUserInt("newmsg", "710001", 0));
		assertEquals(Integer.valueOf(1), MainMenusActivity.newMsgFlags.get(710001));
		long stored = DBHelper.getInstance(home).queryByOneResult(sql, 710001, 710001);
		assertTrue(stored > 0 && stored <= sent);
		// Exactly one row with this text must exist, so the pull stored the message only once.
		assertEquals(1, DBHelper.getInstance(home).queryByOneResult("SELECT count(*) FROM tb_msg WHERE msg = ?", "pushed hello"));
	}

	@Test
	public void savedUserContextIsLoadedAtTheNextStart() {
		MainMenusActivity home = AppHost.signIn("13900003103", "123456");
		int id = ToroApplication.userContext.getSelfId();
		ToroApplication.userContext.getSelf().setLat(39.9); // my last position, known to this phone only
		ToroApplication.userContext.getSelf().setLon(116.4);
		// The file is named by the user's id.
		FileUtils.writeObjectToFile(id + "", ToroApplication.userContext, home); // as the member screens save it
		new AppPreferences(home).setRememberPwd("rememberpwd", true);
		ToroApplication.configure = new Configure(); // a new start of the app
		ToroApplication.userContext = new UserContext();
		// These are the same permissions AppStart grants before it launches LoadingActivity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
		// Follows the screens LoadingActivity opens, waiting up to 3 s for each, and expects the
		// home screen to be the last.
		assertTrue(AppHost.follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 3000) instanceof MainMenusActivity);
		assertEquals(id, ToroApplication.userContext.getSelfId());
		assertEquals("13900003103", ToroApplication.userContext.getSelf().getAccount());
		// The position was only ever set locally, so here it can only have come from the saved
		// file.
		assertEquals(39.9, ToroApplication.userContext.getSelf().getLat(), 1e-6);
		assertEquals(116.4, ToroApplication.userContext.getSelf().getLon(), 1e-6);
	}

	/**
	 * Builds a GPS fix with 10 m accuracy whose elapsed-realtime stamp is n × 10 s ahead of the
	 * clock. For example, n = 3 gives +30 s, so each later call looks newer than the one before.
	 * It then lets the app run for 1 s.
	 */
	private static void fix(LocationManager lm, double lat, double lon, int n) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + n * 10_000_000_000L);
		shadowOf(lm).simulateLocation(l);
		AppHost.settle(1000);
	}

	/**
	 * The server must list at least one position later than the given time.
	 */
	private static boolean uploadedSince(long time) {
		return !RequestFactory.friendsLoc(ToroApplication.userContext.getSelf(), "", time).getGpsList().isEmpty();
	}

	@Test
	public void coreServiceUploadsMovesOverTenMetres() {
		AppHost.signIn("13900003102", "123456");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The service is only created, not started; its location handling is driven by the fixes
		// below.
		ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create();
		// start is taken before the first fix, so its upload is found by uploadedSince(start).
		long start = System.currentTimeMillis();
		fix(lm, 39.9, 116.4, 1);
		assertTrue(AppHost.until(3000, () -> uploadedSince(start)));
		assertEquals(39.9, ToroApplication.userContext.getSelf().getLat(), 1e-6);
		// first is taken after the first upload is seen, so later checks only find new uploads.
		long first = System.currentTimeMillis();
		fix(lm, 39.90006, 116.4, 2); // about 7 m: kept as my position, not sent
		// The 7 m move must still update the local position even though it is not uploaded.
		assertEquals(39.90006, ToroApplication.userContext.getSelf().getLat(), 1e-6);
		assertFalse(uploadedSince(first));
		// 0.0003° of latitude from 39.9 is about 33 m, and about 27 m from the previous fix at
		// 39.90006.
		fix(lm, 39.9003, 116.4, 3); // about 27 m further
		assertTrue(AppHost.until(3000, () -> uploadedSince(first)));
		assertEquals(39.9003, ToroApplication.userContext.getSelf().getLat(), 1e-6);
		service.destroy(); // a stopped service locates no more
		fix(lm, 39.91, 116.4, 4);
		// The position stays at the last value, since the destroyed service no longer handles
		// fixes.
		assertEquals(39.9003, ToroApplication.userContext.getSelf().getLat(), 1e-6);
	}

	@Test
	public void connectivityChangeSetsModeAndStartsNotifyService() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, mode must be 0 and no service may be started.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.settle(300);
		assertEquals(0, ToroApplication.mode);
		assertNull(shadowOf(app).getNextStartedService());
		// A connected Wi-Fi network must set mode to 1 and start NotifyService.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.settle(300);
		assertEquals(1, ToroApplication.mode);
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void notifyServicePostsANotificationThatOpensLoading() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, NotifyService.class).putExtra("id", ToroApplication.notifyIdMsg).putExtra("text", "see you at five");
		// The service is created and then given one start command with flags 0 and start id 1.
		Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the same id passed in the intent's "id" extra.
		Notification n = shadowOf(nm).getNotification(ToroApplication.notifyIdMsg);
		assertEquals("see you at five", shadowOf(n).getContentText());
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		// Sending the notification's content intent must start LoadingActivity.
		n.contentIntent.send();
		AppHost.settle(200);
		assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
