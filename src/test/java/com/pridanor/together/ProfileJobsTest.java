/*
 * Robolectric tests for a tracker's profile screens: the profile mode and its alert and trace
 * switches, school class periods, custom periods, a tracker's scene and report frequency, and
 * choosing home or school places on AMap and Google maps. Each test signs in one fixed account,
 * adds a device through RequestFactory.friendsAdd, often sets its mode with
 * RequestFactory.profileMode, and opens a first screen with Robolectric. Because Robolectric only
 * records the intents an activity starts, start and open build each next screen from the last
 * recorded intent, and resume replays pause and resume on a parent so it sees what a child saved.
 * Each outcome is checked against the server copy returned by stored() or against the latest
 * toast. The other helpers fill the time picker, weekday, name and list dialogs.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.pridanor.together.activity.ProfileModeSelectAty;
import com.pridanor.together.activity.ProfilesAty_new;
import com.pridanor.together.activity.SceneActivity;
import com.pridanor.together.activity.TimesModifyAty_new;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.utils.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Device ids used for the watch and for the type-18 tracker of the scene test; the helpers
	 * below pass each with its password.
	 */
	private static final int WATCH = 710005, CAR = 710003;
	/** Signs in a new account and adds the tracker as a member (as AddMemberMsgActivity does). */
	private static Device member(int did, String pwd) {
		// Every test signs in the same number before adding its device.
		AppHost.signIn("13900083001", "123456");
		Device added = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), DeviceHelper.newDeviceWithSn(RuntimeEnvironment.getApplication(), did, "", pwd)).getDevice();
		// Adding the device to userContext as well lets getDeviceOrSelf(WATCH) and the screens
		// find it locally.
		ToroApplication.userContext.addDevice(added);
		return added;
	}

	/** The watch as a member, in the given profile mode (set with the app's own request). */
	private static Device watch(int mode) {
		Device watch = member(WATCH, "567890");
		// The mode is set on the server before any screen opens; a failed request stops the test
		// here.
		assertTrue(RequestFactory.profileMode(ToroApplication.userContext.getSelfId(), WATCH, mode, null, 0).isSuccess());
		return watch;
	}

	private static ProfileResponse stored() {
		// Fetched from the server on each call, so every check sees what the screens saved rather
		// than their local state.
		return RequestFactory.profile(ToroApplication.userContext.getSelf(), ToroApplication.userContext.getDeviceOrSelf(WATCH));
	}

	private static ActivityController<ProfilesAty_new> profiles() {
		// setup() runs the screen to resumed with fid WATCH; the 500 ms settle gives its loading
		// time to finish before a test reads its views.
		ActivityController<ProfilesAty_new> c = Robolectric.buildActivity(ProfilesAty_new.class, new Intent().putExtra("fid", WATCH)).setup();
		AppHost.settle(500);
		return c;
	}

	/** Launches the screen the given one started last. */
	private static Activity open(Activity from) throws Exception {
		return start(from).get();
	}

	private static ActivityController<? extends Activity> start(Activity from) throws Exception {
		// If no activity was started, i is null and getComponent throws a NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		// The class is loaded from the intent's component name and built with that same intent, so
		// the child gets the extras its parent put.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		AppHost.settle(300);
		return c;
	}

	private static void resume(ActivityController<?> c) {
		// Pausing and then resuming runs the parent's onPause and onResume as a return from a
		// child screen would.
		c.pause().resume();
		AppHost.settle(500);
	}

	/** Taps a row that opens a time picker and sets the time there. */
	private static void time(Activity a, int row, int hour, int minute) {
		a.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime alone does not report the time; the positive button sends it to the screen's
		// listener.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
	}

	/** Ticks exactly the given weekdays (bit 0 = Monday) on WeekActivity and saves. */
	private static void week(Activity week, int days) {
		ViewGroup boxes = week.findViewById(R.id.ll_weekdays);
		// Child d of ll_weekdays is ticked when bit d is set; e.g. 0x3f sets bits 0 to 5, Monday
		// to Saturday, and 0 clears every box.
		for (int d = 0; d < boxes.getChildCount(); d++) ((CheckBox) boxes.getChildAt(d)).setChecked((days & 1 << d) != 0);
		week.findViewById(R.id.tv_save).performClick();
	}

	private static View row(Activity a, int list, int position) {
		ListView rows = a.findViewById(list);
		// Without populateItems the list has no laid-out children and getChildAt returns null.
		shadowOf(rows).populateItems();
		return rows.getChildAt(position);
	}

	/** Enters a name in the name dialog of a school or home screen. */
	private static void name(Activity a, String name) {
		a.findViewById(R.id.ll_cellname).performClick();
		// The name field lives in the dialog's custom view; the positive button submits it, and
		// the screens answer an empty or too-long name with a toast.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView().findViewById(R.id.et_profile_name)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
	}

	/** Picks a row in SceneActivity's list dialog and confirms it. */
	private static void choose(int position) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = d.findViewById(R.id.lv_frequency);
		shadowOf(rows).populateItems();
		// A row's rb_switch selects it, and bt_frequency_sure confirms that choice.
		rows.getChildAt(position).findViewById(R.id.rb_switch).performClick();
		d.findViewById(R.id.bt_frequency_sure).performClick();
		AppHost.settle(500);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Jobs 83 and 84: no school mode yet → prompt → choose the school mode; then the alert and trace switches. */
	@Test
	public void profileModeAndSwitches() throws Exception {
		// With mode 0 the profile screen opens with a prompt; its negative button leads to the
		// mode selection screen opened next.
		watch(0);
		ActivityController<ProfilesAty_new> c = profiles();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle(100);
		Activity select = open(c.get());
		// Saving without changing the row stores mode 6 and finishes the selection screen; the
		// resumed profile screen then names profilemode_protect.
		select.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		assertTrue(select.isFinishing());
		assertEquals(6, stored().getMode());
		resume(c);
		assertEquals(c.get().getString(R.string.profilemode_protect), ((TextView) c.get().findViewById(R.id.tv_currentProfile)).getText().toString());
		// Each switch press is sent to the server, which then reports guard alert 1 and trace 1.
		c.get().findViewById(R.id.protect_mode_notify).performClick();
		AppHost.settle(500);
		c.get().findViewById(R.id.sb_tarce).performClick();
		AppHost.settle(500);
		assertEquals(1, stored().getGuard().getAlert());
		assertEquals(1, stored().getTrace());
	}

	/** Job 85: the old mode list, started on its own. */
	@Test
	public void oldModeList() {
		watch(0);
		// Started directly with type 0 and deviceId, not through the profile screen.
		Activity old = Robolectric.buildActivity(ProfileModeSelectAty.class, new Intent().putExtra("type", 0).putExtra("deviceId", WATCH)).setup().get();
		ListView rows = old.findViewById(R.id.profilemode_list);
		// Choosing row 2 and saving gives mode 2 both on the server and in the static
		// ProfilesAty_new.currentMode.
		rows.performItemClick(row(old, R.id.profilemode_list, 2), 2, 0);
		old.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		assertEquals(2, stored().getMode());
		assertEquals(2, ProfilesAty_new.currentMode);
	}

	/** Job 86: school class times (times, weekdays), with the end-before-start check. */
	@Test
	public void schoolClassTimes() throws Exception {
		watch(6);
		ActivityController<ProfilesAty_new> c = profiles();
		ListView school = c.get().findViewById(R.id.lv_school_times_listView);
		// Row 0 of the school list opens the period editor; tc keeps its controller so it can be
		// resumed after the weekday screen.
		school.performItemClick(row(c.get(), R.id.lv_school_times_listView, 0), 0, 0);
		ActivityController<? extends Activity> tc = start(c.get());
		Activity times = tc.get();
		time(times, R.id.start_time_view, 12, 0);
		// An end of 11:00 before a start of 12:00 is refused with the time_check toast, and
		// nothing is saved.
		time(times, R.id.end_time_view, 11, 0);
		times.findViewById(R.id.tv_save).performClick();
		assertEquals(times.getString(R.string.time_check), toast());
		time(times, R.id.end_time_view, 13, 30);
		times.findViewById(R.id.week_cycle_view).performClick();
		// Monday to Saturday are ticked on the weekday screen that the cycle row opens.
		week(open(times), 0x3f);
		resume(tc);
		times.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		ProfileBean saved = stored().getGuard().getSchoolItems().get(0);
		// Ranges join start and end as HHmm: 12:00 to 13:30 gives "12001330".
		assertEquals("12001330", saved.getRanges());
		assertEquals(0x3f, saved.getSchedule());
		resume(c);
		c.get().findViewById(R.id.iv_add_school_times).performClick(); // a second period, up to the limit of two
		Activity added = start(c.get()).get();
		time(added, R.id.start_time_view, 14, 0);
		time(added, R.id.end_time_view, 16, 0);
		added.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		// The second period, 14:00 to 16:00, is stored after the first, in list order.
		assertEquals("12001330 14001600", stored().getGuard().getSchoolItems().get(0).getRanges() + " " + stored().getGuard().getSchoolItems().get(1).getRanges());
		resume(c);
		c.get().findViewById(R.id.iv_add_school_times).performClick();
		// With two periods stored, the add button only shows times_up_to_limit.
		assertEquals(c.get().getString(R.string.times_up_to_limit), toast());
		school.performItemClick(row(c.get(), R.id.lv_school_times_listView, 1), 1, 1); // the second period is deleted
		// The second period's editor has a delete button; afterwards the server holds one period.
		start(c.get()).get().findViewById(R.id.delete).performClick();
		AppHost.settle(500);
		assertEquals(1, stored().getGuard().getSchoolItems().size());
	}

	/** Job 87: a custom period (weekdays, times, label, mode, fence), with no weekday, overlap and limit checks. */
	@Test
	public void customPeriods() throws Exception {
		watch(5);
		ActivityController<ProfilesAty_new> c = profiles();
		// The add button opens an empty period editor, kept as ec so it can be resumed after each
		// child screen.
		c.get().findViewById(R.id.iv_add_custom_times).performClick();
		ActivityController<? extends Activity> ec = start(c.get());
		Activity edit = ec.get();
		edit.findViewById(R.id.week_cycle_view).performClick();
		// With no weekday ticked, saving is refused with please_select_a_weekday.
		week(open(edit), 0);
		resume(ec);
		edit.findViewById(R.id.tv_save).performClick();
		assertEquals(edit.getString(R.string.please_select_a_weekday), toast());
		edit.findViewById(R.id.week_cycle_view).performClick();
		// Only Monday is ticked, and the period runs from 8:00 to 9:00.
		week(open(edit), 1);
		time(edit, R.id.start_time_view, 8, 0);
		time(edit, R.id.end_time_view, 9, 0);
		edit.findViewById(R.id.mode_view).performClick();
		// Row 0 of the mode list, once saved, gives the period mode 3.
		Activity mode = open(edit);
		((ListView) mode.findViewById(R.id.lv_common)).performItemClick(row(mode, R.id.lv_common, 0), 0, 0);
		mode.findViewById(R.id.tv_save).performClick();
		resume(ec);
		edit.findViewById(R.id.fence_layout).performClick();
		Activity fence = open(edit);
		// The fence screen takes its name through the same dialog as the place screens.
		name(fence, "Park, 3");
		fence.findViewById(R.id.bt_saveinformation).performClick();
		resume(ec);
		edit.findViewById(R.id.fence_notify).performClick();
		edit.findViewById(R.id.label_view).performClick();
		Activity label = open(edit);
		((EditText) label.findViewById(R.id.label)).setText("Reading");
		// Leaving the label screen by its back row is enough for "Reading" to reach the editor.
		label.findViewById(R.id.ll_back).performClick();
		resume(ec);
		edit.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		// The new period is the last custom item on the server.
		ProfileBean saved = stored().getCustom().get(stored().getCustom().size() - 1);
		assertEquals("Reading", saved.getLabel());
		assertEquals(3, saved.getMode());
		assertEquals("08000900", saved.getRanges());
		// The stored fence string ends with the name and then 1, and getFenceBean still reads the
		// whole name back.
		assertTrue(saved.getFence().endsWith(",Park, 3,1"));
		assertEquals("Park, 3", saved.getFenceBean().getName()); // a comma in the name
		resume(c);
		c.get().findViewById(R.id.iv_add_custom_times).performClick();
		Activity second = open(c.get());
		// 8:30 to 10:00 overlaps the saved 8:00 to 9:00 period, so saving is refused with
		// times_invalid.
		time(second, R.id.start_time_view, 8, 30);
		time(second, R.id.end_time_view, 10, 0);
		second.findViewById(R.id.tv_save).performClick();
		assertEquals(second.getString(R.string.times_invalid), toast());
		while (stored().getCustom().size() < 8) RequestFactory.profileMode(ToroApplication.userContext.getSelfId(), WATCH, 5, "{sign:1,ranges:\"20002100\",schedule:64}", -1);
		resume(c);
		c.get().findViewById(R.id.iv_add_custom_times).performClick();
		assertEquals(c.get().getString(R.string.times_up_to_limit), toast());
		row(c.get(), R.id.lv_school_times_listView, 0); // the school list, laid out with custom rows
		// The request switches the mode to 6 outside the screen; only the resume below brings that
		// change into the open screen.
		assertTrue(RequestFactory.profileMode(ToroApplication.userContext.getSelfId(), WATCH, 6, null, 0).isSuccess());
		resume(c); // job 83: switched to the school mode on the same screen, a school row opens the school editor
		((ListView) c.get().findViewById(R.id.lv_school_times_listView)).performItemClick(row(c.get(), R.id.lv_school_times_listView, 0), 0, 0);
		// The school row now opens TimesModifyAty_new rather than the custom editor.
		assertTrue(open(c.get()) instanceof TimesModifyAty_new);
	}

	/** Job 88: scene and report frequency of a type-18 tracker, and its displacement alert. */
	@Test
	public void sceneAndFrequency() {
		Device car = member(CAR, "345678");
		// SceneActivity for the tracker is opened directly with fid CAR.
		Activity scene = Robolectric.buildActivity(SceneActivity.class, new Intent().putExtra("fid", CAR)).setup().get();
		AppHost.settle(500);
		// After the switch press, the Device object that member returned and added to userContext,
		// read as a Locator, reports displacement alert 1.
		scene.findViewById(R.id.sb_displacement).performClick();
		AppHost.settle(500);
		assertEquals(1, ((com.pridanor.together.api.model.Locator) car).getDisplacementAlert());
		scene.findViewById(R.id.ll_use_scenarios).performClick();
		// choose runs twice on whichever dialog is latest, row 1 and then row 2; the screen then
		// shows human_mode, and the server reports scene 1 and cycle 3600.
		choose(1);
		choose(2);
		assertEquals(scene.getString(R.string.human_mode), ((TextView) scene.findViewById(R.id.tv_mode_name)).getText().toString());
		assertEquals(1, (int) RequestFactory.scene(CAR).getScene());
		assertEquals(3600, (int) RequestFactory.scene(CAR).getCycle());
	}

	/** Jobs 89 and 90 (AMap): the home place from a nearby POI, with its name checks and last-arrival time. */
	@Test
	public void homePlaceOnAmap() throws Exception {
		watch(6);
		ActivityController<ProfilesAty_new> c = profiles();
		c.get().findViewById(R.id.layout_homeinfo).performClick();
		Activity setting = open(c.get());
		// The search runs from the keyboard action: imeOptions & IME_MASK_ACTION is the action
		// that the field's input connection declared.
		EditText search = setting.findViewById(R.id.et_addresssearch);
		search.setText("Birch");
		EditorInfo keyboard = new EditorInfo();
		search.onCreateInputConnection(keyboard).performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
		// The first nearby POI must start with the search text within 2000 ms.
		assertTrue(AppHost.until(2000, () -> ((TextView) row(setting, R.id.lv_nearbyschool, 0).findViewById(R.id.tv_poi)).getText().toString().startsWith("Birch")));
		setting.findViewById(R.id.ll_watchposition).performClick();
		Device at = ToroApplication.userContext.getDeviceOrSelf(WATCH);
		// The address is two six-decimal coordinates, e.g. 22.6 and 114.2 give
		// "22.600000,114.200000".
		TextView address = open(setting).findViewById(R.id.tv_location); // no place name: looked up at the watch's position
		assertTrue(AppHost.until(2000, () -> address.getText().toString().equals(String.format(java.util.Locale.US, "%.6f,%.6f", at.getLat(), at.getLon()))));
		((ListView) setting.findViewById(R.id.lv_nearbyschool)).performItemClick(row(setting, R.id.lv_nearbyschool, 0), 0, 0);
		// Tapping the first POI opens the place info screen.
		Activity info = open(setting);
		// An empty name gives setting_msg_null and the 19-character one gives fence_length;
		// "Maple, 2" is then accepted.
		name(info, "");
		assertEquals(info.getString(R.string.setting_msg_null), toast());
		name(info, "Maple Court Gardens");
		assertEquals(info.getString(R.string.fence_length), toast());
		name(info, "Maple, 2");
		// The last arrival of 19:00 is stored as 1900 at the end of the home string.
		time(info, R.id.ll_lasttime, 19, 0);
		((MapView) info.findViewById(R.id.map_gaode)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.6, 114.2), 15)); // dragged to another spot
		// The saved home string begins with the camera's new centre, 22.6,114.2.
		AppHost.settle(300);
		info.findViewById(R.id.bt_saveinformation).performClick();
		AppHost.settle(500);
		assertTrue(stored().getGuard().getHome().startsWith("22.6,114.2,"));
		// The fields are joined with commas, so the name "Maple, 2" adds one more; getHomeBean
		// still returns the name whole, with lasttime 19:00.
		assertTrue(stored().getGuard().getHome().endsWith(",500,Maple, 2,1900"));
		assertEquals("Maple, 2 19:00", stored().getGuard().getHomeBean().getName() + " " + stored().getGuard().getHomeBean().getLasttime()); // a comma in the name
	}

	/** Jobs 89 and 90 (Google): the school place of a class period, saved with the period. */
	@Test
	public void schoolPlaceOnGoogle() throws Exception {
		watch(6);
		// Sets the "map" preference before the first screen opens, so the screens take the Google
		// path this test covers.
		new AppPreferences(RuntimeEnvironment.getApplication()).setInternational("map", true);
		ActivityController<ProfilesAty_new> c = profiles();
		((ListView) c.get().findViewById(R.id.lv_school_times_listView)).performItemClick(row(c.get(), R.id.lv_school_times_listView, 0), 0, 0);
		// The chain runs from the period editor to its school place row, then to the setting
		// screen, and through the watch-position row to the place info screen.
		Activity times = open(c.get());
		times.findViewById(R.id.layout_school_info).performClick();
		Activity setting = open(times);
		setting.findViewById(R.id.ll_watchposition).performClick();
		Activity info = open(setting);
		name(info, "Elm School");
		info.findViewById(R.id.bt_saveinformation).performClick();
		// Saving the place starts another screen; its save stores the period with the place name
		// as its label.
		Activity again = open(info);
		again.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		assertEquals("Elm School", stored().getGuard().getSchoolItems().get(0).getLabel());
	}
}
