/*
 * Drives an added watch through the member-settings hub and each screen it opens under
 * Robolectric, checking what the screens show and what the server then reports. Each test calls
 * hub with its own account, which signs in, adds the watch by serial and password, and launches
 * MemberSettingActivity with that device. The watch field lets removeWatch delete the member after
 * the test. Most tests end by calling offline, which clears the online flag on both the hub's and
 * the user context's copy, and then check that the feature is refused with a tip.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.Collectors;

import com.pridanor.together.activity.AdvancedSettingActivity;
import com.pridanor.together.activity.AlarmModifyActivity;
import com.pridanor.together.activity.CallBackAty;
import com.pridanor.together.activity.MemberMsgActivity;
import com.pridanor.together.activity.MemberSettingActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.DndApi;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.service.BtListenerService;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.view.SlideButton;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	/**
	 * Id under which the server lists the added watch; fromServer, offline, the push payload and
	 * the Bluetooth name all look it up by this value.
	 */
	private static final int WATCH = 710160;
	/**
	 * JUnit makes a new instance for each test, so this is null until hub runs and is set only
	 * from the server's reply.
	 */
	private Device watch;

	/** Signs in, adds the stand-in's watch as the add screen does and opens its settings hub as the map's menu does. */
	private MemberSettingActivity hub(String mobile) {
		AppHost.signIn(mobile, "123456");
		Device d = new Device();
		d.setSn("TW1600D160");
		d.setPassword("616161");
		// The Device from the server's reply is used from here on, not the local d, so the hub and
		// the cleanup get what the server assigned.
		watch = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), d).getDevice();
		return hubOf(watch);
	}

	/**
	 * Registers the member in the user context before launching; the device travels as a
	 * Serializable inside a Bundle, which is itself the Intent extra named device, and setup runs
	 * the screen through create, start and resume.
	 */
	private static MemberSettingActivity hubOf(Device member) {
		ToroApplication.userContext.addDevice(member);
		Bundle bundle = new Bundle();
		bundle.putSerializable("device", member);
		return Robolectric.buildActivity(MemberSettingActivity.class, new Intent().putExtra("device", bundle)).setup().get();
	}

	/** The stand-in lets only the first account add a tracker directly, so the member is removed after each test. */
	@After
	public void removeWatch() {
		if (watch != null) {
			RequestFactory.friendsRemove(ToroApplication.userContext.getSelf(), watch);
		}
	}

	/**
	 * Clicks the view, lets queued work run for 200, and returns what AppHost.next yields as the
	 * new screen; callers cast the result, so tapping the wrong view fails with a
	 * ClassCastException.
	 */
	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		AppHost.settle(200);
		return AppHost.next();
	}

	/**
	 * Yields an empty string when no alert was shown or the latest one has no message, so
	 * comparisons inside polling conditions never throw.
	 */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text null instead of a null reference, so
		// equals and startsWith can be called directly.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static boolean toastIs(Activity a, int res) {
		return toast().equals(a.getString(res));
	}

	/** The watch as the server has it now. */
	private static Locator fromServer() {
		// Filters the friends list by WATCH's id and takes entry 0, so at least one device must
		// come back; the cast fails if that entry is not a Locator.
		return (Locator) RequestFactory.friends(ToroApplication.userContext.getSelf(), "" + WATCH, 0L).getDevices().get(0);
	}

	/**
	 * Marks offline both the hub's own device object and the user context's entry for WATCH, so
	 * whichever copy a screen reads sees the watch as offline.
	 */
	private static void offline(Activity hub) {
		((MemberSettingActivity) hub).device.setIsOnline(0);
		ToroApplication.userContext.getDeviceOrSelf(WATCH).setIsOnline(0);
	}

	@Test
	public void doNotDisturbTimes() {
		MemberSettingActivity hub = hub("13916000067");
		Activity times = open(hub, R.id.white_time_list);
		AppHost.settle(1000);
		times.findViewById(R.id.time_add).performClick();
		// Each pass sets and confirms the latest picker: 08:30 first, then 09:30. The second pass
		// therefore relies on a new picker appearing after the first is confirmed.
		for (int hour : new int[] { 8, 9 }) {
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(hour, 30);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.settle(100);
		}
		assertTrue(AppHost.texts(times).contains("08:30 - 09:30"));
		((android.widget.CheckBox) times.findViewById(R.id.dnd_status)).setChecked(true);
		times.findViewById(R.id.time_save).performClick();
		assertTrue(AppHost.until(3000, () -> times.isFinishing()));
		// The server keeps the range as start and end run together as HHmm digits: 08:30 and 09:30
		// give 08300930.
		assertEquals("08300930", DndApi.queryDndTime(ToroApplication.userContext.getSelf(), watch).getRanges());
		offline(hub);
		// Offline, the tap gives a toast instead of opening the times screen.
		hub.findViewById(R.id.white_time_list).performClick();
		assertEquals("The device is offline; do-not-disturb times can't be set", toast());
	}

	@Test
	public void flashAndAlarm() {
		MemberSettingActivity hub = hub("13916000068");
		hub.findViewById(R.id.lightOn).performClick();
		// Each command is confirmed by an alert whose message must equal the matching string
		// resource; the poll compares against it.
		assertTrue(AppHost.until(3000, () -> dialog().equals(hub.getString(R.string.device_light_on_msg))));
		hub.findViewById(R.id.voiceOn).performClick();
		assertTrue(AppHost.until(3000, () -> dialog().equals(hub.getString(R.string.device_voice_msg))));
		offline(hub);
		hub.findViewById(R.id.lightOn).performClick();
		// Offline, the offline tip appears at once, so it is checked without waiting.
		assertEquals(hub.getString(R.string.device_offline_tip), dialog());
	}

	@Test
	public void deviceSwitches() {
		MemberSettingActivity hub = hub("13916000069");
		// w is the same object the hub holds, so polling its getters sees the values the hub
		// writes after each server reply.
		Locator w = (Locator) hub.device;
		SlideButton gps = hub.findViewById(R.id.gpsCheckView);
		SlideButton strange = hub.findViewById(R.id.strange_call_slide);
		SlideButton monitor = hub.findViewById(R.id.monitorCallSlide);
		SlideButton shock = hub.findViewById(R.id.shockSlide);
		// the server's copy is the device's confirmed state
		assertTrue(strange.isShown() && monitor.isShown() && shock.isShown());
		// GPS toggles without a prompt; the poll waits for status 1 to be written into w.
		gps.performClick();
		assertTrue(AppHost.until(3000, () -> w.getGpsStatus() == 1));
		strange.performClick();
		// The strange-call switch asks first, and here the negative button is the one that goes
		// ahead, as the poll that follows shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.until(3000, () -> w.getIsStrangeCallOn() == 1));
		assertFalse(strange.isShown()); // syncing until the device confirms
		shock.performClick();
		assertTrue(AppHost.until(3000, () -> w.getShock() == 1));
		hub.findViewById(R.id.platform_receive_msg).performClick();
		assertTrue(AppHost.until(3000, () -> w.getNotice() == 1));
		// These reads query the server again, proving each change was stored and not only applied
		// to w.
		assertEquals(1, fromServer().getNotice());
		assertEquals(1, fromServer().getGpsStatus());
		assertEquals(1, fromServer().getIsStrangeCallOn());
		monitor.performClick();
		// For the monitor switch the positive button is pressed, and the switch must stay
		// unchecked afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		assertFalse(monitor.isChecked());
		// the device reports: the hub reloads the server's copy, and the switches hold
		hub.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", "{\"t\":2,\"device_id\":" + WATCH + "}"));
		assertTrue(AppHost.until(3000, () -> strange.isShown() && strange.isChecked() && shock.isShown() && shock.isChecked()));
		offline(hub);
		// Offline, the GPS tap leaves the switch checked, so the change is refused locally.
		gps.performClick();
		assertTrue(gps.isChecked());
	}

	@Test
	public void monitoringRate() {
		MemberSettingActivity hub = hub("13916000070");
		hub.findViewById(R.id.modify_gps_control).performClick();
		Dialog rates = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) rates.findViewById(R.id.checked_radio_list);
		// Row index 2 of the rate list reads Every 5 min, and that row is picked next.
		assertEquals("Every 5 min", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.text)).getText().toString());
		shadowOf((ListView) rates.findViewById(R.id.checked_radio_list)).performItemClick(2);
		rates.findViewById(R.id.gps).performClick();
		rates.findViewById(R.id.commitvalue).performClick();
		assertTrue(AppHost.until(3000, () -> toastIs(hub, R.string.commit_success)));
		// The hub's status text becomes the number 5 followed by the minute unit string, and the
		// server stores a rate of 5.
		assertEquals("5" + hub.getString(R.string.minite), ((TextView) hub.findViewById(R.id.status)).getText().toString());
		assertEquals(5, fromServer().getMonitorRate());
		// This page is opened by the numeric id in currentUserId, not by a device bundle, and
		// reaches the same rate dialog from another screen.
		Activity page = Robolectric.buildActivity(MemberMsgActivity.class, new Intent().putExtra("currentUserId", WATCH)).setup().get();
		page.findViewById(R.id.modify_gps_control).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		// Row index 3 is expected to store a rate of 15 on the server.
		shadowOf((ListView) again.findViewById(R.id.checked_radio_list)).performItemClick(3);
		AppHost.settle(1000); // the page drops a second tap within a second
		again.findViewById(R.id.commitvalue).performClick();
		// The server is polled because this page's text is not checked here.
		assertTrue(AppHost.until(3000, () -> fromServer().getMonitorRate() == 15));
	}

	@Test
	public void bluetoothAntiLoss() {
		MemberSettingActivity hub = hub("13916000071");
		SlideButton bt = hub.findViewById(R.id.bluetoothCheckView);
		bt.performClick();
		// Turning anti-loss on shows a wait toast and sets the server flag before any device has
		// been found.
		assertTrue(AppHost.until(3000, () -> toastIs(hub, R.string.wait_for_device_bluetooth)));
		assertEquals(1, fromServer().getIsBluetoothOn());
		// A remote device named with the prefix and WATCH's id is broadcast as found; the app is
		// expected to start BtListenerService with that device's address.
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(found).setName("TORO-" + WATCH);
		hub.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		AppHost.settle(200);
		Intent service;
		// Drains started services in order until the listener turns up. If it never started,
		// getNextStartedService returns null and the loop ends in a NullPointerException instead
		// of spinning.
		while (!(service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(BtListenerService.class.getName())) {
		}
		assertEquals("00:11:22:33:44:55", service.getStringExtra("address"));
		offline(hub);
		bt.performClick();
		assertTrue(bt.isChecked());
	}

	@Test
	public void callBack() {
		MemberSettingActivity hub = hub("13916000072");
		((Locator) hub.device).setIsMonitorCall(2); // a watch that calls back instead of answering
		// Hands the changed device back to the hub so its views reflect the new monitor-call mode
		// before the call-back row is tapped.
		hub.setDevice(hub.device);
		CallBackAty call = (CallBackAty) open(hub, R.id.monitorCallViewTop);
		// The number field starts with the signed-in account's mobile.
		assertEquals("13916000072", ((EditText) call.findViewById(R.id.callback_number)).getText().toString());
		((EditText) call.findViewById(R.id.callback_number)).setText("13912345678");
		call.findViewById(R.id.send_callback).performClick();
		assertTrue(AppHost.until(3000, () -> toastIs(call, R.string.wait_callback)));
		// A second send right after the first is refused with the too-fast toast, checked without
		// waiting.
		call.findViewById(R.id.send_callback).performClick();
		assertTrue(toastIs(call, R.string.too_fast_tip));
		offline(hub);
		call.findViewById(R.id.send_callback).performClick();
		assertEquals(call.getString(R.string.device_offline_tip2), dialog());
	}

	@Test
	@Config(qualifiers = "zh")
	public void simBalance() {
		MemberSettingActivity hub = hub("13916000073");
		// Runs under the zh resource qualifier; with it, the balance row shows for the watch.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.checkBalanceViewTop).getVisibility());
		Activity balance = open(hub, R.id.checkBalanceView);
		balance.findViewById(R.id.checkBalance).performClick();
		assertTrue(AppHost.until(3000, () -> toastIs(balance, R.string.wait_communication_log)));
		offline(hub);
		balance.findViewById(R.id.checkBalance).performClick();
		assertEquals(balance.getString(R.string.device_offline_tip2), dialog());
		// A second member with a different id and only a password is added, and its hub hides the
		// balance row.
		Device tag = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), DeviceHelper.newDeviceWithSn(hub, 710004, "", "456789")).getDevice();
		assertEquals(View.GONE, hubOf(tag).findViewById(R.id.checkBalanceViewTop).getVisibility()); // its type has no balance feature
	}

	@Test
	public void advancedSettings() {
		MemberSettingActivity hub = hub("13916000074");
		assertEquals(View.VISIBLE, hub.findViewById(R.id.advanced_settings_view).getVisibility());
		AdvancedSettingActivity adv = (AdvancedSettingActivity) open(hub, R.id.advanced_settings_view);
		// The outcome of this wait is not asserted; it only gives the timezone row time to load.
		AppHost.until(3000, () -> ((TextView) adv.findViewById(R.id.selected_timezone)).getText().toString().equals("China"));
		adv.findViewById(R.id.shake_setting).performClick();
		adv.findViewById(R.id.sos_setting).performClick();
		Activity lang = open(adv, R.id.select_language);
		shadowOf((ListView) lang.findViewById(R.id.languages_list)).performItemClick(1);
		// Feeds the language screen's result back against the intent adv recorded; picking row 1
		// makes the saved language 1.
		shadowOf(adv).receiveResult(shadowOf(adv).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(lang).getResultIntent());
		Activity zones = open(adv, R.id.select_timezone);
		assertTrue(zones instanceof com.pridanor.together.activity.CountriesActivity);
		// The timezone result is supplied directly with name and mcc extras; mcc 440 becomes the
		// stored time zone 440.
		shadowOf(adv).receiveResult(new Intent(adv, zones.getClass()), Activity.RESULT_OK, new Intent().putExtra("name", "Japan").putExtra("mcc", "440"));
		adv.findViewById(R.id.saveAdvancedSetting).performClick();
		assertTrue(AppHost.until(3000, adv::isFinishing));
		assertEquals(adv.getString(R.string.advanced_setting_reboot_tip), toast());
		assertEquals(1, RequestFactory.advSettings(ToroApplication.userContext.getSelf(), watch).getYaoyao());
		assertEquals(1, RequestFactory.advSettings(ToroApplication.userContext.getSelf(), watch).getLang());
		assertEquals(440, RequestFactory.advSettings(ToroApplication.userContext.getSelf(), watch).getTimeZone());
		// Reopening reads the saved settings back.
		AdvancedSettingActivity again = (AdvancedSettingActivity) open(hub, R.id.advanced_settings_view);
		AppHost.settle(1000);
		assertEquals(View.VISIBLE, again.findViewById(R.id.sos_alert_view).getVisibility()); // SOS on, its voice off
		again.findViewById(R.id.saveAdvancedSetting).performClick();
		// Saving with nothing changed finishes at once, with no wait.
		assertTrue(again.isFinishing());
	}

	@Test
	public void factoryReset() {
		MemberSettingActivity hub = hub("13916000075");
		Activity adv = open(hub, R.id.advanced_settings_view);
		AppHost.settle(1000);
		Activity factory = open(adv, R.id.factory);
		AppHost.settle(1000);
		EditText pwd = factory.findViewById(R.id.pwd_edit);
		// A two-digit password fails the local length check, so its toast is checked immediately.
		pwd.setText("12");
		factory.findViewById(R.id.send_btn).performClick();
		assertTrue(toastIs(factory, R.string.edit_pwd_error_len));
		// A well-formed but wrong password reaches the server, whose error toast begins with the
		// code106 text.
		pwd.setText("999999");
		factory.findViewById(R.id.send_btn).performClick();
		assertTrue(AppHost.until(3000, () -> toast().startsWith(factory.getString(R.string.code106))));
		// The password given when the watch was added succeeds.
		pwd.setText("616161");
		factory.findViewById(R.id.send_btn).performClick();
		assertTrue(AppHost.until(3000, factory::isFinishing));
		assertTrue(toastIs(factory, R.string.back_to_factory_success));
		shadowOf(adv).receiveResult(factory.getIntent(), shadowOf(factory).getResultCode(), null); // handed back as the system does
		// Passing the reset result back closes both the advanced screen and the hub. The watch
		// then leaves the user context and the server's list.
		assertTrue(AppHost.until(3000, () -> adv.isFinishing() && hub.isFinishing()));
		assertNull(ToroApplication.userContext.findDevice(WATCH));
		assertTrue(RequestFactory.friends(ToroApplication.userContext.getSelf(), null, 0L).getDevices().isEmpty());
	}

	@Test
	public void customBackground() throws Exception {
		MemberSettingActivity hub = hub("13916000076");
		new File(ToroApplication.photoDir).mkdirs(); // as the launch screen does
		Activity bg = open(hub, R.id.ll_custom_bg);
		AppHost.settle(1000);
		bg.findViewById(R.id.rl_onclick).performClick();
		// With no app able to take the pick intent, the tap toasts instead of starting anything.
		bg.findViewById(R.id.photo).performClick();
		assertTrue(toastIs(bg, R.string.no_gallery_app));
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "Pick";
		shadowOf(bg.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), gallery);
		bg.findViewById(R.id.photo).performClick();
		Intent pick = shadowOf(bg).getNextStartedActivityForResult().intent;
		// Returning a content URI makes the screen go on to start a crop request.
		shadowOf(bg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		Intent crop = shadowOf(bg).getNextStartedActivityForResult().intent;
		// Writes a small 24 by 24 JPEG named small.jpg to external storage before the crop result
		// is returned.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "small.jpg"))) {
			Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(bg).receiveResult(crop, Activity.RESULT_OK, new Intent());
		bg.findViewById(R.id.contact_msg_back).performClick();
		// After leaving the screen, the poll waits until the server reports a background URL for
		// WATCH.
		assertTrue(AppHost.until(3000, () -> RequestFactory.custombg(WATCH).getUrl() != null));
		offline(hub);
		hub.findViewById(R.id.ll_custom_bg).performClick();
		// Offline, the hub refuses the background screen with a toast.
		assertTrue(toastIs(hub, R.string.device_not_bg));
	}

	@Test
	public void alarmClocks() {
		MemberSettingActivity hub = hub("13916000077");
		Activity list = open(hub, R.id.alarmClockTopView);
		AppHost.settle(1000);
		AlarmModifyActivity edit = (AlarmModifyActivity) open(list, R.id.alarm_add);
		Activity label = open(edit, R.id.alarm_label);
		((EditText) label.findViewById(R.id.label)).setText("School");
		label.findViewById(R.id.ll_back).performClick();
		((android.widget.TimePicker) edit.findViewById(R.id.alarm_time)).setCurrentHour(7);
		((android.widget.TimePicker) edit.findViewById(R.id.alarm_time)).setCurrentMinute(15);
		edit.findViewById(R.id.alarm_save).performClick();
		assertTrue(AppHost.until(3000, edit::isFinishing));
		Activity again = open(hub, R.id.alarmClockTopView);
		// The saved alarm is listed as the time, two spaces and the label, here 07:15  School.
		assertTrue(AppHost.until(3000, () -> AppHost.texts(again).contains("07:15  School")));
	}

	@Test
	public void heartRate() {
		MemberSettingActivity hub = hub("13916000078");
		Activity health = open(hub, R.id.rl_heart_rate);
		// The current reading is shown through the health_now format with 77.
		assertTrue(AppHost.until(3000, () -> AppHost.texts(health).contains(health.getString(R.string.health_now, "77"))));
		// Rows beginning with four digits and a hyphen are the dated readings; the last two
		// characters of each are joined, so readings 77, 81 and 74 give 77 81 74.
		assertEquals("77 81 74", AppHost.texts(health).stream().filter(t -> t.matches("\\d{4}-.*")).map(t -> t.substring(t.length() - 2)).collect(Collectors.joining(" "))); // newest first
		health.findViewById(R.id.hr_test).performClick();
		assertTrue(AppHost.until(3000, () -> toastIs(health, R.string.health_test_sent)));
		health.findViewById(R.id.hr_auto).performClick();
		assertTrue(AppHost.until(3000, () -> toastIs(health, R.string.commit_success)));
		// An onoff of 1 in the server's health data shows that automatic measuring was switched
		// on.
		assertEquals(1, ((Number) RequestFactory.healthMgr(WATCH, null).getData().get("onoff")).intValue());
	}

	@Test
	public void stepCounter() {
		MemberSettingActivity hub = hub("13916000079");
		Activity steps = open(hub, R.id.rl_step_counter);
		assertTrue(AppHost.until(3000, () -> AppHost.texts(steps).contains(steps.getString(R.string.step_today, 3512))));
		// Counts dated rows the same way as the heart-rate page; three are expected.
		assertEquals(3, AppHost.texts(steps).stream().filter(t -> t.matches("\\d{4}-.*")).count());
	}

	@Test
	public void cardBalanceAndRecords() {
		MemberSettingActivity hub = hub("13916000080");
		RequestFactory.sendSms(WATCH, "13912345678", "Top up"); // an SMS is no card record
		Activity card = open(hub, R.id.rl_card_solution);
		// The page lists card records by number and shows balance 35.5 through the
		// tv_balance_value format.
		assertTrue(AppHost.until(3000, () -> AppHost.texts(card).contains("13800000160")));
		assertTrue(AppHost.texts(card).contains(String.format(card.getString(R.string.tv_balance_value), "35.5")));
		assertFalse(AppHost.texts(card).contains("13912345678"));
		// Canteen must come before Bus 42 in the page's text order.
		assertTrue(AppHost.texts(card).indexOf("Canteen") < AppHost.texts(card).indexOf("Bus 42"));
	}

	@Test
	public void smsToAndAboutDevice() {
		MemberSettingActivity hub = hub("13916000081");
		Activity sms = open(hub, R.id.rl_sendMsg);
		// An empty number fails the length check before anything is sent.
		sms.findViewById(R.id.sms_send).performClick();
		assertTrue(toastIs(sms, R.string.reg_phone_len_tip));
		((EditText) sms.findViewById(R.id.sms_number)).setText("13912345678");
		((EditText) sms.findViewById(R.id.sms_content)).setText("Come home");
		sms.findViewById(R.id.sms_send).performClick();
		assertTrue(AppHost.until(3000, () -> toastIs(sms, R.string.sms_sent)));
		// With the device's mobile cleared, the sms row asks for a number first.
		hub.device.setMobile("");
		hub.findViewById(R.id.sms_view).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.phoneNumber)).setText("12");
		// Two digits are refused with the length toast, and the dialog stays open for another try.
		ask.findViewById(R.id.okbutton).performClick();
		assertTrue(toastIs(hub, R.string.reg_phone_len_tip));
		((EditText) ask.findViewById(R.id.phoneNumber)).setText("13912345678");
		ask.findViewById(R.id.okbutton).performClick();
		// A valid number opens the next screen with that number filled in.
		Activity about = AppHost.next();
		assertEquals("13912345678", ((EditText) about.findViewById(R.id.sms_number)).getText().toString());
	}
}
