/*
 * Robolectric tests cover the map screens: the AMap and Google home fragments, shared-location
 * views, footprints, tracking, GPS recording and the standalone Google map. A test signs in
 * through AppHost, adds a tracker with addMember and may write positions or fences to the server
 * through RequestFactory. It then drives views and compares map overlays, toasts, broadcasts,
 * started intents, stored rows and data read back from the server. The member field ties
 * addMember, the tests and removeMember together. A test that deletes that device itself must
 * point member at one still added, or the after-test cleanup removes the wrong device.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.pridanor.together.activity.FootPrintActivity;
import com.pridanor.together.activity.GMapFootPrintActivity;
import com.pridanor.together.activity.GmapShareLocationAty;
import com.pridanor.together.activity.GoogleMapAty;
import com.pridanor.together.activity.GoogleMaps;
import com.pridanor.together.activity.SettingsActivity;
import com.pridanor.together.activity.ShareLocationActivity;
import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.dao.DaoSession;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.utils.CalendarAdapter;
import com.pridanor.together.activity.GoogleTrackActivity;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.TTwoModels;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.activity.MapsActivity;
import com.pridanor.together.activity.MemberSettingActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	/**
	 * The device addMember added last, or the one a test reassigns after deleting another. It
	 * stays null when no member was added, and then removeMember does nothing.
	 */
	private Device member;

	/** The stand-in lets only the first account add a tracker directly, so the member is removed after each test. */
	@After
	public void removeMember() {
		if (member != null) RequestFactory.friendsRemove(ToroApplication.userContext.getSelf(), member);
	}

	/** Adds a tracker of devices.json as a member, as the add-member screen does, and tells the screens. */
	private Device addMember(String sn, String pwd) {
		// Only the serial and password are set; the device returned by friendsAdd carries the id
		// and the rest of the server's data.
		Device d = new Device();
		d.setSn(sn);
		d.setPassword(pwd);
		Device added = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), d).getDevice();
		// The assignment inside the call records the device in member as well as in the shared
		// user context.
		ToroApplication.userContext.addDevice(member = added);
		Intent intent = new Intent("action_refresh_memberlist");
		intent.putExtra("type", 1);
		intent.putExtra("did", added.getDeviceId());
		// Sent from the application context, so receivers of whichever screen is open get it; type
		// 1 with "did" marks an addition.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		return added;
	}

	/**
	 * Looks only at fragments currently attached to the home's support manager. It throws
	 * AssertionError with the class name when the tab is not there.
	 */
	private static <T extends Fragment> T tab(MainMenusActivity home, Class<T> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(Fragment tab, int id) {
		return ((TextView) tab.getView().findViewById(id)).getText().toString();
	}

	/** Taps a member's head icon in the map's list. */
	private static void pick(Fragment tab, int listId, int row) {
		ListView heads = (ListView) tab.getView().findViewById(listId);
		// performItemClick needs a row view, so one is built from the adapter with no view to
		// reuse. The row index is passed as both position and id.
		heads.performItemClick(heads.getAdapter().getView(row, null, heads), row, row);
	}

	private static Marker markerOf(AMap map, int did) {
		// Returns the marker whose attached Device has this id, or null when the member is no
		// longer on the map.
		for (Object o : map.overlays) {
			if (o instanceof Marker && ((Device) ((Marker) o).getObject()).getDeviceId() == did) return (Marker) o;
		}
		return null;
	}

	/** Lets the given seconds pass while the screen draws the view's animation frame by frame. */
	private static void frames(View animated, int seconds) {
		// Runs at most seconds × 4 steps of 250 ms, and stops early once the view has no
		// animation. For 55 seconds that is up to 220 steps. Each step also computes a
		// transformation at the current animation time, as a drawn frame would.
		for (int i = 0; i < seconds * 4 && animated.getAnimation() != null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			animated.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		}
	}

	@Test
	public void membersOnAmap() {
		// Threads alive before sign-in, so the poll thread the map starts can be told apart later.
		List<Thread> before = pollThreads();
		MainMenusActivity home = AppHost.signIn("13900035001", "123456");
		MapsActivity maps = tab(home, MapsActivity.class);
		AMap map = ((MapView) maps.getView().findViewById(R.id.map_gaode)).getMap();
		Device watch = addMember("TW7P000301", "303030");
		AppHost.settle(300);
		pick(maps, R.id.lv_my_freind, 1);
		// The address text fills in asynchronously; its containing the latitude shows the member's
		// position has been loaded.
		assertTrue(AppHost.until(3000, () -> text(maps, R.id.tv_updataaddress).contains("39.9087")));
		assertEquals("Map Watch", text(maps, R.id.tv_nickName));
		assertEquals(39.9087, markerOf(map, watch.getDeviceId()).getPosition().latitude, 1e-6);
		assertEquals(116.3975, markerOf(map, watch.getDeviceId()).getPosition().longitude, 1e-6);
		// The selected member is drawn with a circle overlay as well as its marker.
		assertTrue(map.overlays.stream().anyMatch(o -> o instanceof Circle));
		// only the app itself may send the map its refresh and locate broadcasts
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(w ->
				w.broadcastReceiver.getClass().getEnclosingClass() == MapsActivity.class && w.flags == Context.RECEIVER_NOT_EXPORTED));
		// my own phone has sent no position yet
		pick(maps, R.id.lv_my_freind, 0);
		// Row 0 is the user's own phone; with no position sent, tapping it only toasts
		// Tlocation_information.
		assertEquals(home.getString(R.string.Tlocation_information), ShadowToast.getTextOfLatestToast());
		// leaving the map ends its poll thread
		Thread poll = pollThreads().stream().filter(t -> !before.contains(t)).findFirst().get();
		// commitNow removes the fragment synchronously, so the poll thread's end can be awaited
		// right after.
		home.getSupportFragmentManager().beginTransaction().remove(maps).commitNow();
		assertTrue(AppHost.until(3000, () -> !poll.isAlive()));
	}

	/** The map screens' poll threads that are alive. */
	private static List<Thread> pollThreads() {
		// Matches threads by runtime class name, since the poll thread's class is nested in
		// MapsActivity and not referenced directly.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("MapsActivity$LocationPollThread")).toList();
	}

	private static AMap amap(Fragment maps) {
		return ((MapView) maps.getView().findViewById(R.id.map_gaode)).getMap();
	}

	/** A tracker reports a new fix to the server (the stand-in takes it from any member's account). */
	private static void moveOnServer(int did, double lat, double lon) {
		// Accuracy 20 and the current time make a fresh report. walkToday's doc sets this type 2
		// apart from the type 1 it uses for its cell-tower report.
		GpsLocation fix = new GpsLocation();
		fix.setLat(lat);
		fix.setLon(lon);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		assertTrue(RequestFactory.rolling(DeviceHelper.newDevice(did), fix, 2).isSuccess());
	}

	/** Signs in on the AMap home, adds the member and taps its head icon; the map shows its address. */
	private MapsActivity amapWith(String mobile, String sn, String pwd) {
		// Row 1 of the head list is the added member, after the own phone at row 0.
		MapsActivity maps = tab(AppHost.signIn(mobile, "123456"), MapsActivity.class);
		addMember(sn, pwd);
		AppHost.settle(300);
		pick(maps, R.id.lv_my_freind, 1);
		// A non-empty address means the tapped member's position has been loaded, so callers start
		// from a settled screen.
		assertTrue(AppHost.until(3000, () -> !text(maps, R.id.tv_updataaddress).isEmpty()));
		return maps;
	}

	@Test
	public void refreshMemberPosition() {
		MapsActivity maps = amapWith("13900037001", "TW7P000301", "303030");
		// Reads the first device of the user context as the watch whose marker is checked.
		Device watch = ToroApplication.userContext.getDeviceAt(0);
		moveOnServer(watch.getDeviceId(), 31.30, 121.50);
		maps.getView().findViewById(R.id.menu_refresh).performClick();
		assertEquals(maps.getString(R.string.refresh_locaion_ing), ShadowToast.getTextOfLatestToast());
		// After the refresh toast, the new latitude 31.30 must reach the address text and then the
		// marker.
		assertTrue(AppHost.until(3000, () -> text(maps, R.id.tv_updataaddress).contains("31.3")));
		assertEquals(maps.getString(R.string.refresh_locaion_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(31.30, markerOf(amap(maps), watch.getDeviceId()).getPosition().latitude, 1e-6);
		watch.setIsOnline(0); // as the member list reports a device that is off
		maps.getView().findViewById(R.id.menu_refresh).performClick();
		assertEquals(maps.getString(R.string.outline_cant_update), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locateMemberNow() {
		MapsActivity maps = amapWith("13900038001", "TW7P000301", "303030");
		maps.getView().findViewById(R.id.menu_location).performClick();
		// The second tap comes while the first locate is still pending and must repeat
		// location_system.
		maps.getView().findViewById(R.id.menu_location).performClick();
		assertEquals(maps.getString(R.string.location_system), ShadowToast.getTextOfLatestToast());
		AppHost.settle(300);
		assertEquals(View.VISIBLE, maps.getView().findViewById(R.id.ll_location).getVisibility());
		assertEquals(maps.getString(R.string.location_system), text(maps, R.id.tv_loc));
		// still pending once the list has been rebuilt
		AppHost.settle(1000);
		ShadowToast.reset();
		maps.getView().findViewById(R.id.menu_location).performClick();
		assertEquals(maps.getString(R.string.location_system), ShadowToast.getTextOfLatestToast());
		// the polling step fetches the fresh fix and goes back to the address
		frames(maps.getView().findViewById(R.id.iv_locatpoint), 55);
		assertTrue(AppHost.until(3000, () -> maps.getView().findViewById(R.id.ll_poiaddrdss).getVisibility() == View.VISIBLE));
		// member is the watch here, the same object the map screen holds.
		member.setIsOnline(0);
		maps.getView().findViewById(R.id.menu_location).performClick();
		assertEquals(maps.getString(R.string.outline_cant_location), ShadowToast.getTextOfLatestToast());
		// my own phone: its own locating is restarted (CoreService's "3" then "2")
		pick(maps, R.id.lv_my_freind, 0);
		maps.getView().findViewById(R.id.menu_location).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last two broadcasts must be "3" and then "2", in that order.
		assertEquals("3", sent.get(sent.size() - 2).getAction());
		assertEquals("2", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void deleteOtherMemberOnAmap() {
		List<Thread> before = pollThreads();
		MapsActivity maps = amapWith("13900040001", "TW7P000301", "303030");
		// Kept before addMember overwrites member with the car.
		Device watch = member;
		Device car = addMember("TL1800P302", "");
		AppHost.settle(300);
		// Queues a locate for the car directly, so its deletion happens while a request for it is
		// outstanding.
		maps.requestDeviceLocate(car);
		// the car is deleted on its settings screen, which tells the screens so
		RequestFactory.friendsRemove(ToroApplication.userContext.getSelf(), car);
		ToroApplication.userContext.removeDevice(car.getDeviceId());
		// Points member back at the watch, since the car is already removed and the cleanup must
		// remove the watch.
		member = watch;
		// Type 2 with the removed id under "did" tells the screens a member was deleted.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_refresh_memberlist").putExtra("type", 2).putExtra("did", car.getDeviceId()));
		AppHost.settle(300);
		AMap map = amap(maps);
		assertNull(markerOf(map, car.getDeviceId()));
		assertEquals(116.3975, markerOf(map, watch.getDeviceId()).getPosition().longitude, 1e-6);
		// the watch stays selected, with its circle
		assertEquals(watch.getDeviceId(), maps.selectedDevice.getDeviceId());
		assertTrue(map.overlays.stream().anyMatch(o -> o instanceof Circle));
		// the poll thread goes on without the car's locate request
		AppHost.settle(1000);
		// A poll thread started by this test must still be alive a second after the removal.
		assertTrue(pollThreads().stream().anyMatch(t -> !before.contains(t)));
	}

	/** Signs in on the Google home (the map setting says international), adds the member and taps its button. */
	private GoogleMaps googleWith(String mobile, String sn, String pwd) {
		// Stored before sign-in so the home screen builds the GoogleMaps fragment instead of
		// MapsActivity.
		new AppPreferences(RuntimeEnvironment.getApplication()).setInternational("map", true);
		MainMenusActivity home = AppHost.signIn(mobile, "123456");
		GoogleMaps maps = tab(home, GoogleMaps.class);
		addMember(sn, pwd);
		AppHost.settle(300);
		((LinearLayout) home.findViewById(R.id.ll_members)).getChildAt(1).performClick();
		AppHost.settle(1000);
		return maps;
	}

	private static GoogleMap gmap(View mapView) {
		// The one-element array lets the callback hand back the map. Settling runs the callback,
		// and null is returned if it has not run.
		GoogleMap[] map = new GoogleMap[1];
		((com.google.android.gms.maps.MapView) mapView).getMapAsync(m -> map[0] = m);
		AppHost.settle(100);
		return map[0];
	}

	/** The platform geocoder with one known place. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.ROOT);
			address.setAdminArea("Beijing");
			address.setLocality(lat == 39.95 ? null : "Beijing");
			address.setAddressLine(0, lat == 39.95 ? "1 Chaoyang Road, Beijing" : "BeijingTiananmen Square");
			return List.of(address);
		}
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void membersOnGoogleMap() {
		GoogleMaps maps = googleWith("13900036001", "TW7P000301", "303030");
		assertTrue(AppHost.until(3000, () -> text(maps, R.id.tv_updataaddress).contains("Tiananmen Square")));
		assertEquals("Map Watch", text(maps, R.id.tv_nickName));
		GoogleMap map = gmap(maps.getView().findViewById(R.id.map_google));
		maps.getView().findViewById(R.id.rl_satellite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		// a position pushed by the server moves the member
		TTwoModels push = new TTwoModels();
		push.setDid(member.getDeviceId());
		// The longitude comes first in this string: the marker checked below sits at latitude
		// 39.95.
		push.setLoc("116.5,39.95*1*30");
		push.setTm(System.currentTimeMillis());
		Bundle bundle = new Bundle();
		bundle.putSerializable("twomodel", push);
		// The position travels as a serialized TTwoModels inside a Bundle extra, under the names
		// the receiver reads.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_refresh_loc").putExtra("twomodelbundle", bundle));
		AppHost.settle(500);
		assertTrue(map.overlays.stream().anyMatch(o -> o instanceof com.google.android.gms.maps.model.Marker
				&& ((com.google.android.gms.maps.model.Marker) o).getPosition().latitude == 39.95));
		// With latitude 39.95 the geocoder returns the Chaoyang line, which must replace the
		// earlier address.
		assertTrue(AppHost.until(3000, () -> text(maps, R.id.tv_updataaddress).equals("1 Chaoyang Road, Beijing")));
		assertEquals("Beijing", text(maps, R.id.tv_city));
		// no Google Maps app to navigate with
		ShadowToast.reset();
		maps.getView().findViewById(R.id.ll_navigation).performClick();
		// Only that some toast appeared is checked, since no navigation app is installed.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// a second member is added and shown; deleting the first (as its settings do) leaves the rest on the map
		Device watch = member;
		addMember("TW7M000210", "212121");
		AppHost.settle(300);
		RequestFactory.friendsRemove(ToroApplication.userContext.getSelf(), watch);
		ToroApplication.userContext.removeDevice(watch.getDeviceId());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_refresh_memberlist").putExtra("type", 2).putExtra("did", watch.getDeviceId()));
		AppHost.settle(300);
		// maps.markers is keyed by device id; member is now the second watch, whose marker must
		// stay on the map.
		assertTrue(map.overlays.contains(maps.markers.get(member.getDeviceId())));
		assertTrue(map.overlays.stream().anyMatch(o -> o instanceof com.google.android.gms.maps.model.Circle));
		// and picking another member still shows it
		((LinearLayout) maps.getActivity().findViewById(R.id.ll_members)).getChildAt(0).performClick();
		AppHost.settle(300);
		// Child 0 is the user's own entry, so the name shown must be the trimmed nickname of self.
		assertEquals(ToroApplication.userContext.getSelf().getNickName().trim(), text(maps, R.id.tv_nickName));
		// a map whose view is gone listens no more
		maps.getFragmentManager().beginTransaction().remove(maps).commitNow();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == GoogleMaps.class));
	}

	@Test
	public void wakeSleepingDeviceThenTrack() {
		GoogleMaps maps = googleWith("13900039001", "TL1800P302", "");
		((Locator) member).setSleep(1); // as the member list reports a sleeping car
		maps.getView().findViewById(R.id.menu_positioner).performClick();
		// bt_sure confirms the wake dialog opened for the sleeping car.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertTrue(AppHost.until(3000, () -> maps.getString(R.string.wake_success_track).equals(ShadowToast.getTextOfLatestToast())));
		ActivityController<GoogleTrackActivity> track = Robolectric.buildActivity(GoogleTrackActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Some on-screen text containing ":" shows that tracking data has arrived.
		assertTrue(AppHost.until(3000, () -> AppHost.texts(track.get()).stream().anyMatch(t -> t.contains(":"))));
		assertTrue(gmap(track.get().findViewById(R.id.track_map)).overlays.size() > 0);
		track.destroy(); // leaving the screen asks CoreService to stop the tracking
		// get() throws if no "4" broadcast was sent; its "fid" must be the car's id.
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "4".equals(i.getAction())).findFirst().get();
		assertEquals(member.getDeviceId(), stop.getIntExtra("fid", 0));
		// woken less than 5 minutes ago: no second wake
		maps.getView().findViewById(R.id.menu_location).performClick();
		assertEquals(maps.getString(R.string.wake_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callMember() {
		MapsActivity maps = amapWith("13900041001", "TW7P000301", "303030");
		maps.getView().findViewById(R.id.menu_phone).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The first tap dials the number the server holds for the watch.
		assertEquals("tel:13800000301", dial.getDataString());
		// a member without a number: the number is asked for, checked, dialled and saved
		member.setMobile("");
		maps.getView().findViewById(R.id.menu_phone).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		EditText number = ask.findViewById(R.id.phoneNumber);
		// Too short a number: the dialog stays, shows reg_phone_len_tip and dials nothing.
		number.setText("12");
		ask.findViewById(R.id.okbutton).performClick();
		assertEquals(maps.getString(R.string.reg_phone_len_tip), ShadowToast.getTextOfLatestToast());
		number.setText("13912345678");
		ask.findViewById(R.id.okbutton).performClick();
		assertEquals("tel:13912345678", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// The number is saved asynchronously, first on the member and then on the server, which is
		// read back next.
		assertTrue(AppHost.until(3000, () -> "13912345678".equals(member.getMobile())));
		Device onServer = RequestFactory.friends(ToroApplication.userContext.getSelf(), "" + member.getDeviceId(), 0).getDevices().get(0);
		assertEquals("13912345678", onServer.getMobile());
	}

	/** A fence of the member around a point: the stand-in names places after the nearest fence. */
	private void fenceAt(String name, double lat, double lon) {
		// Type 1, status 1 and a 200-metre circle give the member an active fence around the
		// point.
		FenceBean f = new FenceBean();
		f.setName(name);
		f.setFenceType(1);
		f.setStatus(1);
		AlarmBean a = new AlarmBean();
		a.setAlarmType(1);
		a.setRate(5);
		a.setLimit(1);
		f.setAlarm(a);
		CircleBean c = new CircleBean();
		c.setLat(lat);
		c.setLon(lon);
		c.setRadius(200d);
		f.setCircle(c);
		assertTrue(RequestFactory.fenceMake(ToroApplication.userContext.getSelf(), member.getDeviceId(), f).isSuccess());
	}

	private static long markers(AMap map) {
		return map.overlays.stream().filter(o -> o instanceof Marker).count();
	}

	private static String infoWindow(ViewGroup mapView) {
		// The last child of the map view is taken as the open info window; its coordinate and
		// message texts are joined with a space.
		View window = mapView.getChildAt(mapView.getChildCount() - 1);
		return ((TextView) window.findViewById(R.id.lat_lng)).getText() + " " + ((TextView) window.findViewById(R.id.msg)).getText();
	}

	@Test
	public void viewSharedLocation() {
		AppHost.signIn("13900043001", "123456");
		addMember("TW7P000301", "303030");
		// A fence named Square at the shared point is the place name the Google screen must show
		// below.
		fenceAt("Square", 39.9087, 116.3975);
		LocationMsg msg = new LocationMsg();
		msg.deviceId = member.getDeviceId();
		msg.latitude = 39.9087;
		msg.longitude = 116.3975;
		msg.time = System.currentTimeMillis();
		// AMap: the address comes from the map's geocoder
		ShareLocationActivity amap = Robolectric.buildActivity(ShareLocationActivity.class, new Intent().putExtra("msg", msg)).setup().get();
		AppHost.settle(500);
		MapView amapView = amap.findViewById(R.id.mymap);
		assertTrue(infoWindow(amapView).startsWith("39.9087,116.3975"));
		amapView.getChildAt(amapView.getChildCount() - 1).findViewById(R.id.more).performClick();
		// On AMap the address is expected to end with the point written to six decimals and a
		// fixed suffix.
		assertTrue(AppHost.until(3000, () -> infoWindow(amapView).endsWith("39.908700,116.397500\u9644\u8fd1")));
		// Google: the address comes from the server (deviceLocation)
		GmapShareLocationAty google = Robolectric.buildActivity(GmapShareLocationAty.class, new Intent().putExtra("msg", msg)).setup().get();
		AppHost.settle(500);
		ViewGroup gmapView = google.findViewById(R.id.map_google);
		assertTrue(infoWindow(gmapView).startsWith("39.9087,116.3975"));
		gmapView.getChildAt(gmapView.getChildCount() - 1).findViewById(R.id.more).performClick();
		assertTrue(AppHost.until(3000, () -> infoWindow(gmapView).endsWith("Square")));
	}

	/** Signs in, adds the watch and lets it report three fixes today (the last one by cell towers). */
	private void walkToday(String mobile) {
		AppHost.signIn(mobile, "123456");
		addMember("TW7P000301", "303030");
		// Two reports of type 2, then one of type 1 with no accuracy set, three points in all for
		// today.
		moveOnServer(member.getDeviceId(), 22.50, 114.10);
		moveOnServer(member.getDeviceId(), 22.51, 114.11);
		GpsLocation lbs = new GpsLocation();
		lbs.setLat(22.52);
		lbs.setLon(114.12);
		lbs.setTime(System.currentTimeMillis());
		assertTrue(RequestFactory.rolling(DeviceHelper.newDevice(member.getDeviceId()), lbs, 1).isSuccess());
	}

	private FootPrintActivity footprints() {
		return Robolectric.buildActivity(FootPrintActivity.class, new Intent().putExtra("userId", member.getDeviceId())).setup().get();
	}

	@Test
	public void footprintsOfADay() {
		walkToday("13900057001");
		fenceAt("Harbour", 22.52, 114.12);
		FootPrintActivity foot = footprints();
		MapView map = foot.findViewById(R.id.footMap);
		// The three reports become at least three markers once the day's footprints load.
		assertTrue(AppHost.until(3000, () -> markers(map.getMap()) >= 3));
		// calendar and points are kept for the next visit
		DaoSession db = DBHelper.getInstance(foot).getDaoSession();
		// One date row and at least three point rows are stored under the device's id.
		assertEquals(1, db.getDateListDao().queryRawCreate("where device_id = ?", member.getDeviceId()).list().size());
		assertTrue(db.getFootDao().queryRawCreate("where device_id = ?", member.getDeviceId()).list().size() >= 3);
		// playback starts at the newest point; its road or place comes from the server
		foot.findViewById(R.id.rl_play).performClick();
		assertTrue(AppHost.until(3000, () -> infoWindow(map).contains("22.52,114.12")));
		// The second press comes before the info window's more button is tapped, so the place is
		// looked up for the point shown.
		foot.findViewById(R.id.rl_play).performClick();
		map.getChildAt(map.getChildCount() - 1).findViewById(R.id.more).performClick();
		assertTrue(AppHost.until(3000, () -> infoWindow(map).endsWith("Harbour")));
		// a day without footprints
		Calendar today = Calendar.getInstance();
		GridView grid = foot.findViewById(R.id.gridView);
		// getStartPosition is the grid cell of the month's first day. If today is the 1st, the
		// next cell is used so the chosen day is never today. On the 15th, for example, the 1st is
		// picked.
		int other = ((CalendarAdapter) grid.getAdapter()).getStartPosition() + (today.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : 0);
		grid.performItemClick(grid, other, other);
		assertEquals(foot.getString(R.string.start_no_foot_print), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void footprintDisplayOptions() {
		walkToday("13900058001");
		FootPrintActivity foot = footprints();
		AMap map = ((MapView) foot.findViewById(R.id.footMap)).getMap();
		assertTrue(AppHost.until(3000, () -> markers(map) >= 3));
		long all = markers(map);
		assertTrue(map.overlays.stream().noneMatch(o -> o instanceof Polyline));
		foot.findViewById(R.id.rl_play).performClick();
		foot.findViewById(R.id.footset).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		((CheckBox) options.findViewById(R.id.marker_polyline)).setChecked(true);
		((CheckBox) options.findViewById(R.id.no_lbs_marker)).setChecked(true);
		options.findViewById(R.id.footsetOK).performClick();
		assertEquals(all - 1, markers(map)); // the cell-tower point is hidden
		assertTrue(map.overlays.stream().anyMatch(o -> o instanceof Polyline));
		// the redraw stopped playback, so the next press starts it again
		foot.findViewById(R.id.rl_play).performClick();
		// playing must read 1 after this press; the following press leaves playback as the test
		// found it.
		assertEquals(1, foot.playing);
		foot.findViewById(R.id.rl_play).performClick();
	}

	@Test
	public void footprintMode() {
		AppHost.signIn("13900060001", "123456");
		Locator watch = (Locator) addMember("TW7P000301", "303030");
		Bundle bundle = new Bundle();
		bundle.putSerializable("device", watch);
		MemberSettingActivity hub = Robolectric.buildActivity(MemberSettingActivity.class, new Intent().putExtra("device", bundle)).setup().get();
		watch.setIsOnline(0); // as the member list reports a device that is off
		// The footprint entry refuses an offline device with device_not_foot and opens nothing.
		hub.findViewById(R.id.footprintsServiceViewTop).performClick();
		assertEquals(hub.getString(R.string.device_not_foot), ShadowToast.getTextOfLatestToast());
		watch.setIsOnline(1);
		hub.findViewById(R.id.footprintsServiceViewTop).performClick();
		Activity mode = AppHost.next();
		((RadioGroup) mode.findViewById(R.id.footprints_mode_radio)).check(R.id.power_first);
		mode.findViewById(R.id.saveFootSetting).performClick();
		assertTrue(AppHost.until(3000, mode::isFinishing));
		assertEquals(1, watch.getFootprintsMode());
		// kept in the member data, so a new sign-in reads it back
		assertEquals(1, ((Locator) RequestFactory.friends(ToroApplication.userContext.getSelf(), "" + watch.getDeviceId(), 0L).getDevices().get(0)).getFootprintsMode());
	}

	private static Location fix(double lat, double lon) {
		// Timed now, so the screens take it as a current position.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void recordMyGpsTrack() {
		MainMenusActivity home = AppHost.signIn("13900061001", "123456");
		ShadowLocationManager gps = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
		// Set before the recorder opens, so recording can start from this position.
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737));
		((RadioGroup) home.findViewById(R.id.rg_tabs)).check(R.id.rb_settings);
		AppHost.settle(300);
		tab(home, SettingsActivity.class).getView().findViewById(R.id.rl_toGps).performClick();
		Activity rec = AppHost.next();
		rec.findViewById(R.id.gps_record).performClick();
		AppHost.settle(300);
		gps.simulateLocation(fix(31.2400, 121.4800));
		AppHost.settle(300);
		// Two points: the last known one and the simulated one. The list shows the new one as
		// 31.24,121.48.
		assertEquals(rec.getString(R.string.gps_record_count, 2), ((TextView) rec.findViewById(R.id.gps_record_count)).getText().toString());
		assertTrue(AppHost.texts(rec).stream().anyMatch(t -> t.endsWith("31.24,121.48")));
		AppPreferences prefs = new AppPreferences(home);
		// The user flag gps_recording_used is 1 while recording and returns to 0 once the second
		// tap stops it.
		assertEquals(1, prefs.getUserInt("gps_recording_used", "used", 0));
		rec.findViewById(R.id.gps_record).performClick();
		assertEquals(0, prefs.getUserInt("gps_recording_used", "used", 0));
		assertEquals(rec.getString(R.string.gps_record_start), ((TextView) rec.findViewById(R.id.gps_record)).getText().toString());
	}

	@Test
	public void footprintsOnGoogleMap() {
		walkToday("13900059001");
		GMapFootPrintActivity foot = Robolectric.buildActivity(GMapFootPrintActivity.class,
				new Intent().putExtra("userId", member.getDeviceId())).setup().get();
		GoogleMap map = gmap(foot.findViewById(R.id.foot_map));
		// The three reports must appear as at least three overlays.
		assertTrue(AppHost.until(3000, () -> map.overlays.size() >= 3));
		String info = ((TextView) foot.findViewById(R.id.foot_info)).getText().toString();
		// The info line must start with "n/n" for n overlays, and the static beanIndexCache must
		// hold n entries.
		assertTrue(info, info.startsWith(map.overlays.size() + "/" + map.overlays.size()));
		assertEquals(map.overlays.size(), GMapFootPrintActivity.beanIndexCache.size());
		// my own phone has sent no positions: no footprints at all
		Robolectric.buildActivity(GMapFootPrintActivity.class, new Intent().putExtra("userId", ToroApplication.userContext.getSelfId())).setup();
		assertTrue(AppHost.until(3000, () -> foot.getString(R.string.no_footprint).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void standaloneGoogleMapUploadsMyPosition() {
		AppHost.signIn("13900042001", "123456");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.8566, 2.3522));
		GoogleMapAty aty = Robolectric.buildActivity(GoogleMapAty.class).setup().get();
		// Polls the server's member positions until the user's own entry shows the last known
		// latitude.
		assertTrue(AppHost.until(3000, () -> RequestFactory.friendsLoc(ToroApplication.userContext.getSelf(), "", 0L).getGpsBeans().stream()
				.anyMatch(g -> g.getDeviceId() == ToroApplication.userContext.getSelfId() && Math.abs(g.getGpsLocation().getLat() - 48.8566) < 1e-6)));
		assertTrue(gmap(aty.findViewById(R.id.map_google)).overlays.stream().anyMatch(o -> o instanceof com.google.android.gms.maps.model.Marker
				&& ((com.google.android.gms.maps.model.Marker) o).getPosition().latitude == 48.8566));
		// the members list starts below the Menu word
		int[] list = new int[2], menu = new int[2];
		aty.findViewById(R.id.my_freind).getLocationInWindow(list);
		aty.findViewById(R.id.menulayout).getLocationInWindow(menu);
		// The list's top edge must lie at or below the bottom of the menu layout.
		assertTrue(list[1] >= menu[1] + aty.findViewById(R.id.menulayout).getHeight());
		// with GPS off the screen says so, and Settings opens the location settings
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GoogleMapAty noGps = Robolectric.buildActivity(GoogleMapAty.class).setup().get();
		android.app.AlertDialog gps = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(gps.isShowing() && noGps.getString(R.string.nogps_tip).equals(shadowOf(gps).getMessage().toString()));
		gps.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the main looper so the button's handler can start the settings screen before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(noGps).getNextStartedActivity().getAction());
	}
}
