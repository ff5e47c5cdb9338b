/*
 * Drives the app's sharing, traffic, top-up, region, country-code and demo screens under
 * Robolectric, with each test first signing in a new account through AppHost. Screens are built
 * and resumed with open and driven by clicks on their views. Results are read from the WeChat
 * SDK's lastShare, the latest toast or dialog, the screen's result intent, or from the server
 * through RequestFactory. A screen that a click starts is reached through AppHost.next. Text
 * checks go through shows, which waits for the texts and, if they never all appear, fails with the
 * full list the screen does show. Read the latest toast, dialog or share right after the click
 * that makes it, since each holds only the most recent one.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pridanor.together.activity.CountriesActivity;
import com.pridanor.together.activity.CountryCodeSelect;
import com.pridanor.together.activity.MarkPhotoActivity;
import com.pridanor.together.activity.PersonalSettingActivity;
import com.pridanor.together.activity.ProvinceActivity;
import com.pridanor.together.activity.QuerytrafficActivity;
import com.pridanor.together.activity.RawMapViewDemoActivity;
import com.pridanor.together.activity.RegionSelect;
import com.pridanor.together.activity.ShareActivity;
import com.pridanor.together.activity.ShareAppAty;
import com.pridanor.together.activity.TopUpActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.baidu.PanoDemoMain;
import com.pridanor.together.test.TestAmapActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** Jobs 100-101 and 108-112: sharing, traffic, top-up, pickers and the demo screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareMiscJobsTest {

	@Test
	public void appIsSharedToTheWeChatTimeline() {
		AppHost.signIn("13910000001", "123456");
		ShareAppAty share = open(ShareAppAty.class, new Intent());
		share.findViewById(R.id.share).performClick();
		// Item 1 of the share dialog is the choice the asserts below expect to send to the
		// Timeline scene.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// lastShare holds the request the app last handed to the SDK; it is cast to
		// SendMessageToWX.Req to read its scene and message.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.lastShare;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertEquals(text(R.string.share_app_title), sent.message.title);
		assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.startsWith("http"));
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void familyMomentsArePostedAndCommented() {
		AppHost.signIn("13910100001", "123456");
		PersonalSettingActivity personal = open(PersonalSettingActivity.class, new Intent());
		personal.findViewById(R.id.activeView).performClick();
		// A click only records the intent it starts, so the feed is built from that intent; the
		// controller is kept so the feed can be paused and resumed later.
		ActivityController<ShareActivity> feed = Robolectric.buildActivity(ShareActivity.class, shadowOf(personal).getNextStartedActivity()).setup();
		ShareActivity share = feed.get();
		share.findViewById(R.id.markIcon).performClick();
		MarkPhotoActivity mark = (MarkPhotoActivity) AppHost.next();
		mark.findViewById(R.id.mark_send).performClick();
		// Sending with no text is refused with the mark_empty toast before any request.
		assertEquals(text(R.string.mark_empty), ShadowToast.getTextOfLatestToast());
		((EditText) mark.findViewById(R.id.mark_text)).setText("Picnic in the park");
		mark.findViewById(R.id.mark_send).performClick();
		assertTrue(AppHost.until(3000, mark::isFinishing));
		// Pausing and resuming runs the feed's resume steps again, which is how it comes to show
		// the post just sent.
		feed.pause().resume();
		shows(3000, share, "Picnic in the park");
		// a long press on the post offers a chat, then the Timeline, which gets the post's text
		int[] at = new int[2];
		share.findViewById(R.id.msg).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no UP, so the press is still held when the looper runs
		// on.
		share.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
		// Idling the main looper for a second takes the held press past the long-press timeout,
		// which opens the share dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.lastShare;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		// A post is shared as a WXTextObject carrying the post's text, while the app itself was
		// shared as a web page.
		assertEquals("Picnic in the park", ((WXTextObject) sent.message.mediaObject).text);
		share.findViewById(R.id.comment_send).performClick();
		// An empty comment is refused with the setting_msg_null toast.
		assertEquals(text(R.string.setting_msg_null), ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.comment_view).performClick();
		((EditText) share.findViewById(R.id.comment_input)).setText("Lovely");
		share.findViewById(R.id.comment_send).performClick();
		shows(3000, share, "Lovely");
		// on opening, with a comment from a non-member, which stays hidden
		String post = RequestFactory.share(ToroApplication.userContext.getSelf(), 0, 0, 0).getActiveResults().get(0).getId();
		AppHost.signIn("13910100002", "123456");
		RequestFactory.commentAdd(ToroApplication.userContext.getSelf(), 0, post, "Hidden");
		// Signs the first account back in, so the new feed loads as the post's author.
		MemberJobsTest.login("13910100001");
		ShareActivity again = Robolectric.buildActivity(ShareActivity.class).setup().get();
		shows(3000, again, "Picnic in the park", "Lovely");
		assertFalse(AppHost.texts(again).contains("Hidden"));
		share.findViewById(R.id.container2).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.until(3000, () -> !AppHost.texts(share).contains("Lovely")));
		// A wait of 0 checks the screen right away: the post must survive the comment's removal.
		shows(0, share, "Picnic in the park");
	}

	@Test
	public void trafficAndTopUpPagesOpenForTheDevice() throws Exception {
		AppHost.signIn("13910800001", "123456");
		assertTrue(page(open(QuerytrafficActivity.class, new Intent().putExtra("fid", 710001))).contains("Balance"));
		// TopUpActivity is passed where a QuerytrafficActivity is declared, so it extends that
		// class and shares its web view.
		assertTrue(page(open(TopUpActivity.class, new Intent().putExtra("fid", 710001))).contains("Not paid"));
	}

	@Test
	public void regionIsPickedCountryProvinceThenCity() {
		AppHost.signIn("13911000001", "123456");
		new File(ToroApplication.baseDir).mkdirs(); // as the launch screen does
		int self = ToroApplication.userContext.getSelfId();
		// Both ids are the account's own, so the region picked is saved to the account itself,
		// which the friends request below reads back.
		Intent intent = new Intent().putExtra("deviceid", self).putExtra("userId", self).putExtra("district", new District());
		RegionSelect other = open(RegionSelect.class, intent);
		country(other, "Germany"); // no provinces: saved alone, with the same request
		assertTrue(AppHost.until(3000, other::isFinishing));
		// The picked District returns in the result intent under intentDistrict.
		assertEquals("Germany", ((District) shadowOf(other).getResultIntent().getSerializableExtra("intentDistrict")).getCountry());
		assertEquals("Germany", RequestFactory.friends(ToroApplication.userContext.getSelf(), null, 0).getSelf().getDistrict().getCountry());
		RegionSelect region = open(RegionSelect.class, intent);
		country(region, "China");
		ProvinceActivity provinces = (ProvinceActivity) AppHost.next();
		shows(3000, provinces, "Guangdong");
		// Row 1 must be Guangdong's for the assert below, and row 1 of the cities list Shenzhen's.
		clickRow(provinces.findViewById(R.id.lv_Provices_city), 1);
		ProvinceActivity cities = (ProvinceActivity) AppHost.next();
		shows(3000, cities, "Shenzhen");
		clickRow(cities.findViewById(R.id.lv_Provices_city), 1);
		assertTrue(AppHost.until(3000, region::isFinishing));
		District picked = (District) shadowOf(region).getResultIntent().getSerializableExtra("intentDistrict");
		assertEquals("Guangdong Shenzhen", picked.getProvince() + " " + picked.getCity());
		// Finishing the region pick also finishes both province and city screens.
		assertTrue(provinces.isFinishing() && cities.isFinishing());
	}

	@Test
	public void countryCodeAndTimeZoneArePickedFromTheCountryList() {
		AppHost.signIn("13911100001", "123456");
		CountryCodeSelect codes = open(CountryCodeSelect.class, new Intent());
		shows(0, codes, "China");
		ListView list = codes.findViewById(R.id.lv_countrycode);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row item is a String[] whose first entry is the country name; the loop does not
			// stop, so every matching row is clicked.
			if ("China".equals(((String[]) list.getItemAtPosition(i))[0])) {
				clickRow(list, i);
			}
		}
		// The result carries the name and the dialling code separately; they are joined here as
		// the row shows them.
		assertEquals("China +86", shadowOf(codes).getResultIntent().getStringExtra("name") + " +" + shadowOf(codes).getResultIntent().getStringExtra("code"));
		// crOrTimeZone 1 makes the countries screen list time zones, titled with the timezone
		// string.
		CountriesActivity zones = open(CountriesActivity.class, new Intent().putExtra("crOrTimeZone", 1));
		shows(0, zones, text(R.string.timezone));
		clickRow(zones.findViewById(R.id.countriesListView), 0);
		Intent zone = shadowOf(zones).getResultIntent();
		assertNotNull(zone.getStringExtra("name"));
		// parseInt throws if mcc is missing or not a number, which fails the test; that is the
		// whole check.
		Integer.parseInt(zone.getStringExtra("mcc"));
	}

	@Test
	public void demoScreensOpen() {
		AppHost.signIn("13911200001", "123456");
		Device phone = new Device();
		phone.setDeviceId(710006);
		// A device with id 710006 is added on the server and to the local context before the demo
		// screens open, so they have a member to work with.
		ToroApplication.userContext.addDevice(RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), phone).getDevice());
		TestAmapActivity test = open(TestAmapActivity.class, new Intent());
		test.findViewById(R.id.rl_getlocmsg).performClick();
		// The location click fills cloudItems asynchronously, so the test waits for it.
		assertTrue(AppHost.until(3000, () -> !test.cloudItems.isEmpty()));
		PanoDemoMain pano = open(PanoDemoMain.class, new Intent().putExtra("did", ToroApplication.userContext.getSelfId()));
		assertFalse(pano.isFinishing());
		RawMapViewDemoActivity raw = open(RawMapViewDemoActivity.class, new Intent());
		assertFalse(raw.isFinishing());
	}

	// --- helpers

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the screen through create, start and resume, so its views are in place on
		// return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void shows(long millis, Activity activity, String... texts) {
		// The AppHost.until result tells whether every text appeared within the time; if not,
		// assertEquals against the whole on-screen list fails with a readable diff.
		if (!AppHost.until(millis, () -> AppHost.texts(activity).containsAll(Arrays.asList(texts)))) {
			assertEquals(Arrays.asList(texts), AppHost.texts(activity));
		}
	}

	static void country(Activity region, String name) {
		ListView list = region.findViewById(R.id.lv_region);
		// getPosition gives the name's index in the adapter, or -1 when it is absent; the click
		// passes no view and id 0.
		list.performItemClick(null, ((ArrayAdapter<String>) list.getAdapter()).getPosition(name), 0);
	}

	private static void clickRow(ListView list, int position) {
		// getChildAt counts only visible rows, so the position is shifted by the first visible
		// one: with row 3 at the top, position 5 is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/** The page the screen's web view loads, as the server answers it. */
	private static String page(QuerytrafficActivity screen) throws Exception {
		// The address the screen's web view loaded last, taken from the shadow.
		String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The address is fetched again over a real connection, and the body is read whole as UTF-8
		// text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
