/*
 * Drives the app's member screens end to end under Robolectric, covering finding devices by id,
 * SN, search, QR scan and platform number, adding them with a password or a request, and then
 * editing, re-keying, removing or unfollowing them. Each test signs an account in, walks the
 * screens by clicking views and reading toasts and dialogs, and checks the outcome against the
 * server through RequestFactory and against the local database through DBHelper. The helpers share
 * the signed-in account held in ToroApplication.userContext, so a test has to sign in before it
 * adds members or opens a hub. removeMembers runs after every test and empties that account's
 * member list again. Tests that rename a device or change its password set the old value back
 * before they end.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridanor.together.activity.AddMemberActivity;
import com.pridanor.together.activity.AddMemberMsgActivity;
import com.pridanor.together.activity.AddMember_Id_Email;
import com.pridanor.together.activity.AddToroAty;
import com.pridanor.together.activity.GpsMapActivity;
import com.pridanor.together.activity.LoginActivity;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.activity.MemberMsgActivity;
import com.pridanor.together.activity.MemberSettingActivity;
import com.pridanor.together.activity.Mobile_UserMsgActivity;
import com.pridanor.together.activity.NumberKeySetActivity;
import com.pridanor.together.activity.Qrcode;
import com.pridanor.together.activity.ScanTipActivity;
import com.pridanor.together.activity.SearchActivity;
import com.pridanor.together.activity.SearchResultAty;
import com.pridanor.together.activity.SystemActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.scan.CaptureActivity;
import com.pridanor.together.utils.scan.QrCodeEncoder;
import com.pridanor.together.utils.security.PasswordHasher;

/** Jobs 21-33: find, add, review, edit and remove members (stand-in devices 710210 "Watch M", 710211 "Tag M", 710006 platform). */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	/**
	 * Runs after every test and removes each member of whichever account is signed in at that
	 * moment. If the signed-in account is not the one that added a member, that member is not
	 * removed here.
	 */
	@After
	public void removeMembers() {
		try {
			// getSelf is read fresh here, so the account that signed in last is the one whose
			// members get removed.
			Device self = ToroApplication.userContext.getSelf();
			for (Device d : RequestFactory.friends(self, "", 0L).getDevices()) RequestFactory.friendsRemove(self, d);
		} catch (Exception e) {
			// nobody signed in
		}
	}

	/**
	 * Returns the text of the most recent toast the shadow recorded, which may be one shown
	 * earlier in the same test.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Resolves a string resource with optional format arguments, so assertions compare against the
	 * app's own wording.
	 */
	private static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Clicks a view and launches the screen the app starts by itself within 5 s (null if none). */
	private static Activity click(Activity a, int id) {
		// The click alone does not return the new screen; the wait below polls the shadow's queue
		// of started intents without consuming them.
		a.findViewById(id).performClick();
		// The result of until is ignored, so AppHost.next is called even when no screen started
		// within 5000 ms.
		AppHost.until(5000, () -> shadowOf(a).peekNextStartedActivity() != null);
		return AppHost.next();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Home → message tab → "no members" banner → the add-member chooser. */
	private static Activity chooser(MainMenusActivity home) {
		// Switches home to the message tab and waits 300 ms so the banner can be clicked.
		home.findViewById(R.id.rb_msg).performClick();
		AppHost.settle(300);
		home.findViewById(R.id.ll_usptip).performClick();
		Activity a = AppHost.next();
		// The failure message shows String.valueOf(a), so a null or unexpected screen is named in
		// the report.
		assertTrue(String.valueOf(a), a instanceof AddMemberActivity);
		return a;
	}

	/** Signs in an account that is already registered, on the login screen. */
	static MainMenusActivity login(String mobile) {
		// setup() takes the login screen through create, start and resume before any text is
		// typed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, mobile);
		// Every account in these tests uses the same password, matching what friends registers
		// with.
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.bt_login).performClick();
		// The cast throws ClassCastException if the screen that follows the login is anything
		// other than home.
		return (MainMenusActivity) AppHost.follow(login, 3000);
	}

	/** Adds a member through the app's API layer, as the add screens do, and refreshes home. */
	private static Device add(MainMenusActivity home, int did, String pwd) {
		// Adds on the server first, then stores the returned device in userContext, then
		// broadcasts so home redraws its member strip. Without the broadcast the strip and hub
		// lookups would not show the new member.
		Device d = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), DeviceHelper.newDeviceWithSn(home, did, "", pwd)).getDevice();
		ToroApplication.userContext.addDevice(d);
		// The broadcast carries type 1 and the device id; the 300 ms settle lets home handle it
		// before the caller looks at the strip.
		home.sendBroadcast(new Intent("action_refresh_memberlist").putExtra("type", 1).putExtra("did", did));
		AppHost.settle(300);
		return d;
	}

	/** Selects the last member on home and opens its settings hub from the message tab's grid. */
	private static Activity hub(MainMenusActivity home) {
		// The selection depends on the strip's order: whatever view is last in ll_members is
		// selected, and the hub opens for that member.
		LinearLayout members = home.findViewById(R.id.ll_members);
		members.getChildAt(members.getChildCount() - 1).performClick();
		home.findViewById(R.id.rb_msg).performClick();
		AppHost.settle(500);
		GridView grid = home.findViewById(R.id.gv_function);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Integer.equals tolerates cells with no tag under sysmsg_tag2. The loop does not stop
			// at a match, so every cell tagged 6 gets an item click.
			if (Integer.valueOf(6).equals(grid.getChildAt(i).getTag(R.id.sysmsg_tag2))) grid.performItemClick(grid.getChildAt(i), i, i);
		}
		return AppHost.next();
	}

	private static boolean held(int did) {
		// Asks the server for the signed-in account's member list each time and scans it linearly,
		// so this reflects the server and not userContext.
		for (Device d : RequestFactory.friends(ToroApplication.userContext.getSelf(), "", 0L).getDevices()) if (d.getDeviceId() == did) return true;
		return false;
	}

	/** Job 21: look a device up by its id and by its SN; empty keyword, an SN in the wrong format. */
	@Test
	public void lookUpByIdOrSn() {
		Activity chooser = chooser(AppHost.signIn("13912100021", "123456"));
		Activity lookup = click(chooser, R.id.add_by_id);
		assertTrue(lookup instanceof AddMember_Id_Email);
		lookup.findViewById(R.id.add_member_button).performClick();
		// An empty id field is rejected locally with setting_msg_null before any request.
		assertEquals(text(R.string.setting_msg_null), toast());
		type(lookup, R.id.id_edit, "ab@c.de"); // an e-mail of 5 to 9 characters is looked up too
		lookup.findViewById(R.id.add_member_button).performClick();
		// Polls up to 3000 ms because the e-mail lookup answers asynchronously; only the toast's
		// prefix is compared.
		assertTrue(AppHost.until(3000, () -> toast().startsWith(text(R.string.code105))));
		type(lookup, R.id.id_edit, "710210");
		Activity review = click(lookup, R.id.add_member_button);
		assertTrue(review instanceof AddMemberMsgActivity);
		assertTrue(AppHost.texts(review).containsAll(List.of("TW7M000210", "TW7 watch")));
		// The looked-up watch is reported online, so the offline tip must be absent.
		assertFalse(AppHost.texts(review).contains(text(R.string.device_offline_tip)));

		Activity bySn = click(chooser, R.id.add_by_sn);
		type(bySn, R.id.id_edit, "ABCDEFG");
		bySn.findViewById(R.id.add_member_button).performClick();
		// The length error is formatted with the setting_device_id label as its argument.
		assertEquals(text(R.string.add_member_id_len_error, text(R.string.setting_device_id)), toast());
		type(bySn, R.id.id_edit, "TW7M000210");
		// A well-formed SN reaches the review screen showing the device name.
		assertTrue(AppHost.texts(click(bySn, R.id.add_member_button)).contains("Watch M"));

		Activity byPlatform = click(chooser, R.id.add_by_platform); // a watch found by its platform number is added with its password
		type(byPlatform, R.id.id_edit, "710210");
		review = click(byPlatform, R.id.add_member_button);
		review.findViewById(R.id.add).performClick();
		// The add button opens a password dialog; the password goes into its et_phone field and
		// bt_range_sure submits it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_phone)).setText("212121");
		dialog.findViewById(R.id.bt_range_sure).performClick();
		// The add completes asynchronously, so the server list is polled for up to 3000 ms.
		assertTrue(AppHost.until(3000, () -> held(710210)));
	}

	/** Job 22: search by id from the scan tip screen, a number that two devices share; empty, too long. */
	@Test
	public void searchDevices() {
		Activity scanTip = click(chooser(AppHost.signIn("13912100022", "123456")), R.id.add_by_scan);
		Activity search = click(scanTip, R.id.tv_input_sn);
		assertTrue(search instanceof SearchActivity);
		// A single space counts as typed text, which keeps the web search row clickable while
		// still being rejected as empty.
		type(search, R.id.et_search, " "); // the Web search row shows only while text is typed
		search.findViewById(R.id.ll_web_serch).performClick();
		assertEquals(text(R.string.setting_msg_null), toast());
		// Nineteen digits are rejected locally with add_member_id_error.
		type(search, R.id.et_search, "1234567890123456789");
		search.findViewById(R.id.ll_web_serch).performClick();
		assertEquals(text(R.string.add_member_id_error), toast());
		type(search, R.id.et_search, "710210");
		Activity review = click(search, R.id.ll_web_serch);
		assertTrue(review instanceof AddMemberMsgActivity);
		assertTrue(AppHost.texts(review).contains("Watch M"));
		Activity again = click(scanTip, R.id.tv_input_sn);
		// A keyword matching two devices leads to a result list instead of a single review screen.
		type(again, R.id.et_search, "13800000210"); // Watch M and Tag M share the number
		Activity results = click(again, R.id.ll_web_serch);
		assertTrue(results instanceof SearchResultAty);
		assertTrue(AppHost.texts(results).containsAll(List.of("Watch M (710210)", "Tag M (710211)")));
		ListView found = results.findViewById(R.id.lv_result); // the names without a blank head, one line between rows
		// Checks the row layout: the name view starts at the row's left edge and the list draws no
		// divider height.
		assertTrue(found.getChildAt(0).findViewById(R.id.nameView).getLeft() == 0 && found.getDividerHeight() == 0);
		again.findViewById(R.id.iv_cancel).performClick();
		// The cancel button clears the field, which hides the web search row again.
		assertFalse(AppHost.texts(again).contains("Web search"));
	}

	/** Job 23: scan a device's QR code from the camera's preview frames; a frame without a code, a code of no device. */
	@Test
	public void scanQrCode() throws Exception {
		Activity scanTip = click(chooser(AppHost.signIn("13912100023", "123456")), R.id.add_by_scan);
		assertTrue(scanTip instanceof ScanTipActivity);
		Activity capture = click(scanTip, R.id.start_to_scan);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// Robolectric's fake holder never creates a surface by itself, so each registered callback
		// is told by hand that the surface exists.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder()); // the window's surface is ready
		// The camera CaptureActivity opened is read by reflection; setAccessible lets the test
		// read the declared field whatever its access.
		Field camera = CaptureActivity.class.getDeclaredField("camera");
		camera.setAccessible(true);
		ShadowCamera shadowCamera = shadowOf((Camera) camera.get(capture));
		// 640 × 480 × 3 / 2 = 460800 bytes: a 307200-byte luminance plane followed by 153600 bytes
		// of interleaved chroma.
		byte[] frame = new byte[640 * 480 * 3 / 2]; // an NV21 frame of the default preview size
		// The all-zero frame holds no code; nothing is asserted for it, and the later frames show
		// the callback keeps being served.
		shadowCamera.invokePreviewCallback(frame);
		Bitmap qr = QrCodeEncoder.encode("http://devices.example/app/TW7M000999", 300); // no such device: told so, and the camera scans on
		// Copies the 300 × 300 code into the top-left corner of the luminance plane: pixel i sits
		// at row i / 300, column i % 300, so i = 301 lands at 1 × 640 + 1 = 641. The byte cast
		// keeps the low 8 bits, so black gives 0 and white gives 0xFF.
		for (int i = 0; i < 300 * 300; i++) frame[i / 300 * 640 + i % 300] = (byte) qr.getPixel(i % 300, i / 300);
		shadowCamera.invokePreviewCallback(frame);
		assertTrue(AppHost.until(5000, () -> toast() != null));
		qr = QrCodeEncoder.encode("http://devices.example/app/TW7M000210", 300);
		// The same buffer is overwritten in the same region, so the earlier code is fully replaced
		// before this frame is delivered.
		for (int i = 0; i < 300 * 300; i++) frame[i / 300 * 640 + i % 300] = (byte) qr.getPixel(i % 300, i / 300);
		shadowCamera.invokePreviewCallback(frame);
		// The decode and lookup run asynchronously, so the shadow's queue is polled for up to 5000
		// ms before the review screen is taken.
		AppHost.until(5000, () -> shadowOf(capture).peekNextStartedActivity() != null);
		Activity review = AppHost.next();
		assertTrue(review instanceof AddMemberMsgActivity);
		assertTrue(AppHost.texts(review).contains("TW7M000210"));
	}

	/** Job 24: add as guardian with the password, then another account asks the admin (code 4); short and wrong password, already a member. */
	@Test
	public void reviewAndRequestToAdd() {
		Activity chooser = chooser(AppHost.signIn("13912100241", "123456"));
		Activity lookup = click(chooser, R.id.add_by_id);
		type(lookup, R.id.id_edit, "710210");
		Activity review = click(lookup, R.id.add_member_button);
		// The order matters: the two bad passwords must each fail before the correct one adds the
		// device. The dialog is reopened on every pass because each submit closes it.
		for (String pwd : new String[] {"12", "999999", "212121"}) {
			review.findViewById(R.id.add).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.et_phone)).setText(pwd);
			dialog.findViewById(R.id.bt_range_sure).performClick();
			// A fixed 1000 ms lets each attempt's request and toast finish before the checks
			// below.
			AppHost.settle(1000);
			if (pwd.equals("12")) assertEquals(text(R.string.edit_pwd_error_len), toast());
			// Error code 106 is shown through CommonUtils.formatErrorCode, the same text the
			// screen builds.
			if (pwd.equals("999999")) assertEquals(CommonUtils.formatErrorCode(106, review), toast());
		}
		assertNotNull(ToroApplication.userContext.findDevice(710210));
		// After the successful add the latest dialog carries the to_contact_mgr message.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(text(R.string.to_contact_mgr)));
		lookup = click(chooser, R.id.add_by_id);
		type(lookup, R.id.id_edit, "710210");
		// Looking up a device this account already holds closes the review screen at once, with
		// the member_contents toast.
		assertTrue(click(lookup, R.id.add_member_button).isFinishing());
		assertEquals(text(R.string.member_contents), toast());

		lookup = click(chooser(AppHost.signIn("13912100242", "123456")), R.id.add_by_id);
		type(lookup, R.id.id_edit, "710210");
		review = click(lookup, R.id.add_member_button);
		// A second account cannot add with the password here; it sends a request instead, so the
		// request button must be enabled.
		assertTrue(review.findViewById(R.id.request).isEnabled());
		review.findViewById(R.id.request).performClick();
		// The request is sent by the confirmation dialog's negative button; the screen then
		// finishes and tells the user to wait.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.until(3000, review::isFinishing);
		assertEquals(text(R.string.add_device_wait_guardian_agree), toast());
		// The device stays off the second account's list until the request is answered.
		assertFalse(held(710210));
		login("13912100241"); // the admin removes it again after this test
	}

	/** Job 25: add with the device password (sent to the device on open); short and wrong password. */
	@Test
	public void addWithDevicePassword() {
		Activity lookup = click(chooser(AppHost.signIn("13912100025", "123456")), R.id.add_by_id);
		type(lookup, R.id.id_edit, "710211");
		// Two clicks in a row: the lookup opens the review screen, and its add button opens the
		// device-password screen.
		Activity addToro = click(click(lookup, R.id.add_member_button), R.id.add);
		assertTrue(addToro instanceof AddToroAty);
		AppHost.settle(1000);
		// One second after opening, the password screen is still open.
		assertFalse(addToro.isFinishing());
		type(addToro, R.id.pwd_edit, "12");
		addToro.findViewById(R.id.send_btn).performClick();
		assertEquals(text(R.string.edit_pwd_error_len), toast());
		type(addToro, R.id.pwd_edit, "000000");
		addToro.findViewById(R.id.send_btn).performClick();
		AppHost.settle(1500);
		// A wrong device password is answered with the code-106 error text after the 1500 ms
		// request.
		assertEquals(CommonUtils.formatErrorCode(106, addToro), toast());
		type(addToro, R.id.pwd_edit, "212122");
		// The correct password moves on to NumberKeySetActivity and adds the member.
		assertTrue(click(addToro, R.id.send_btn) instanceof NumberKeySetActivity);
		assertTrue(held(710211));
		// Exactly one local message row exists for the device after it is added.
		assertEquals(1, count("tb_msg", 710211));
	}

	/**
	 * The table name is joined into the SQL as text and the device id is bound as a parameter.
	 * COUNT(*) always yields one row, so moveToFirst succeeds and 0 comes back when nothing
	 * matches. try-with-resources closes the cursor.
	 */
	private static int count(String table, int did) {
		try (Cursor c = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
				.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE device_id = ?", new String[] {String.valueOf(did)})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** Job 26 and the search's own-member rows: the second member, type 0, opens on the map (GpsMapActivity); its hub. */
	@Test
	public void memberSettingsHubAndGpsMap() {
		MainMenusActivity home = AppHost.signIn("13912100026", "123456");
		Activity chooser = chooser(home);
		add(home, 710210, "212121");
		// Adds two members so the search has own members to filter; the second is the one the
		// search for "tag" finds.
		Device tag = add(home, 710211, "212122");
		Activity search = click(click(chooser, R.id.add_by_scan), R.id.tv_input_sn);
		type(search, R.id.et_search, "tag");
		ListView list = search.findViewById(R.id.lv_address);
		// The list is measured and laid out by hand because Robolectric does not lay it out on its
		// own. Row 0 is built from the adapter before the click.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity map = AppHost.next();
		assertTrue(map instanceof GpsMapActivity);
		assertEquals(tag.getName(), ((TextView) map.findViewById(R.id.title)).getText().toString());
		// The map opened for the member holds exactly one overlay.
		assertEquals(1, ((com.amap.api.maps.MapView) map.findViewById(R.id.gps_map)).getMap().overlays.size());
		type(search, R.id.et_search, "Zebra");
		// A keyword matching no member removes the member's name from the visible rows.
		assertFalse(AppHost.texts(search).contains(tag.getName()));

		Activity hub = hub(home);
		assertTrue(hub instanceof MemberSettingActivity);
		assertTrue(AppHost.texts(hub).contains(tag.getName()));
		hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// The hub does not close on a volume-down key.
		assertFalse(hub.isFinishing()); // a volume key leaves the hub open
	}

	/** Opens the profile screen of the last member from its hub. */
	private static Activity profile(MainMenusActivity home) {
		Activity page = click(hub(home), R.id.member_head);
		AppHost.settle(1100); // taps closer than 1 s are dropped
		return page;
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waits 1100 ms after every tap so the next tap falls more than a second later and is not
		// dropped.
		AppHost.settle(1100);
	}

	/** Job 27: edit the remark name and the number; an invalid name, my own number. */
	@Test
	public void editMemberProfile() {
		MainMenusActivity home = AppHost.signIn("13912100027", "123456");
		add(home, 710210, "212121");
		Activity page = profile(home);
		assertTrue(page instanceof MemberMsgActivity);
		tap(page, R.id.remarkNameView);
		assertTrue(page.findViewById(R.id.remarkview).isShown());
		// An empty remark name is refused with name_invalid before anything is saved.
		type(page, R.id.remarkview, "");
		tap(page, R.id.remarkOK);
		assertEquals(text(R.string.name_invalid), toast());
		type(page, R.id.remarkview, "李伟");
		tap(page, R.id.remarkOK);
		assertEquals("Device profile saved: 李伟", toast());
		assertEquals("李伟", ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The new remark name is read back from the server, so this checks the save reached it and
		// not only the screen.
		assertEquals("李伟", RequestFactory.friends(ToroApplication.userContext.getSelf(), "710210", 0L).getDevices().get(0).getNickName());
		tap(page, R.id.device_phone_number);
		// Entering the signed-in account's own number triggers a warning dialog instead of saving;
		// it is dismissed so the next steps start without it.
		type(page, R.id.editview, "13912100027");
		tap(page, R.id.setOK);
		assertEquals(text(R.string.dialog_tip_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(page, R.id.rl_sex);
		tap(page, R.id.rl_girl);
		tap(page, R.id.tv_save_sex);
		// The sex change is saved asynchronously, so the label is polled for up to 3000 ms.
		assertTrue(AppHost.until(3000, () -> text(R.string.girl).equals(((TextView) page.findViewById(R.id.tv_sex)).getText().toString())));
		Device back = DeviceHelper.newDeviceWithSn(home, 710210, "", "");
		// Sets the device's name back to Watch M on the server; other tests expect that name in
		// their toasts.
		back.setNickName("Watch M");
		RequestFactory.modifyProfile(ToroApplication.userContext.getSelf(), back, 1);
	}

	/** Job 28: change the device's password; too short, not the same twice. */
	@Test
	public void changeDevicePassword() {
		MainMenusActivity home = AppHost.signIn("13912100028", "123456");
		add(home, 710210, "212121");
		Activity page = profile(home);
		tap(page, R.id.setPwdView);
		assertTrue(page.findViewById(R.id.old_pwd).isShown());
		// Each row is old, new and repeated password. A too-short old password fails first, then a
		// mismatched repeat fails, then the valid row saves.
		String[][] tries = {{"12", "313131", "313131"}, {"212121", "313131", "313132"}, {"212121", "313131", "313131"}};
		for (String[] t : tries) {
			type(page, R.id.old_pwd, t[0]);
			type(page, R.id.new_pwd, t[1]);
			type(page, R.id.re_new_pwd, t[2]);
			tap(page, R.id.commitPwdButton);
			// The length check is tested first because the first row has both a short old password
			// and matching new ones.
			if (t[0].equals("12")) assertEquals(text(R.string.edit_pwd_error_len), toast());
			else if (t[2].equals("313132")) assertEquals(text(R.string.reg_re_pwd_not_same), toast());
		}
		// Only the last toast is checked after the loop, and it belongs to the valid third row.
		assertEquals("Device profile saved: Watch M", toast());
		// userContext keeps the hash of the new password, not the typed text.
		assertEquals(PasswordHasher.hash("313131"), ToroApplication.userContext.findDevice(710210).getPassword());
		Device again = DeviceHelper.newDeviceWithSn(home, 710210, "", PasswordHasher.hash("212121"));
		// Sends a modify request pairing the hash of 212121 with the hash of 313131 and expects
		// success; the other tests add this device with 212121.
		assertTrue(RequestFactory.deviceModify(ToroApplication.userContext.getSelf(), again, PasswordHasher.hash("313131")).isSuccess());
	}

	/** Job 29: remove a member; its local message rows go too. */
	@Test
	public void removeMember() {
		MainMenusActivity home = AppHost.signIn("13912100029", "123456");
		add(home, 710210, "212121");
		// One MsgBean is written twice: first as a chat row for the member, then, changed, as a
		// system-message row.
		MsgBean bean = new MsgBean();
		bean.setId("710210");
		bean.setType(1);
		bean.setMsg("hello");
		bean.setTime(System.currentTimeMillis());
		bean.setDeviceId(710210);
		List<MsgBean> beans = new ArrayList<>();
		beans.add(bean);
		// toMsgList turns the bean into a Msg row for tb_msg, which the count below confirms.
		DBHelper.getInstance(home).insertOrReplaceInTx(new MsgHelper().toMsgList(beans), Msg.class);
		assertEquals(1, count("tb_msg", 710210));
		// Reusing the bean means the system row gets this id, device id and target, not the first
		// ones.
		bean.setId("7102101"); // a system message about a member whose id starts with the same digits stays
		bean.setDeviceId(7102101);
		bean.setTarget("7102101,Tag N");
		DBHelper.getInstance(home).insertOrReplaceInTx(new MsgHelper().toSysMsgList(beans), SysMsg.class);
		Activity page = profile(home);
		tap(page, R.id.unfollow_platform);
		// The removal is confirmed through the dialog's negative button; the page finishes once
		// the server answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.until(3000, page::isFinishing);
		assertEquals("Friend removed: Watch M", toast());
		assertFalse(held(710210));
		assertNull(ToroApplication.userContext.findDevice(710210));
		assertEquals(0, count("tb_msg", 710210));
		// Removal deletes rows by exact device id, so the row for 7102101 is still counted even
		// though its digits begin with the removed id.
		assertEquals(1, count("tb_sys_msg", 7102101));
	}

	/** Job 30: follow a platform found by search, then unfollow it from its hub. */
	@Test
	public void followAndUnfollowPlatform() {
		MainMenusActivity home = AppHost.signIn("13912100030", "123456");
		Activity search = click(click(chooser(home), R.id.add_by_scan), R.id.tv_input_sn);
		type(search, R.id.et_search, "710006");
		Activity platform = click(search, R.id.ll_web_serch);
		assertTrue(platform instanceof MemberSettingActivity);
		// A platform found by search opens directly in the settings screen, with its follow button
		// visible.
		assertEquals(View.VISIBLE, platform.findViewById(R.id.add_platform).getVisibility());
		platform.findViewById(R.id.add_platform).performClick();
		AppHost.settle(1500);
		assertTrue(held(710006));
		assertEquals(text(R.string.add_member_sucess), toast());
		Activity hub = hub(home);
		LinearLayout strip = home.findViewById(R.id.ll_members);
		// The strip size is read before unfollowing, so the final check expects exactly one view
		// fewer.
		int shown = strip.getChildCount();
		assertFalse(hub.findViewById(R.id.advanced_settings_view).isShown()); // a platform shows no watch rows
		hub.findViewById(R.id.platform_class_view).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, unlike the peek in
		// click, so this launch is not picked up later.
		assertTrue(shadowOf(hub).getNextStartedActivity().getStringExtra("url").endsWith("/pages/class-3a"));
		hub.findViewById(R.id.unfollow_platform).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle(1500);
		assertEquals("Friend removed: Phone", toast());
		assertFalse(held(710006));
		// Unfollowing from the hub closes the hub and drops the platform from the server,
		// userContext and the strip.
		assertTrue(hub.isFinishing());
		assertNull(ToroApplication.userContext.findDevice(710006));
		assertEquals(shown - 1, strip.getChildCount());
	}

	/** Job 31: the device's QR code holds its SN link. */
	@Test
	public void showDeviceQrCode() throws Exception {
		MainMenusActivity home = AppHost.signIn("13912100031", "123456");
		add(home, 710210, "212121");
		Activity qr = click(profile(home), R.id.setqrcodeView);
		assertTrue(qr instanceof Qrcode);
		// The code is drawn as the view's background, so the bitmap is taken from that
		// BitmapDrawable.
		Bitmap b = ((BitmapDrawable) qr.findViewById(R.id.iv_qrcode).getBackground()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The ARGB pixels feed ZXing's RGBLuminanceSource, HybridBinarizer and QRCodeReader, and
		// the decoded text is the device's SN link.
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("http://devices.example/app/TW7M000210", code);
	}

	/** Makes accounts a and b members of each other (b asks, a accepts); a stays signed in. */
	private static MainMenusActivity friends(String a, String b) {
		// a is registered first so b can look a up; b is then signed in, so getSelf below returns
		// b.
		AppHost.register(a, "123456");
		AppHost.signIn(b, "123456");
		Device self = ToroApplication.userContext.getSelf();
		// b finds a's device id by a's number through friendsInfoGet.
		int aid = RequestFactory.friendsInfoGet(self, a, 1, 0).getDevice().getDeviceId();
		RequestFactory.friendsAdd(self, DeviceHelper.newDeviceWithSn(RuntimeEnvironment.getApplication(), aid, "", ""));
		// b also adds the device 710006, which is what later shows up for a as a recommendation.
		RequestFactory.friendsAdd(self, DeviceHelper.newDeviceWithSn(RuntimeEnvironment.getApplication(), 710006, "", ""));
		// Signing a in last through the login screen returns a's home, with b's request waiting
		// there.
		return login(a);
	}

	/** Job 33: answer an add request in the system messages; then the recommended friends show. */
	@Test
	public void answerAddRequest() {
		MainMenusActivity home = friends("13912100331", "13912100332");
		home.findViewById(R.id.rb_msg).performClick();
		AppHost.settle(2000);
		home.findViewById(R.id.ll_system).performClick();
		SystemActivity sys = (SystemActivity) AppHost.next();
		ListView list = sys.findViewById(R.id.lv_sys_msgs);
		int row = -1;
		// Scans every row's toString for b's number; the loop does not stop, so the last matching
		// row wins, and row stays -1 if none match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i).toString().contains("13912100332")) row = i;
		// On failure the message lists the texts on the system screen.
		assertTrue(String.valueOf(AppHost.texts(sys)), row >= 0);
		// The row is clicked by position with no view, which the adapter's item click handling
		// accepts here.
		list.performItemClick(null, row, row);
		// The positive button accepts; after 1500 ms the same row shows sys_add_accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(1500);
		assertTrue(list.getAdapter().getItem(row).toString().contains(text(R.string.sys_add_accepted)));
		// Opening the system screen again loads the recommended friends; 710006 shows there under
		// the name Phone.
		home.findViewById(R.id.ll_system).performClick();
		Activity again = AppHost.next();
		AppHost.settle(1500);
		assertTrue(((TextView) again.findViewById(R.id.tv_recommend)).getText().toString().contains("Phone"));
	}

	/** Job 32: a phone-type member's profile; edit its remark name, an empty one. */
	@Test
	public void phoneMemberProfile() {
		MainMenusActivity home = friends("13912100321", "13912100322");
		int bid = RequestFactory.friendsInfoGet(ToroApplication.userContext.getSelf(), "13912100322", 1, 0).getDevice().getDeviceId();
		// a confirms b's request on the server, and add then stores b locally with an empty
		// password and refreshes home.
		RequestFactory.friendsConfirm(ToroApplication.userContext.getSelfId(), bid, 1, 0);
		add(home, bid, "");
		Activity page = profile(home);
		// A phone-type member opens Mobile_UserMsgActivity instead of the watch profile screen.
		assertTrue(page instanceof Mobile_UserMsgActivity);
		type(page, R.id.remarkName, "");
		page.findViewById(R.id.setOK).performClick();
		// An empty remark name is refused with remark_name_null.
		assertEquals(text(R.string.remark_name_null), toast());
		type(page, R.id.remarkName, "Mum");
		page.findViewById(R.id.setOK).performClick();
		AppHost.settle(1500);
		assertEquals("Device profile saved: Mum", toast());
		// After the 1500 ms save the title shows the new remark name.
		assertEquals("Mum", ((TextView) page.findViewById(R.id.title)).getText().toString());
	}
}
