/*
 * Robolectric tests that drive the app's messaging screens end to end: the message centre tab,
 * deleting a conversation, pulling messages into an open chat, sending from a chat, answering an
 * add request from system messages, and the cloud record screen. Each test signs in through
 * AppHost, usually adds a device with HomeJobsTest.addDevice, seeds the server with RequestFactory
 * calls, then clicks views by id. Results are checked on screen through adapter rows, texts,
 * toasts and the latest dialog, and in the local database through single-value SQL run by
 * DBHelper. The bounded waits passed to AppHost.until give background work time to land before
 * each assertion.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pridanor.together.activity.CloudDataActivity;
import com.pridanor.together.activity.LoginActivity;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.activity.MsgActivity;
import com.pridanor.together.activity.SystemActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.utils.DeviceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * JUnit runs this after every test, passed or failed, so DBHelper.clearfix runs even when an
	 * assertion throws.
	 */
	@After
	public void closeDatabase() {
		DBHelper.clearfix();
	}

	/**
	 * Opens a chat with the given device as the Serializable extra "device" and with "type" 1;
	 * setup() takes the activity through create, start and resume, so its list and buttons can be
	 * clicked at once.
	 */
	private static MsgActivity chat(Device d) {
		return Robolectric.buildActivity(MsgActivity.class, new Intent().putExtra("device", d).putExtra("type", 1)).setup().get();
	}

	/**
	 * Flattens a list into one string by calling toString on every adapter item and appending '|',
	 * so tests can search it with contains; two items "a" and "b" give "a|b|".
	 */
	private static String rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		StringBuilder out = new StringBuilder();
		// Items come from the adapter, not from child views, so rows that are not laid out still
		// count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(list.getAdapter().getItem(i)).append('|');
		return out.toString();
	}

	/** The message centre tab on the home screen; it loads msgLatest and starts the background pull. */
	private static ListView centre(MainMenusActivity home) {
		((RadioGroup) home.findViewById(R.id.rg_tabs)).check(R.id.rb_msg);
		// Waits up to 5000 ms for the list to exist and to hold at least one item; the result of
		// the wait is not checked here, so the list is returned even if the wait ran out.
		AppHost.until(5000, () -> home.findViewById(R.id.msgManagerListView) != null
				&& ((ListView) home.findViewById(R.id.msgManagerListView)).getAdapter().getCount() > 0);
		return (ListView) home.findViewById(R.id.msgManagerListView);
	}

	/**
	 * Returns the single numeric result of the query, with its ? placeholders bound to args, such
	 * as a count(*) or a min(is_read).
	 */
	private static long stored(Activity a, String sql, Object... args) {
		return DBHelper.getInstance(a).queryByOneResult(sql, args);
	}

	@Test
	public void messageCentreListsConversations() {
		MainMenusActivity home = AppHost.signIn("13900001501", "123456");
		Device watch = HomeJobsTest.addDevice(home, 710005, "567890");
		// Sent by the signed-in user to the watch with no file, before the tab opens, so the tab's
		// first load already has it.
		RequestFactory.messagesSend(ToroApplication.userContext.getSelf(), watch.getDeviceId(), null, "see you at five", System.currentTimeMillis(), 0);
		ListView list = centre(home);
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("see you at five"));
		assertTrue(AppHost.texts(home).contains("Kid watch"));
		// The "newmsg" preference is read per device id; a conversation written only by the user
		// keeps it at 0.
		assertEquals("only I wrote: no badge", 0, new AppPreferences(home).getUserInt("newmsg", "710005", 0));
		// The adapter mixes row kinds; this scans to the first NewMsgBean, a conversation row, so
		// that row can be clicked.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof NewMsgBean)) row++;
		// Robolectric records the intent instead of launching the screen, so
		// getNextStartedActivity shows that the row opens MsgActivity for device 710005.
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(710005, ((Device) opened.getSerializableExtra("device")).getDeviceId());
	}

	@Test
	public void deleteConversationRemovesRowsFilesAndServerCopy() throws Exception {
		MainMenusActivity home = AppHost.signIn("13900001502", "123456");
		Device watch = HomeJobsTest.addDevice(home, 710005, "567890");
		// A three-byte file is sent as a photo message, so the stored message holds a path whose
		// last segment names the photo.
		File pic = new File(home.getCacheDir(), "pic.jpg");
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		RequestFactory.messagesSend(ToroApplication.userContext.getSelf(), watch.getDeviceId(), pic, null, System.currentTimeMillis(), 0);
		ListView list = centre(home);
		AppHost.until(3000, () -> stored(home, "SELECT count(*) FROM tb_msg WHERE friend_id = ?", 710005) > 0);
		String url = DBHelper.getInstance(home).first(com.pridanor.together.dao.Msg.class, "WHERE friend_id = ?", 710005).getMsg();
		// The cached photo is named by the text after the last '/', e.g. ".../ab.jpg" gives
		// photoDir + "ab.jpg"; writing that file lets the test see the delete remove it.
		File cached = new File(ToroApplication.photoDir + url.substring(url.lastIndexOf('/') + 1));
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] {1});
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof NewMsgBean)) row++;
		// The long-click listener is called directly; it shows a menu dialog whose item 0 deletes
		// the conversation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		AppHost.until(3000, () -> !cached.exists());
		assertFalse(cached.exists());
		// Both the friend_id and device_id columns are checked, so no row for the watch may remain
		// on either side.
		assertEquals(0, stored(home, "SELECT count(*) FROM tb_msg WHERE friend_id = ? or device_id = ?", 710005, 710005));
		// Fails only if both the device name and a "[Photo]" preview are still on screen.
		assertFalse(AppHost.texts(home).contains("Kid watch") && AppHost.texts(home).contains("[Photo]"));
		// After a pause, the server's new-message list must no longer hold an entry with the
		// watch's id.
		AppHost.settle(500);
		for (NewMsgBean n : RequestFactory.newMsgGet15(ToroApplication.userContext.getSelf()).getNewMsgs()) assertTrue(n.getId() != 710005);
	}

	@Test
	public void backgroundPullStoresMessagesAndRefreshesTheChat() {
		MainMenusActivity home = AppHost.signIn("13900001503", "123456");
		Device watch = HomeJobsTest.addDevice(home, 710005, "567890");
		// Opened before any message exists, so its rows can only come from the refresh that
		// follows the pull.
		MsgActivity open = chat(watch);
		// Twelve notes and then one last message are sent; the test waits only for the last of
		// them.
		for (int i = 0; i < 12; i++) RequestFactory.messagesSend(ToroApplication.userContext.getSelf(), watch.getDeviceId(), null, "note " + i, System.currentTimeMillis(), 0);
		RequestFactory.messagesSend(ToroApplication.userContext.getSelf(), watch.getDeviceId(), null, "sent from my tablet", System.currentTimeMillis(), 0);
		centre(home);
		// Opening the message tab starts the pull; the open chat must then list the last message
		// within 8000 ms.
		assertTrue(AppHost.until(8000, () -> rows(open, R.id.lv_msgs).contains("sent from my tablet")));
		// A min(is_read) of 0 means at least one stored copy of the pulled message is still
		// unread.
		assertEquals(0, stored(home, "SELECT min(is_read) FROM tb_msg WHERE msg = ?", "sent from my tablet"));
		// Adding the device also leaves a system message ending in "added Kid watch".
		assertTrue(stored(home, "SELECT count(*) FROM tb_sys_msg WHERE msg LIKE ?", "%added Kid watch") > 0);
	}

	@Test
	public void chatSendsTextPhotoAndVoiceButNoEmptyText() throws Exception {
		MainMenusActivity home = AppHost.signIn("13900001504", "123456");
		MsgActivity chat = chat(HomeJobsTest.addDevice(home, 710005, "567890"));
		// Pressing send with an empty field only shows the setting_msg_null toast.
		chat.findViewById(R.id.bt_send).performClick();
		assertEquals(chat.getString(R.string.setting_msg_null), ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.et_msg)).setText("hello watch");
		chat.findViewById(R.id.bt_send).performClick();
		assertTrue(AppHost.until(3000, () -> rows(chat, R.id.lv_msgs).contains("hello watch")));
		// A sent text clears the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_msg)).getText().toString());
		Uri uri = Uri.parse("content://media/external/images/1");
		// Makes reads from this content URI return three bytes, so the picked image has data.
		shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		chat.findViewById(R.id.bt_photo).performClick();
		// Answers the picker request the photo button started, as if the user had picked the
		// registered URI.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(AppHost.until(3000, () -> rows(chat, R.id.lv_msgs).contains(chat.getString(R.string.msg_photo))));
		// The first voice press starts recording and the second, below, stops and sends; the row
		// then shows the msg_voice text.
		chat.findViewById(R.id.bt_voice).performClick();
		// the microphone's part: the recorder's output file gets the clip
		Files.write(((File) ReflectionHelpers.getField(chat, "voiceFile")).toPath(), new byte[] {1, 2});
		chat.findViewById(R.id.bt_voice).performClick();
		assertTrue(AppHost.until(3000, () -> rows(chat, R.id.lv_msgs).contains(chat.getString(R.string.msg_voice))));
	}

	@Test
	public void systemMessagesAnswerAnAddRequest() {
		// The first account's id is kept as me; a second account then signs in and adds the first
		// as a device, so the requests that follow run as the second account.
		AppHost.signIn("13900001505", "123456");
		int me = ToroApplication.userContext.getSelfId();
		AppHost.signIn("13900001506", "123456");
		RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), DeviceHelper.newDeviceWithSn(RuntimeEnvironment.getApplication(), me, "", ""));
		int other = ToroApplication.userContext.getSelfId();
		// Two texts go from the second account to the first.
		for (String text : new String[] {"hello", "are you there"}) RequestFactory.messagesSend(ToroApplication.userContext.getSelf(), me, null, text, System.currentTimeMillis(), 0);
		// Signs back in as the first account through the login form; AppHost.follow returns the
		// home screen the login opens.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13900001505");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		MainMenusActivity home = (MainMenusActivity) AppHost.follow(login, 3000);
		centre(home);
		// Two unread messages from the second account give a badge value of 1 under its id,
		// matching the static newMsgFlags map.
		assertEquals("unread messages: badge", 1, new AppPreferences(home).getUserInt("newmsg", other + "", 0));
		assertEquals(1, (int) MainMenusActivity.newMsgFlags.get(other));
		home.findViewById(R.id.ll_system).performClick();
		// The system row opens SystemActivity, and its list must show the add request naming the
		// second account's number.
		SystemActivity sys = (SystemActivity) AppHost.next();
		AppHost.until(3000, () -> rows(sys, R.id.lv_sys_msgs).contains("13900001506"));
		// Once the system list has been seen, a refresh broadcast leaves the home screen's system
		// mark hidden.
		home.sendBroadcast(new Intent("action_refresh_sys"));
		AppHost.settle(500);
		assertEquals("read, nothing new: no mark", View.GONE, home.findViewById(R.id.iv_sys_newmsg).getVisibility());
		ListView list = (ListView) sys.findViewById(R.id.lv_sys_msgs);
		int row = 0;
		while (!list.getAdapter().getItem(row).toString().contains("13900001506")) row++;
		list.performItemClick(list.getChildAt(row), row, 0);
		// Tapping the request row shows a dialog; its positive button accepts, the row then shows
		// sys_add_accepted, and the server's friend list for the first account holds the second
		// one.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.until(3000, () -> rows(sys, R.id.lv_sys_msgs).contains(sys.getString(R.string.sys_add_accepted))));
		assertTrue(RequestFactory.friends(ToroApplication.userContext.getSelf(), "", 0).getRawResponse().contains("13900001506"));
		// Dialogs are compared by reference: tapping the answered row again must not show a new
		// dialog.
		Dialog last = ShadowDialog.getLatestDialog();
		list.performItemClick(list.getChildAt(row), row, 0);
		assertTrue("an answered request is not asked again", ShadowDialog.getLatestDialog() == last);
	}

	@Test
	public void cloudDataShowsTheMonitorRecord() {
		MainMenusActivity home = AppHost.signIn("13900001507", "123456");
		HomeJobsTest.addDevice(home, 710003, "345678");
		// opened as the member hub's info_mgr row opens it (the grid's cloud cell is not offered for type 18)
		CloudDataActivity cloud = Robolectric.buildActivity(CloudDataActivity.class,
				new Intent().putExtra("type", 0).putExtra("id", 710003)).setup().get();
		// Opened with type 0 and id 710003, the screen first shows the wait_communication_log
		// text.
		assertTrue(AppHost.texts(cloud).toString(), AppHost.texts(cloud).contains(cloud.getString(R.string.wait_communication_log)));
		// The record button sends a request and shows sucess_and_wait once it succeeds.
		cloud.findViewById(R.id.bt_record).performClick();
		AppHost.until(3000, () -> cloud.getString(R.string.sucess_and_wait).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(cloud.getString(R.string.sucess_and_wait), ShadowToast.getTextOfLatestToast());
		// The refresh broadcast carries the device id as "fid"; the list must then show a record
		// containing "cycle".
		cloud.sendBroadcast(new Intent("action_refresh_cloud").putExtra("fid", 710003));
		assertTrue(AppHost.until(3000, () -> rows(cloud, R.id.lv_cloud).contains("cycle")));
		// the next request syncs from the newest record the screen holds
		long newest = DBHelper.getInstance(cloud).getDaoSession().getCommunicationDao().queryBuilder()
				.orderDesc(com.pridanor.together.dao.CommunicationDao.Properties.Time).list().get(0).getTime();
		// The newest Communication time is read from the local database before this second press;
		// the row awaited below holds that time divided by 1000, e.g. a time of 5000 gives "cycle
		// 5".
		cloud.findViewById(R.id.bt_record).performClick();
		AppHost.settle(500);
		cloud.sendBroadcast(new Intent("action_refresh_cloud").putExtra("fid", 710003));
		assertTrue(AppHost.until(3000, () -> rows(cloud, R.id.lv_cloud).contains("cycle " + newest / 1000)));
	}
}
