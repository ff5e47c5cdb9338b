/*
 * Drives the Wi-Fi check-in, family-number and battery screens of the app under Robolectric. Most
 * tests start with member, which signs in a new account, waits for the config and adds a device as
 * a member both on the server and in the local context, so screens opened by device id find it.
 * Changes made on screens are checked against the server through RequestFactory and ContactApi.
 * Data the screens get from elsewhere is seeded directly: SysMsg and Power rows through DBHelper,
 * a PhoneBook provider under the contacts authority, and scan results on the shadow WifiManager. A
 * result passed between screens is replayed with returnResult.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.pridanor.together.activity.AddContactActivity;
import com.pridanor.together.activity.AddFromContactsActivity;
import com.pridanor.together.activity.AddFromMembersActivity;
import com.pridanor.together.activity.ContactEditActivity;
import com.pridanor.together.activity.MemberSettingActivity;
import com.pridanor.together.activity.NumberKeySetActivity;
import com.pridanor.together.activity.PowerCover;
import com.pridanor.together.activity.PowerMgrActivity;
import com.pridanor.together.activity.TimesLabelAty;
import com.pridanor.together.activity.WifiApChooseAty;
import com.pridanor.together.activity.WifiCheckinAty;
import com.pridanor.together.activity.WifiCheckinModifyAty;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.WifiCheckinItem;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.Power;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.view.SlideButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 91-99: Wi-Fi check-in, family numbers and power. */
@RunWith(RobolectricTestRunner.class)
public class WifiContactPowerJobsTest {

	@Test
	@Config(qualifiers = "h900dp")
	public void wifiCheckinListSwitchesAndRefusesAThirdPoint() {
		member("13909100001", 710101);
		for (String label : new String[] {"School", "Home"}) {
			// Two points go to the server before the screen opens; point makes SchoolNet and
			// HomeNet as their hotspots.
			assertTrue(RequestFactory.wifiCheckin(selfId(), 710101, new Gson().toJson(point(label, "08:00", 1))).isSuccess());
		}
		SysMsg arrival = new SysMsg();
		arrival.setId("wifi-1");
		arrival.setObjectId(8);
		arrival.setDeviceId(710101);
		arrival.setAction(11);
		arrival.setWifi("GateNet");
		arrival.setTime(System.currentTimeMillis());
		// The stored message gives the list a last event to show for the hotspot GateNet, shown
		// with the msglog_action_arrive text.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertOrReplaceInTx(Arrays.asList(arrival), SysMsg.class);
		WifiCheckinAty list = open(WifiCheckinAty.class, new Intent().putExtra("device_id", 710101));
		// The window is the point's time plus and minus 15 minutes: 08:00 shows as 07:45～08:15.
		shows(3000, list, "School", "Home", "07:45～08:15", "GateNet", text(R.string.msglog_action_arrive));
		list.findViewById(R.id.sb_wifi).performClick();
		assertTrue(AppHost.until(3000, () -> text(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast())));
		// The switch turns the first point off, and the server keeps onoff 0 for it.
		assertEquals(0, serverPoints(710101).get(0).getOnoff());
		list.findViewById(R.id.iv_add).performClick();
		assertEquals(text(R.string.wifi_count_max), ShadowToast.getTextOfLatestToast());
		// With two points stored, the add button is refused with wifi_count_max and no third point
		// reaches the server.
		assertEquals(2, serverPoints(710101).size());
	}

	@Test
	public void wifiCheckinPointIsAddedWithLabelHotspotAndTimeThenDeleted() {
		member("13909200001", 710102);
		// checkinItems is a static list shared with the list screen; it is cleared so the add
		// screen starts with no points from another test.
		WifiCheckinAty.checkinItems.clear();
		WifiCheckinModifyAty add = open(WifiCheckinModifyAty.class, new Intent().putExtra("type", WifiCheckinModifyAty.TYPE_ADD).putExtra("device_id", 710102));
		add.findViewById(R.id.tv_save).performClick();
		// Saving with nothing filled in is refused with the wifi_checkin_edit_tip toast.
		assertEquals(text(R.string.wifi_checkin_edit_tip), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.ll_name).performClick();
		TimesLabelAty label = (TimesLabelAty) AppHost.next();
		((EditText) label.findViewById(R.id.label)).setText("健身房");
		label.findViewById(R.id.ll_back).performClick();
		returnResult(label, add);
		add.findViewById(R.id.ll_hotspot).performClick();
		// The click only records the chooser's intent; the chooser's result is handed back
		// directly with receiveResult instead of running it.
		Intent choose = shadowOf(add).getNextStartedActivity();
		assertEquals(WifiApChooseAty.class.getName(), choose.getComponent().getClassName());
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("ssid", "GymNet").putExtra("mac", "02:00:00:00:00:01"));
		add.findViewById(R.id.ll_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(18, 30);
		// The picker is moved to 18:30 and confirmed with its positive button.
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// The window is derived as at the list: 18:30 gives 18:15～18:45.
		shows(0, add, "健身房", "GymNet", "18:30", "18:15～18:45");
		add.findViewById(R.id.tv_save).performClick();
		assertTrue(AppHost.until(3000, add::isFinishing));
		WifiCheckinItem stored = serverPoints(710102).get(0);
		// A new point is stored switched on (onoff 1), with the label, hotspot name, address and
		// time as entered.
		assertEquals("健身房|GymNet|02:00:00:00:00:01|18:30|1", stored.getLabel() + "|" + stored.getSsid() + "|" + stored.getMac() + "|" + stored.getTime() + "|" + stored.getOnoff());
		WifiCheckinModifyAty edit = open(WifiCheckinModifyAty.class, new Intent().putExtra("type", WifiCheckinModifyAty.TYPE_EDIT).putExtra("device_id", 710102).putExtra("index", 0));
		edit.findViewById(R.id.bt_delete).performClick();
		assertTrue(AppHost.until(3000, edit::isFinishing));
		assertTrue(serverPoints(710102).isEmpty());
		// Deleting at index 0 removes the point from the server and from the shared static list.
		assertTrue(WifiCheckinAty.checkinItems.isEmpty());
	}

	@Test
	public void hotspotChooserListsOnly24GhzAccessPointsAndReturnsThePick() {
		AppHost.signIn("13909300001", "123456");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:24", "", -50, 2437),
				ShadowScanResult.newInstance("FastNet", "02:00:00:00:00:50", "", -40, 5180)));
		WifiApChooseAty chooser = open(WifiApChooseAty.class, new Intent().putExtra("mac", "").putExtra("deviceId", 0));
		shows(5000, chooser, "HomeNet");
		assertFalse(AppHost.texts(chooser).contains("FastNet"));
		ListView list = chooser.findViewById(R.id.lv_wifi);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Back is sent straight to onKeyDown, which is where the chooser sets the picked hotspot
		// as its result.
		chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals("HomeNet 02:00:00:00:00:24", result.getStringExtra("ssid") + " " + result.getStringExtra("mac"));
	}

	@Test
	public void familyNumbersListTheDeviceContacts() {
		Device watch = member("13909400001", 710103);
		assertTrue(ContactApi.syncContactList(self(), watch, Arrays.asList(contact("Mum", "13911112222", 1)), null, "contactsMgr").isSuccess());
		NumberKeySetActivity numbers = numbers(710103);
		// A row shows the name, the number and the SOS mark, each separated by two spaces.
		shows(3000, numbers, "Mum  13911112222  SOS");
	}

	@Test
	public void contactIsAddedWithKeyAndSos() {
		Device watch = member("13909500001", 710104);
		NumberKeySetActivity numbers = numbers(710104);
		numbers.findViewById(R.id.bt_add_contact).performClick();
		AddContactActivity add = (AddContactActivity) AppHost.next();
		((EditText) add.findViewById(R.id.name)).setText("Dad");
		((EditText) add.findViewById(R.id.number)).setText("139-2222-3333");
		((Spinner) add.findViewById(R.id.keyList)).setSelection(1);
		// Lets the spinner's selection reach the screen before the next clicks.
		AppHost.settle(100);
		add.findViewById(R.id.sosCheckView).performClick();
		add.findViewById(R.id.tv_save).performClick();
		assertTrue(AppHost.until(3000, add::isFinishing));
		assertEquals("Contact added", ShadowToast.getTextOfLatestToast());
		// The dashes typed in the number are gone from both the row and the stored mobile.
		shows(0, numbers, "Dad  13922223333  [A]  SOS");
		ContactBean stored = ContactApi.fetchContacts(self(), watch, null, "contactsMgr").getContacts().get(0);
		assertEquals("Dad 13922223333 A 1", stored.getName() + " " + stored.getMobile() + " " + stored.getKey() + " " + stored.getSos());
	}

	@Test
	public void contactIsEditedAndDeleted() {
		Device watch = member("13909600001", 710105);
		// Uncle's number is the signed-in account's own, so he has an account and is the watch's
		// admin; Gran has no account.
		ContactApi.syncContactList(self(), watch, Arrays.asList(contact("Gran", "13933334444", 0), contact("Uncle", "13909600001", 0)), null, "contactsMgr");
		NumberKeySetActivity numbers = numbers(710105);
		shows(3000, numbers, "Uncle  13909600001");
		ContactEditActivity edit = editRow(numbers, 0);
		assertFalse(AppHost.texts(edit).contains(text(R.string.add_contact_failed)));
		assertEquals(View.GONE, edit.findViewById(R.id.contact_details_admin).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.contact_details_invite).getVisibility()); // no account: invite
		((EditText) edit.findViewById(R.id.number)).setText("13933330000");
		edit.findViewById(R.id.tv_save).performClick();
		assertTrue(AppHost.until(3000, edit::isFinishing));
		returnResult(edit, numbers);
		shows(0, numbers, "Gran  13933330000");
		ContactEditActivity delete = editRow(numbers, 1);
		assertEquals(View.GONE, delete.findViewById(R.id.contact_details_invite).getVisibility()); // an account
		assertEquals(View.VISIBLE, delete.findViewById(R.id.contact_details_admin).getVisibility()); // the watch's admin
		delete.findViewById(R.id.delete_contact).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.until(3000, delete::isFinishing));
		assertFalse(AppHost.texts(numbers).contains("Uncle  13909600001"));
		List<ContactBean> stored = ContactApi.fetchContacts(self(), watch, null, "contactsMgr").getContacts();
		// Size and first contact are joined into one string: one contact left, Gran with the
		// edited number.
		assertEquals("1Gran 13933330000", stored.size() + stored.get(0).getName() + " " + stored.get(0).getMobile());
	}

	@Test
	public void contactsArePickedFromMembersAndFromThePhoneBook() {
		Device watch = member("13909700001", 710106);
		// A second device joins, so the members picker has a member to offer; it is listed as Card
		// G with number 13800000107.
		addMember(710107);
		phoneBook("Aunt", "13955556666", "Cousin", "13966667777");
		NumberKeySetActivity numbers = numbers(710106);
		numbers.findViewById(R.id.bt_from_members).performClick();
		AddFromMembersActivity fromMembers = (AddFromMembersActivity) AppHost.next();
		shows(0, fromMembers, "Card G");
		// a finger on the row's tick: the touch reaches the row, which records the pick
		View tick = ((ListView) fromMembers.findViewById(R.id.member_list)).getChildAt(0).findViewById(R.id.admin_is_selected);
		int[] at = new int[2];
		tick.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			fromMembers.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + tick.getWidth() / 2, at[1] + tick.getHeight() / 2, 0));
		// Idling lets the screen handle the press and release before done is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fromMembers.findViewById(R.id.done).performClick();
		returnResult(fromMembers, numbers);
		shows(3000, numbers, "Card G  13800000107");
		numbers.findViewById(R.id.bt_from_contacts).performClick();
		AddFromContactsActivity fromBook = (AddFromContactsActivity) AppHost.next();
		shows(0, fromBook, "Aunt", "13966667777");
		clickRow(fromBook.getListView(), 0);
		fromBook.findViewById(R.id.btn_done).performClick();
		returnResult(fromBook, numbers);
		// Row 0 of the phone book, Aunt, is added; with the member, the watch now has two
		// contacts.
		shows(3000, numbers, "Aunt  13955556666");
		assertEquals(2, ContactApi.fetchContacts(self(), watch, null, "contactsMgr").getContacts().size());
	}

	@Test
	public void contactMistakesAreRefused() {
		Device watch = member("13909800001", 710108);
		List<ContactBean> nine = new ArrayList<ContactBean>();
		for (int i = 0; i < 9; i++) {
			// Numbers run 13977770000 to 13977770008; only the first two have SOS set.
			nine.add(contact("Friend" + i, "1397777000" + i, i < 2 ? 1 : 0));
		}
		ContactApi.syncContactList(self(), watch, nine, null, "contactsMgr");
		phoneBook("Aunt", "13955556666", "Cousin", "13966667777");
		NumberKeySetActivity numbers = numbers(710108);
		// members is filled from the server, so the test waits until all nine are loaded before
		// adding.
		assertTrue(AppHost.until(3000, () -> numbers.members.size() == 9));
		numbers.findViewById(R.id.bt_add_contact).performClick();
		AddContactActivity add = (AddContactActivity) AppHost.next();
		((EditText) add.findViewById(R.id.name)).setText("Nobody");
		((EditText) add.findViewById(R.id.number)).setText("12");
		add.findViewById(R.id.tv_save).performClick();
		// A two-digit number is refused with the reg_phone_len_tip toast.
		assertEquals(text(R.string.reg_phone_len_tip), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.number)).setText("13977770003");
		add.findViewById(R.id.tv_save).performClick();
		// 13977770003 is Friend3's number, so it is refused as a repeat.
		assertEquals(text(R.string.white_item_readd), ShadowToast.getTextOfLatestToast());
		SlideButton sos = add.findViewById(R.id.sosCheckView);
		sos.performClick();
		assertEquals(text(R.string.sos_count_limit), ShadowToast.getTextOfLatestToast());
		// With two SOS contacts already stored, the SOS switch is refused and stays off.
		assertFalse(sos.isChecked());
		numbers.findViewById(R.id.bt_from_contacts).performClick();
		AddFromContactsActivity fromBook = (AddFromContactsActivity) AppHost.next();
		clickRow(fromBook.getListView(), 0);
		clickRow(fromBook.getListView(), 1);
		// With nine contacts stored, picking rows from the phone book ends in the
		// white_list_max_item toast, and the server still holds nine.
		assertEquals(text(R.string.white_list_max_item), ShadowToast.getTextOfLatestToast());
		assertEquals(9, ContactApi.fetchContacts(self(), watch, null, "contactsMgr").getContacts().size());
	}

	@Test
	public void lowBatteryAlertsAreSwitchedAndAFailedRequestRevertsTheSwitch() {
		member("13909900001", 710109);
		// userId carries the device's id; the power extra 47 shows as "47% ".
		PowerMgrActivity power = open(PowerMgrActivity.class, new Intent().putExtra("userId", 710109).putExtra("power", 47));
		shows(0, power, "Tag", "47% ", "Low battery alert", "Low battery alert in the app");
		power.findViewById(R.id.lowBatteryAlert).performClick();
		power.findViewById(R.id.lowBatteryappAlert).performClick();
		// Both switches are saved through requests, so the test waits until the screen's locator
		// holds 1 for each.
		assertTrue(AppHost.until(3000, () -> power.locator.getLowBatteryAlert() == 1 && power.locator.getLowBatteryappAlert() == 1));
		// 710004 is added only to the local context and never through friendsAdd, so the server
		// request for it fails.
		ToroApplication.userContext.addDevice(DeviceHelper.newLocator(710004));
		PowerMgrActivity other = open(PowerMgrActivity.class, new Intent().putExtra("userId", 710004));
		SlideButton alert = other.findViewById(R.id.lowBatteryAlert);
		alert.performClick();
		// On the failed request the switch goes back to off and the refresh_failed toast shows.
		assertTrue(AppHost.until(3000, () -> !alert.isChecked()));
		assertEquals(text(R.string.refresh_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryHistoryShowsLocalRecordsThenTheServerOnes() {
		Device tag = member("13909990001", 710110);
		// Locating the device adds the record counted as "1 from locating" below.
		RequestFactory.locDevice(self(), tag);
		Power old = new Power();
		old.setDeviceId(710110);
		// 3600000 ms is an hour, so the local record is 30 hours old.
		old.setPowerTime(System.currentTimeMillis() - 3600000L * 30);
		old.setPower(20);
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertOrReplaceInTx(Arrays.asList(old), Power.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("device", tag);
		open(MemberSettingActivity.class, new Intent().putExtra("device", bundle)).findViewById(R.id.power_mgr).performClick();
		PowerMgrActivity power = (PowerMgrActivity) AppHost.next();
		assertFalse(AppHost.texts(power).contains(text(R.string.unknown))); // update time and last charge
		power.findViewById(R.id.powercover).performClick();
		PowerCover cover = (PowerCover) AppHost.next();
		// The wait's result is not checked here; the assert below fails with the actual count
		// instead.
		AppHost.until(3000, () -> cover.batteryList.size() == 5);
		assertEquals(5, cover.batteryList.size()); // 3 seeded, 1 from locating, 1 local: newest first
		// The local 20 comes last, being the oldest record.
		assertEquals("47 52 65 80 20", cover.batteryList.stream().map(b -> "" + b.getPower()).collect(Collectors.joining(" ")));
		// the chart has room to draw the records, and the back control a picture
		assertTrue(cover.findViewById(R.id.powerView).getHeight() > 0);
		assertTrue(((ImageView) cover.findViewById(R.id.msg_back)).getDrawable() != null);
		// All five records are kept in the local database for the device afterwards.
		assertEquals(5, DBHelper.getInstance(RuntimeEnvironment.getApplication()).getDaoSession()
				.queryRaw(Power.class, "WHERE device_id = ?", "710110").size());
	}

	// --- helpers

	/** Signs in a new account and adds the device as a member, as the add-member screen does. */
	private static Device member(String mobile, int deviceId) {
		AppHost.signIn(mobile, "123456");
		// Waits for the app's config, which the screens opened later need; the outcome is not
		// checked.
		AppHost.until(3000, () -> ToroApplication.getConfigJson() != null);
		return addMember(deviceId);
	}

	private static Device addMember(int deviceId) {
		Locator device = DeviceHelper.newLocator(deviceId);
		// The device is added with an empty password.
		device.setPassword("");
		Device added = RequestFactory.friendsAdd(self(), device).getDevice();
		// Also put into the local context, as screens look members up there by id.
		ToroApplication.userContext.addDevice(added);
		return added;
	}

	private static Device self() {
		return ToroApplication.userContext.getSelf();
	}

	private static int selfId() {
		return ToroApplication.userContext.getSelfId();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void shows(long millis, Activity activity, String... texts) {
		if (!AppHost.until(millis, () -> AppHost.texts(activity).containsAll(Arrays.asList(texts)))) {
			assertEquals(Arrays.asList(texts), AppHost.texts(activity));
		}
	}

	private static void returnResult(Activity from, Activity to) {
		// Delivers from's result code and intent to to's onActivityResult, matched by the intent
		// from was started with.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void clickRow(ListView list, int position) {
		// The position is used as the child index directly, so it holds only while the list shows
		// its first row at the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static WifiCheckinItem point(String label, String time, int onoff) {
		WifiCheckinItem item = new WifiCheckinItem();
		item.setLabel(label);
		item.setSsid(label + "Net");
		// The address ends in the label's length: "School" gives 02:00:00:00:00:06 and "Home"
		// 02:00:00:00:00:04.
		item.setMac("02:00:00:00:00:0" + label.length());
		item.setTime(time);
		item.setSign(1);
		item.setOnoff(onoff);
		return item;
	}

	private static List<WifiCheckinItem> serverPoints(int deviceId) {
		// The device's points as the server stores them now.
		return RequestFactory.wifiCheckins(self(), deviceId, 0, 0).getCheckins();
	}

	private static ContactBean contact(String name, String mobile, int sos) {
		ContactBean c = new ContactBean();
		c.setName(name);
		c.setMobile(mobile);
		c.setSos(sos);
		return c;
	}

	private static NumberKeySetActivity numbers(int deviceId) {
		NumberKeySetActivity numbers = open(NumberKeySetActivity.class, new Intent().putExtra("userid", deviceId));
		// contactTimestamp is static and set once contacts are fetched, so it marks that the list
		// has loaded; the outcome is not checked.
		AppHost.until(3000, () -> NumberKeySetActivity.contactTimestamp != null);
		return numbers;
	}

	private static ContactEditActivity editRow(NumberKeySetActivity numbers, int position) {
		clickRow(numbers.findViewById(R.id.lv_contacts), position);
		return (ContactEditActivity) AppHost.next();
	}

	/** The phone's contacts, as Android's contacts provider answers the picker. */
	private static void phoneBook(String... nameNumber) {
		// rows is static, set before the provider is created, and read on every query.
		PhoneBook.rows = nameNumber;
		// Registering under the com.android.contacts authority makes the app's contact queries
		// reach this provider.
		Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
	}

	/**
	 * A contacts provider whose query ignores the URI, projection, selection and sort, and always
	 * answers every pair in rows; its other operations change nothing.
	 */
	public static class PhoneBook extends ContentProvider {
		static String[] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"display_name", "data1"});
			// rows holds name and number pairs, so it steps by two; an odd length throws on the
			// last pair.
			for (int i = 0; i < rows.length; i += 2) {
				cursor.addRow(new Object[] {rows[i], rows[i + 1]});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
