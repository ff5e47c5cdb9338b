/*
 * Exercises the fence list and fence editors for a phone member, seeding fences through the
 * request layer and checking both the screens and the server. member signs in and adds the phone,
 * make stores a circular fence with an SMS alarm, and list opens FenceListActivity for PHONE with
 * its rows populated. Screens started by another are launched by open from the recorded intent.
 * back feeds a finished screen's result code and data to its parent, since neither step happens by
 * itself under Robolectric.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.activity.FenceAddActivity;
import com.pridanor.together.activity.FenceListActivity;
import com.pridanor.together.activity.FenceRecTipActivity;
import com.pridanor.together.activity.GoogleFenceAddActivity;
import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.view.SlideButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {
	/**
	 * Id of the phone member; every fence request and the list's deviceId extra use it.
	 */
	private static final int PHONE = 710006;

	/** Signs in and adds the stand-in's phone as a member (as AddMemberMsgActivity does). */
	private static Device member(String mobile) {
		AppHost.signIn(mobile, "123456");
		Device added = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), DeviceHelper.newDeviceWithSn(RuntimeEnvironment.getApplication(), PHONE, "", "")).getDevice();
		ToroApplication.userContext.addDevice(added);
		return added;
	}

	private static List<FenceBean> fences() {
		// The tests read the returned list as the member's fences in creation order.
		return RequestFactory.achieveFence(ToroApplication.userContext.getSelf(), PHONE, -1).getFences();
	}

	private static FenceListActivity list() {
		FenceListActivity list = Robolectric.buildActivity(FenceListActivity.class, new Intent().putExtra("deviceId", PHONE)).setup().get();
		AppHost.settle(500);
		// populateItems lays the ListView's rows out so getChildCount and getChildAt work without
		// a real layout pass.
		shadowOf((ListView) list.findViewById(R.id.radius_list)).populateItems();
		return list;
	}

	/** Launches the screen the given one started last. */
	private static Activity open(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Builds the class named by the intent's component and passes the intent itself, so its
		// extras reach the new screen; if nothing was started, i is null and this throws.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private static void back(Activity from, Activity child) {
		// Matches on the child's own launching intent and passes the child's recorded result code
		// and result data.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Each fence is a 500 radius circle, enabled with status 1, with alarm type 1, rate 5, limit 1
	 * and an SMS recipient; creation must succeed.
	 */
	private static void make(String name) {
		FenceBean f = new FenceBean();
		f.setName(name);
		f.setFenceType(1);
		f.setStatus(1);
		AlarmBean a = new AlarmBean();
		a.setAlarmType(1);
		a.setRate(5);
		a.setLimit(1);
		a.setBySms("13900000000");
		f.setAlarm(a);
		CircleBean c = new CircleBean();
		c.setLat(30.5);
		c.setLon(104.0);
		c.setRadius(500d);
		f.setCircle(c);
		assertTrue(RequestFactory.fenceMake(ToroApplication.userContext.getSelf(), PHONE, f).isSuccess());
	}

	@Test
	public void listSwitchDeleteAndLimit() {
		member("13900044001");
		make("Home");
		make("School");
		make("Park");
		FenceListActivity list = list();
		ListView rows = list.findViewById(R.id.radius_list);
		// Three stored fences give three rows, and the add button then refuses a fourth with the
		// limit toast.
		assertEquals(3, rows.getChildCount());
		list.findViewById(R.id.addRadius).performClick();
		assertEquals(list.getString(R.string.fence_limit_fence_msg), ShadowToast.getTextOfLatestToast());
		((CheckBox) rows.getChildAt(0).findViewById(R.id.switcher)).performClick();
		AppHost.settle(500);
		assertEquals("Fence switched: Phone", ShadowToast.getTextOfLatestToast());
		// Switching row 0 stores status 0 for that fence.
		assertEquals(0, (int) fences().get(0).getStatus());
		// A long click on row 1 asks to delete it; the negative button confirms, leaving two
		// fences on the server and in the adapter.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle(500);
		assertEquals(2, fences().size());
		assertEquals(2, rows.getAdapter().getCount());
	}

	/** Job 45 (AMap) with #46: name, recipient by e-mail, interval and count; the list gets the new fence. */
	@Test
	public void addFenceOnAmap() throws Exception {
		member("13900045001");
		make("Home");
		FenceListActivity list = list();
		list.findViewById(R.id.addView).performClick();
		Activity add = open(list);
		AppHost.settle(300);
		// Saving with no name gives the name-required toast.
		add.findViewById(R.id.tv_save).performClick();
		assertEquals(add.getString(R.string.fence_name_unnull_msg), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.view1).performClick();
		Activity label = open(add);
		((EditText) label.findViewById(R.id.label)).setText("Home");
		label.findViewById(R.id.ll_back).performClick();
		back(add, label);
		// The name Home repeats the existing fence and is refused.
		add.findViewById(R.id.tv_save).performClick();
		assertEquals(add.getString(R.string.fence_name_disrepeat_msg), ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.fence_name)).setText("Work");
		add.findViewById(R.id.view3).performClick();
		Activity tip = open(add);
		// The e-mail row asks in a dialog whose view is the EditText; no-address is refused with
		// the e-mail error toast.
		tip.findViewById(R.id.rec_type_view2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		EditText email = (EditText) shadowOf(ask).getView();
		email.setText("no-address");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		assertEquals(tip.getString(R.string.edit_email_error), ShadowToast.getTextOfLatestToast());
		email.setText("kid@example.com");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		// These two rows are expected to give the saved alarm a rate of 30 and a limit of 2.
		tip.findViewById(R.id.rec_space_view3).performClick();
		tip.findViewById(R.id.rec_max_view2).performClick();
		tip.findViewById(R.id.ll_back).performClick();
		back(add, tip);
		add.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		assertEquals("Fence saved: Phone", ShadowToast.getTextOfLatestToast());
		// Handing the result back refreshes the list to two rows, and the new fence is second on
		// the server.
		back(list, add);
		assertEquals(2, ((ListView) list.findViewById(R.id.radius_list)).getAdapter().getCount());
		FenceBean saved = fences().get(1);
		assertEquals("Work", saved.getName());
		assertEquals("kid@example.com", saved.getAlarm().getByEmail());
		assertEquals(30, (int) saved.getAlarm().getRate());
		assertEquals(2, (int) saved.getAlarm().getLimit());
		assertEquals(1, (int) saved.getAlarm().getAlarmType()); // entering, as shown
	}

	/** Job 45 on the Google screen (map setting) editing a fence, with #46: alert by call, phone checked. */
	@Test
	public void editFenceOnGoogle() throws Exception {
		member("13900045002");
		make("Home");
		// With this map preference set, tapping a row opens GoogleFenceAddActivity.
		new AppPreferences(RuntimeEnvironment.getApplication()).setInternational("map", true);
		FenceListActivity list = list();
		ListView rows = list.findViewById(R.id.radius_list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity edit = open(list);
		assertTrue(edit instanceof GoogleFenceAddActivity);
		AppHost.settle(300);
		edit.findViewById(R.id.view3).performClick();
		Activity tip = open(edit);
		// A long click on the call row opens its number dialog; 12 is refused with the phone
		// length toast.
		tip.findViewById(R.id.rec_type_view3).performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		EditText phone = (EditText) shadowOf(ask).getView();
		phone.setText("12");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		assertEquals(tip.getString(R.string.reg_phone_len_tip), ShadowToast.getTextOfLatestToast());
		phone.setText("13911112222");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		tip.findViewById(R.id.ll_back).performClick();
		back(edit, tip);
		edit.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		assertEquals("Fence saved: Phone", ShadowToast.getTextOfLatestToast());
		back(list, edit);
		// Editing keeps the count at one and stores the call number on the fence.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("13911112222", fences().get(0).getAlarm().getByCall());
	}

	/** Job 45 (AMap) editing a fence that alerts by e-mail and also holds an SMS number: the e-mail stays. */
	@Test
	public void editFenceKeepsEmailContact() throws Exception {
		member("13900045003");
		make("Home");
		// The stored fence gets an e-mail beside its SMS number and is saved again before the list
		// opens.
		FenceBean stored = fences().get(0);
		stored.getAlarm().setByEmail("kid@example.com");
		assertTrue(RequestFactory.fenceMake(ToroApplication.userContext.getSelf(), PHONE, stored).isSuccess());
		FenceListActivity list = list();
		ListView rows = list.findViewById(R.id.radius_list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity edit = open(list);
		AppHost.settle(300);
		// Saving without touching anything must keep the e-mail on the server.
		edit.findViewById(R.id.tv_save).performClick();
		AppHost.settle(500);
		assertEquals("Fence saved: Phone", ShadowToast.getTextOfLatestToast());
		assertEquals("kid@example.com", fences().get(0).getAlarm().getByEmail());
	}

	/** Job 47: the strange-area switch sends its control and turns once the server agrees. */
	@Test
	public void strangeAreaSwitch() {
		Device phone = member("13900047001");
		FenceListActivity list = list();
		SlideButton sw = list.findViewById(R.id.strange_area_switch);
		sw.performClick();
		// Right after the tap the switch is still off; it turns on only once the server reply has
		// been processed.
		assertFalse(sw.isChecked());
		AppHost.settle(500);
		assertTrue(sw.isChecked());
		assertEquals("Locator control set: Phone", ShadowToast.getTextOfLatestToast());
		// The Device returned by member is the one in the user context, and it is updated in
		// place.
		assertEquals(1, phone.getIsStrangeAreaOn());
		assertEquals(1, RequestFactory.friends(ToroApplication.userContext.getSelf(), "" + PHONE, 0L).getDevices().get(0).getIsStrangeAreaOn()); // kept for the next start
	}
}
