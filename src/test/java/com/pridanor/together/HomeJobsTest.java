/*
 * Robolectric tests drive the signed-in home screen through AppHost. Each test signs in, switches
 * tabs, clicks views, and then checks the resulting toasts, dialogs, started intents, preferences
 * and statics. addDevice registers a device through RequestFactory and stores the server's answer
 * in the shared ToroApplication.userContext. It then broadcasts the member-list refresh so the
 * home screen rebuilds its member row and map markers before the test reads them.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.pridanor.together.activity.AddMemberActivity;
import com.pridanor.together.activity.LoginActivity;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.activity.MsgActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.test.TestAmapActivity;
import com.pridanor.together.utils.DeviceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/** Adds a stand-in device as a member the way AddToroAty does after its password is sent. */
	static Device addDevice(MainMenusActivity home, int did, String pwd) {
		// The device sent carries the given id and password with an empty serial. The method
		// returns the device that friendsAdd answers with, not this locally built one, so callers
		// see the server's data.
		Device sent = DeviceHelper.newDeviceWithSn(home, did, "", pwd);
		Device device = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), sent).getDevice();
		ToroApplication.userContext.addDevice(device);
		// Type 1 with the id under "did" is the extra pair for an added member; MapJobsTest sends
		// type 2 for a removed one.
		home.sendBroadcast(new Intent("action_refresh_memberlist").putExtra("type", 1).putExtra("did", did));
		// Lets the main looper deliver the broadcast and redraw before the caller asserts on the
		// screen.
		AppHost.settle(1500);
		return device;
	}

	/** The app keeps its database open in a static; the next test's Application opens its own. */
	@After
	public void closeDatabase() {
		DBHelper.clearfix();
	}

	/**
	 * Checking the radio id fires the group's change listener, which swaps the visible page;
	 * settling lets that switch finish.
	 */
	private static void tab(MainMenusActivity home, int id) {
		((RadioGroup) home.findViewById(R.id.rg_tabs)).check(id);
		AppHost.settle(1500);
	}

	@Test
	public void homeShowsMembersAndTheirMarkers() {
		MainMenusActivity home = AppHost.signIn("13900001101", "123456");
		addDevice(home, 710005, "567890");
		// The list of all on-screen texts is the failure message, so a miss shows what the screen
		// held instead.
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("Kid watch"));
		Marker watch = null;
		// Keeps the marker whose attached object is the Device with id 710005. If none matches,
		// watch stays null and the latitude check throws NullPointerException instead of failing
		// an assertion.
		for (Object o : ((MapView) home.findViewById(R.id.map_gaode)).getMap().overlays)
			if (o instanceof Marker && ((Device) ((Marker) o).getObject()).getDeviceId() == 710005) watch = (Marker) o;
		// The device is expected near latitude 30.2741; the third argument allows 0.001 of
		// difference.
		assertEquals(30.2741, watch.getPosition().latitude, 0.001);
		// Member rows are found by tag; clicking the row tagged 1 must leave the static
		// selectedIndex at 1.
		home.findViewById(R.id.ll_members).findViewWithTag(1).performClick();
		assertEquals(1, MainMenusActivity.selectedIndex);
	}

	@Test
	public void functionGridOpensTheMembersScreens() {
		MainMenusActivity home = AppHost.signIn("13900001102", "123456");
		addDevice(home, 710005, "567890");
		// The member is selected first so the function grid acts on it when the chat cell is
		// tapped.
		home.findViewById(R.id.ll_members).findViewWithTag(1).performClick();
		tab(home, R.id.rb_msg);
		GridView grid = (GridView) home.findViewById(R.id.gv_function);
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).containsAll(Arrays.asList("Cloud data", "Chat", "Call")));
		int chat = 0;
		while ((Integer) grid.getChildAt(chat).getTag(R.id.sysmsg_tag2) != 7) chat++;
		grid.performItemClick(grid.getChildAt(chat), chat, 0);
		// getNextStartedActivity consumes the intent. The second call at the end therefore returns
		// null only if the later tap started nothing.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(710005, ((Device) opened.getSerializableExtra("device")).getDeviceId());
		((Locator) ToroApplication.userContext.findDevice(710005)).setActivate(-1);
		grid.performItemClick(grid.getChildAt(chat), chat, 0);
		assertEquals(home.getString(R.string.no_pro), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void tipBannerLeadsToAddingAMember() {
		MainMenusActivity home = AppHost.signIn("13900001103", "123456");
		// A fresh account has no members, so the tip_no_member banner is shown on this tab.
		tab(home, R.id.rb_msg);
		assertTrue(AppHost.texts(home).contains(home.getString(R.string.tip_no_member)));
		home.findViewById(R.id.ll_usptip).performClick();
		assertEquals(AddMemberActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE")); // back online: the banner hides with its text
		AppHost.settle(100);
		assertFalse(AppHost.texts(home).contains(home.getString(R.string.tip_no_member)));
	}

	@Test
	@Config(qualifiers = "zh")
	public void optimizationCustomerServiceVersionAndFaqInChina() {
		MainMenusActivity home = AppHost.signIn("13900001104", "123456");
		tab(home, R.id.rb_msg);
		home.findViewById(R.id.ll_optimization).performClick();
		Activity optimization = AppHost.next();
		optimization.findViewById(R.id.bt_optimize).performClick();
		assertEquals(optimization.getString(R.string.optimization_done), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.ll_cs).performClick();
		assertTrue("no QQ installed: the install dialog", ShadowDialog.getLatestDialog().isShowing());
		tab(home, R.id.rb_settings);
		home.findViewById(R.id.ll_clicked).performClick();
		// The version check answers asynchronously, so until polls for up to 3000 ms for its
		// toast.
		assertTrue(AppHost.until(3000, () -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast())));
		home.findViewById(R.id.ll_faq).performClick();
		WebView faq = (WebView) AppHost.next().findViewById(R.id.webkitWebView1);
		// Under the zh qualifier the FAQ URL carries lang=zh; the about test without a qualifier
		// expects lang=en.
		assertTrue(shadowOf(faq).getLastLoadedUrl().contains("/wap/faq?lang=zh"));
	}

	@Test
	public void optimizationAndCustomerServiceOnlyInChina() {
		MainMenusActivity home = AppHost.signIn("13900001105", "123456");
		tab(home, R.id.rb_msg);
		home.findViewById(R.id.ll_optimization).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not available in your area"));
		// Clears the first toast so the second assertion cannot pass on a leftover message.
		ShadowToast.reset();
		home.findViewById(R.id.ll_cs).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not available in your area"));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void settingsSwitchesStoreTheirPrefs() {
		MainMenusActivity home = AppHost.signIn("13900001106", "123456");
		tab(home, R.id.rb_settings);
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("Run in background", "Footprints", "International map (Google Maps)")));
		AppPreferences prefs = new AppPreferences(home);
		// The value is read before the toggle, so the check works whatever the store held at the
		// start.
		boolean foot = prefs.isFoot("foot");
		home.findViewById(R.id.sb_loc).performClick();
		home.findViewById(R.id.sb_bg).performClick();
		assertEquals(!foot, new AppPreferences(home).isFoot("foot"));
		// The background switch leaves the static bgState at 1.
		assertEquals(1, ToroApplication.bgState);
		home.findViewById(R.id.sb_map).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle(200);
		AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.revisemaplogagain), shadowOf(relogin).getMessage());
		relogin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle(200);
		// Confirming the prompt stores the international map choice, starts LoginActivity and
		// finishes the home screen.
		assertTrue(new AppPreferences(home).isInternational("map"));
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void feedbackReachesTheServer() {
		MainMenusActivity home = AppHost.signIn("13900001107", "123456");
		tab(home, R.id.rb_settings);
		home.findViewById(R.id.ll_problems).performClick();
		Activity feedback = AppHost.next();
		EditText text = (EditText) feedback.findViewById(R.id.problemsEdit);
		text.setText("The map is slow when I open it in the morning.");
		feedback.findViewById(R.id.sendProblems).performClick();
		// Sending shows a ProgressDialog; waiting until it is no longer the latest dialog means
		// the answer has arrived.
		assertTrue(AppHost.until(3000, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		assertEquals(feedback.getString(R.string.send_problem_tip), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The server address is saved so the finally block can restore it, keeping later tests on
		// a reachable server.
		String server = System.getProperty("together.server");
		System.setProperty("together.server", "http://127.0.0.1:1"); // no server answers: the send fails and says so
		try {
			text.setText("Again.");
			feedback.findViewById(R.id.sendProblems).performClick();
			// With nothing listening on port 1, the send must fail with the text that
			// formatErrorCode gives for 1002.
			assertTrue(AppHost.until(3000, () -> CommonUtils.formatErrorCode(1002, feedback).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			System.setProperty("together.server", server);
		}
	}

	@Test
	public void feedbackRefusesEmptyLongOrOddText() {
		MainMenusActivity home = AppHost.signIn("13900001108", "123456");
		tab(home, R.id.rb_settings);
		home.findViewById(R.id.ll_problems).performClick();
		Activity feedback = AppHost.next();
		EditText text = (EditText) feedback.findViewById(R.id.problemsEdit);
		Dialog before = ShadowDialog.getLatestDialog();
		// Each bad input pairs with the toast at the same index: empty text, 141 characters, and
		// text with + and =.
		String[] bad = {"", "x".repeat(141), "a+b=c"};
		int[] toast = {R.string.setting_msg_null, R.string.text_count_limit, R.string.text_characters};
		for (int i = 0; i < bad.length; i++) {
			text.setText(bad[i]);
			feedback.findViewById(R.id.sendProblems).performClick();
			assertEquals(feedback.getString(toast[i]), ShadowToast.getTextOfLatestToast());
		}
		AppHost.settle(500);
		// The latest dialog is still the object seen before the loop, so no progress dialog opened
		// and no send began.
		assertTrue("nothing sent", ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void aboutShowsTheVersionAndTheUpdateLog() {
		MainMenusActivity home = AppHost.signIn("13900001109", "123456");
		tab(home, R.id.rb_settings);
		home.findViewById(R.id.ll_aboutUs).performClick();
		Activity about = AppHost.next();
		// The about screen must show about_version formatted with "1.0".
		assertTrue(AppHost.texts(about).contains(about.getString(R.string.about_version, "1.0")));
		about.findViewById(R.id.logs).performClick();
		WebView log = (WebView) AppHost.next().findViewById(R.id.webkitWebView1);
		assertTrue(shadowOf(log).getLastLoadedUrl().endsWith("updateLog.html?lang=en"));
	}

	@Test
	public void sixTapsOpenTheHiddenTestDoor() {
		MainMenusActivity home = AppHost.signIn("13900001110", "123456");
		tab(home, R.id.rb_settings);
		View test = home.findViewById(R.id.ll_test);
		// Five taps leave the test row hidden with a toast containing "1"; the sixth makes it
		// visible.
		for (int i = 1; i <= 5; i++) home.findViewById(R.id.rl_hiddendoor).performClick();
		assertEquals(View.GONE, test.getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));
		home.findViewById(R.id.rl_hiddendoor).performClick();
		assertEquals(View.VISIBLE, test.getVisibility());
		test.performClick();
		assertEquals(TestAmapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
