/*
 * Robolectric tests that drive the account screens end to end. Each test builds an activity, types
 * into fields, clicks, and follows or launches the screens it starts, then checks toasts, dialogs,
 * saved preferences and the server's records fetched through RequestFactory. The server comes from
 * AppHost, which also provides settle, until, follow and next, called between steps. Much state is
 * static and outlives a test, so reset restores the locale and clears the WeChat and QQ replies,
 * and tests that need a fresh start replace ToroApplication's configure and userContext
 * themselves. launch and back share the request field and must be used as a pair.
 */
package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pridanor.together.activity.LoadingActivity;
import com.pridanor.together.activity.LoginActivity;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.activity.PersonalSettingActivity;
import com.pridanor.together.api.model.Configure;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.UserContext;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/** Account jobs 1-20 (issue 10): start, sign in, register, recover, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Each test touches AppHost.server() first; the helpers below read codes, tokens and the URL
	 * through AppHost.server().
	 */
	@Before
	public void start() {
		AppHost.server();
	}

	/**
	 * job08 switches the default locale to CHINA, and several tests set WeChat or QQ replies;
	 * these are static, so they are undone here to keep later tests from inheriting them.
	 */
	@After
	public void reset() {
		WXAPIFactory.setAuthResp(null);
		Tencent.setLoginResult(null);
		Locale.setDefault(Locale.US);
	}

	/**
	 * With nothing remembered, the first start stops at LoginActivity; once rl_account is clicked
	 * and the sign-in succeeds, a start with new configure and userContext objects should reach
	 * MainMenusActivity as that account.
	 */
	@Test
	public void job01_startSignsInWithTheRememberedAccount() {
		grant();
		Activity login = AppHost.follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 1500);
		assertTrue(login instanceof LoginActivity); // nothing remembered yet
		AppHost.register("13900000101", "123456");
		click(login, R.id.rl_account); // remember account and password
		signInOn(login, "13900000101", "123456");
		ToroApplication.configure = new Configure(); // a new start of the app
		ToroApplication.userContext = new UserContext();
		assertTrue(AppHost.follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 3000) instanceof MainMenusActivity);
		assertEquals("13900000101", ToroApplication.userContext.getSelf().getAccount());
	}

	/**
	 * together.token points at the server's token path; partner-102 is tied to the registered
	 * account, so it should sign in and save that account, while an unknown token should finish
	 * the loading screen with the not_gaotai_user toast.
	 */
	@Test
	public void job02_partnerSignOnByAccessToken() {
		grant();
		System.setProperty("together.token", AppHost.server().url() + "/zhxy/valid_token");
		AppHost.register("13900000102", "123456");
		AppHost.server().token("partner-102", "13900000102");
		Intent intent = new Intent().putExtra("access_token", "partner-102");
		assertTrue(AppHost.follow(Robolectric.buildActivity(LoadingActivity.class, intent).setup().get(), 3000) instanceof MainMenusActivity);
		assertEquals("13900000102", new AppPreferences(app()).getAccount("account"));
		LoadingActivity unknown = Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("access_token", "nobody")).setup().get();
		assertTrue(AppHost.until(3000, unknown::isFinishing));
		assertEquals(str(R.string.not_gaotai_user), toast());
	}

	/**
	 * Each mistakes row is account, password and expected toast: an empty account, plain letters,
	 * an address with no dot after @, and a five-character password. The toast after each click
	 * must match before the valid pair signs in.
	 */
	@Test
	public void job03_signInWithAccountAndPassword() {
		AppHost.register("13900000103", "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] mistakes = {{"", "123456", str(R.string.account_not_null)}, {"abc", "123456", str(R.string.account_format_error)},
				{"a@b", "123456", str(R.string.edit_email_error)}, {"13900000103", "12345", str(R.string.edit_pwd_error_len)}};
		for (String[] m : mistakes) {
			type(login, R.id.et_username, m[0]);
			type(login, R.id.et_pwd, m[1]);
			click(login, R.id.bt_login);
			assertEquals(m[2], toast());
		}
		signInOn(login, "13900000103", "123456");
		assertEquals("13900000103", new AppPreferences(app()).getAccount("account"));
	}

	/**
	 * No reply is set for the first attempt, which must end with the wechatloginfailed toast plus
	 * -2; a reply with errCode 0 then reaches MainMenusActivity with configure type 1. launch and
	 * back run the screen the click started and return its result.
	 */
	@Test
	public void job04_signInWithWeChat() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.iv_wechat); // the WeChat stand-in answers "cancelled"
		back(login, launch(login));
		assertEquals(str(R.string.wechatloginfailed) + "-2", toast());
		WXAPIFactory.setAuthResp(wx("wx-openid-104"));
		click(login, R.id.iv_wechat);
		back(login, launch(login));
		assertTrue(AppHost.follow(login, 3000) instanceof MainMenusActivity);
		assertEquals(1, ToroApplication.configure.getType());
	}

	/**
	 * An empty QQ JSON reply gives login_failed; one with openid and access_token reaches home
	 * with configure type 2.
	 */
	@Test
	public void job05_signInWithQQ() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Tencent.setLoginResult(new JSONObject()); // an empty QQ reply
		click(login, R.id.iv_qq);
		AppHost.settle(300);
		assertEquals(str(R.string.login_failed), toast());
		Tencent.setLoginResult(new JSONObject().put("openid", "qq-openid-105").put("access_token", "qq-token"));
		click(login, R.id.iv_qq);
		assertTrue(AppHost.follow(login, 3000) instanceof MainMenusActivity);
		assertEquals(2, ToroApplication.configure.getType());
	}

	/**
	 * A wrong password gives login_failed, and AppHost.next() must give null. An update offered
	 * with false as the last argument shows a dialog whose text splits the notes on |, so
	 * Faster|Smaller reads Faster and Smaller on two lines. One offered with true instead finishes
	 * login, saves the 20000 bytes to apkPath and starts the installer.
	 */
	@Test
	public void job06_loginReplyRejectionAndUpdates() throws Exception {
		AppHost.register("13900000106", "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "13900000106");
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.bt_login);
		assertTrue(AppHost.until(3000, () -> str(R.string.login_failed).equals(toast()))); // code 106
		assertEquals(null, AppHost.next());
		AppHost.server().offerUpdate("13900000106", new byte[20000], "Faster|Smaller", false);
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.bt_login);
		assertTrue(AppHost.until(3000, () -> dialog() != null));
		assertEquals("Faster\nSmaller", ((TextView) dialog().findViewById(R.id.msg)).getText().toString());
		answer(AlertDialog.BUTTON_POSITIVE); // later
		assertTrue(AppHost.follow(login, 3000) instanceof MainMenusActivity);
		AppHost.server().offerUpdate("13900000106", new byte[20000], "Fixes", true);
		// The app's storage paths are fixed at the JVM's first app start; FileProvider caches its roots once per JVM.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(ToroApplication.externalStorageDir));
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.et_username, "13900000106");
		type(again, R.id.et_pwd, "123456");
		click(again, R.id.bt_login);
		assertTrue(AppHost.until(5000, again::isFinishing)); // downloaded, then handed to the installer
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(20000, new File(ToroApplication.apkPath).length());
	}

	/**
	 * A member added through RequestFactory must come back with its position after the local
	 * account file is deleted and userContext is replaced; 30.57 and 104.07 are checked to within
	 * 0.01.
	 */
	@Test
	public void job07_membersAndPositionsSyncedAfterLogin() {
		AppHost.signIn("13900000107", "123456");
		Device phone = new Device();
		phone.setDeviceId(710006);
		phone.setSn("TP1100F006");
		phone.setPassword("");
		assertTrue(RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), phone).isSuccess());
		app().getFileStreamPath("13900000107").delete();
		ToroApplication.userContext = new UserContext(); // nothing known on this phone
		signInOn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000107", "123456");
		Device member = ToroApplication.userContext.getDeviceOrSelf(710006);
		assertEquals(30.57, member.getLat(), 0.01);
		assertEquals(104.07, member.getLon(), 0.01);
	}

	/**
	 * Registration by phone under the CHINA locale: the country list's items are String arrays
	 * with the calling code at index 1, and picking 86 must show (+86). Mismatched passwords give
	 * reg_re_pwd_not_same; matching ones lead to a screen where the new account signs in.
	 */
	@Test
	public void job08_registerByPhoneCode() {
		Locale.setDefault(Locale.CHINA);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_reg);
		Activity reg = AppHost.next();
		click(reg, R.id.tv_country);
		Activity countries = launch(reg);
		ListView list = countries.findViewById(R.id.lv_countrycode);
		for (int i = 0; i < list.getCount(); i++) {
			if ("86".equals(((String[]) list.getItemAtPosition(i))[1])) list.performItemClick(null, i, i);
		}
		back(reg, countries);
		assertTrue(((TextView) reg.findViewById(R.id.tv_country)).getText().toString().contains("(+86)"));
		String code = requestCode(reg, "13900000108");
		Activity pwd = submitCode(reg, code);
		type(pwd, R.id.pwd1, "123456");
		type(pwd, R.id.pwd2, "123465");
		click(pwd, R.id.next_step);
		assertEquals(str(R.string.reg_re_pwd_not_same), toast());
		type(pwd, R.id.pwd2, "123456");
		click(pwd, R.id.next_step);
		Activity again = AppHost.follow(pwd, 2000);
		assertEquals("13900000108", new AppPreferences(app()).getAccount("account"));
		signInOn(again, "13900000108", "123456");
	}

	/**
	 * Registration by email checks three rejections in order (bad address, short phone, mismatched
	 * passwords), then expects the address saved as the account and a working sign-in.
	 */
	@Test
	public void job09_registerByEmail() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_reg);
		Activity mail = AppHost.next();
		type(mail, R.id.et_email, "ann@example");
		click(mail, R.id.next_step);
		assertEquals(str(R.string.edit_email_error), toast());
		type(mail, R.id.et_email, "ann109@example.com");
		type(mail, R.id.et_phone, "12");
		click(mail, R.id.next_step);
		assertEquals(str(R.string.reg_phone_len_tip), toast());
		type(mail, R.id.et_phone, "13900000109");
		type(mail, R.id.pwd1, "123456");
		type(mail, R.id.pwd2, "123457");
		click(mail, R.id.next_step);
		assertEquals(str(R.string.reg_re_pwd_not_same), toast());
		type(mail, R.id.pwd2, "123456");
		click(mail, R.id.next_step);
		Activity again = AppHost.follow(mail, 2000);
		assertEquals("ann109@example.com", new AppPreferences(app()).getAccount("account"));
		signInOn(again, "ann109@example.com", "123456");
	}

	/**
	 * Reset through the phone-code path: 12345a, which contains a letter, is refused with
	 * edit_pwd_error, and 654321 then signs in.
	 */
	@Test
	public void job10_resetPasswordByPhoneCode() {
		AppHost.register("13900000110", "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_findpassword);
		Activity select = AppHost.next();
		click(select, R.id.from_phone);
		Activity reg = AppHost.next();
		Activity pwd = submitCode(reg, requestCode(reg, "13900000110"));
		type(pwd, R.id.pwd1, "12345a");
		type(pwd, R.id.pwd2, "12345a");
		click(pwd, R.id.next_step);
		assertEquals(str(R.string.edit_pwd_error), toast());
		type(pwd, R.id.pwd1, "654321");
		type(pwd, R.id.pwd2, "654321");
		click(pwd, R.id.next_step);
		signInOn(AppHost.follow(pwd, 2000), "13900000110", "654321");
	}

	/**
	 * Recovery by email: the three invalid inputs give their toasts right after the click, a
	 * registered number yields email_send_ok and a stored code, and the unregistered 13900100111
	 * yields email_send_failed.
	 */
	@Test
	public void job11_recoverPasswordByEmail() {
		AppHost.register("13900000111", "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_findpassword);
		Activity select = AppHost.next();
		click(select, R.id.from_email);
		Activity find = AppHost.next();
		String[][] mistakes = {{"", str(R.string.account_not_null)}, {"abc", str(R.string.account_format_error)},
				{"a@b", str(R.string.edit_email_error)}};
		for (String[] m : mistakes) {
			type(find, R.id.account, m[0]);
			click(find, R.id.sending_btn);
			assertEquals(m[1], toast());
		}
		type(find, R.id.account, "13900000111");
		click(find, R.id.sending_btn);
		assertTrue(AppHost.until(3000, () -> str(R.string.email_send_ok).equals(toast())));
		assertTrue(AppHost.server().lastCode("13900000111") != null);
		type(find, R.id.account, "13900100111");
		click(find, R.id.sending_btn);
		assertTrue(AppHost.until(3000, () -> str(R.string.email_send_failed).equals(toast())));
	}

	/**
	 * A WeChat account signs in by its numeric id and the password wxopen, gets a dialog, and the
	 * dialog's negative answer opens registration. submitCode returns null here because a dialog,
	 * not a new screen, follows the code. The dialog's positive answer saves the new mobile, which
	 * then signs in with the same password.
	 */
	@Test
	public void job12_migrateAnOldAccount() {
		wxSignIn("wxopen112abc"); // an account without a mobile number
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, String.valueOf(ToroApplication.userContext.getSelfId()));
		type(login, R.id.et_pwd, "wxopen");
		click(login, R.id.bt_login);
		assertTrue(AppHost.until(3000, () -> dialog() != null)); // code 107
		answer(AlertDialog.BUTTON_NEGATIVE);
		Activity reg = AppHost.next();
		assertFalse(reg.findViewById(R.id.tv_register_by_web).isShown() || reg.findViewById(R.id.user_tip).isShown()); // only the register flow links the web
		type(reg, R.id.et_phone, "12");
		click(reg, R.id.bt_reget_code);
		assertEquals(str(R.string.reg_phone_len_tip), ((TextView) reg.findViewById(R.id.user_tip)).getText().toString());
		assertEquals(null, submitCode(reg, requestCode(reg, "13900100112")));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("13900100112", new AppPreferences(app()).getAccount("account"));
		signInOn(AppHost.next(), "13900100112", "wxopen");
	}

	/**
	 * The same phone-code path, reached from the profile's rl_phone after a negative dialog
	 * answer; the new number becomes the saved account and signs in with 123456.
	 */
	@Test
	public void job13_changeTheBoundMobile() {
		AppHost.signIn("13900000113", "123456");
		PersonalSettingActivity me = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		click(me, R.id.rl_phone);
		answer(AlertDialog.BUTTON_NEGATIVE);
		Activity reg = AppHost.next();
		type(reg, R.id.et_phone, "12");
		click(reg, R.id.bt_reget_code);
		assertEquals(str(R.string.reg_phone_len_tip), ((TextView) reg.findViewById(R.id.user_tip)).getText().toString());
		assertEquals(null, submitCode(reg, requestCode(reg, "13900100113")));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("13900100113", new AppPreferences(app()).getAccount("account"));
		signInOn(AppHost.next(), "13900100113", "123456");
	}

	/**
	 * A WeChat account starts with has_no_bind. The bind screen's back button returns no change,
	 * and a two-digit number is refused. 13900000114 must then appear both on the profile after
	 * the result and in the server's record.
	 */
	@Test
	public void job14_bindAMobileToAWeChatAccount() {
		wxSignIn("wx-openid-114");
		PersonalSettingActivity me = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		assertEquals(str(R.string.has_no_bind), ((TextView) me.findViewById(R.id.tv_phnoe)).getText().toString());
		click(me, R.id.rl_phone);
		Activity bind = launch(me);
		click(bind, R.id.msg_back);
		back(me, bind); // the back button leaves without a change
		click(me, R.id.rl_phone);
		bind = launch(me);
		type(bind, R.id.et_phnoe, "12");
		click(bind, R.id.bt_ok);
		assertEquals(str(R.string.reg_phone_len_tip), toast());
		type(bind, R.id.et_phnoe, "13900000114");
		click(bind, R.id.bt_ok);
		assertTrue(AppHost.until(3000, bind::isFinishing));
		back(me, bind);
		assertEquals("13900000114", ((TextView) me.findViewById(R.id.tv_phnoe)).getText().toString());
		assertEquals("13900000114", RequestFactory.friends(ToroApplication.userContext.getSelf(), null, 0).getSelf().getMobile());
	}

	/**
	 * Profile edits go through edit(), which returns the toast each value raised: empty and spaced
	 * names are refused, then name, email and short number are saved. The region is set to China,
	 * then the first entry of each of the next two lists.
	 */
	@Test
	public void job15_editMyProfile() {
		AppHost.signIn("13900000115", "123456");
		ActivityController<PersonalSettingActivity> screen = Robolectric.buildActivity(PersonalSettingActivity.class).setup();
		PersonalSettingActivity me = screen.get();
		assertTrue(AppHost.texts(me).contains("Quit"));
		click(me, R.id.setNameView);
		assertEquals(str(R.string.setting_msg_null), edit(me, ""));
		assertEquals(str(R.string.name_invalid), edit(me, "Ann 115"));
		edit(me, "Ann");
		click(me, R.id.setEmailView);
		assertEquals(str(R.string.edit_email_error), edit(me, "ann@"));
		edit(me, "ann115@example.com");
		click(me, R.id.ll_cornet);
		edit(me, "13900100115");
		click(me, R.id.setRegionView);
		Activity countries = launch(me);
		ShareMiscJobsTest.country(countries, "China");
		for (int level = 0; level < 2; level++) {
			ListView list = AppHost.next().findViewById(R.id.lv_Provices_city);
			assertTrue(AppHost.until(3000, () -> list.getAdapter() != null && list.getCount() > 0));
			list.performItemClick(null, 0, 0);
		}
		assertTrue(AppHost.until(3000, countries::isFinishing));
		back(me, countries);
		// The screen is paused and resumed before its text is compared with the server's record.
		screen.pause().resume();
		Device self = RequestFactory.friends(ToroApplication.userContext.getSelf(), null, 0).getSelf();
		assertEquals("Ann", self.getNickName());
		assertEquals("ann115@example.com", self.getEmail());
		assertEquals("13900100115", self.getMobile2());
		District d = self.getDistrict();
		assertEquals(d.getCountry() + " " + d.getProvince() + " " + d.getCity(), ((TextView) me.findViewById(R.id.tv_region)).getText().toString());
		assertEquals(Arrays.asList("Ann", "ann115@example.com", "13900100115"), Arrays.asList(text(me, R.id.userName), text(me, R.id.emailView), text(me, R.id.tv_shortnumber)));
	}

	@Test
	public void job16_changeMyHeadPhoto() throws Exception {
		AppHost.signIn("13900000116", "123456");
		PersonalSettingActivity me = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		click(me, R.id.setHeaderIconView);
		click(me, R.id.photo);
		assertEquals(str(R.string.no_gallery_app), toast());
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "Gallery";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
				.addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), gallery);
		click(me, R.id.setHeaderIconView);
		click(me, R.id.photo);
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		Intent crop = shadowOf(me).getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Device self = ToroApplication.userContext.getSelf();
		assertTrue(AppHost.until(5000, () -> self.getHeadIcon() != null && self.getHeadIcon().startsWith(AppHost.server().url() + "/files/")));
		assertEquals(self.getHeadIcon(), RequestFactory.friends(self, null, 0).getSelf().getHeadIcon());
	}

	@Test
	public void job17_changeMyPassword() {
		AppHost.signIn("13900000117", "123456");
		PersonalSettingActivity me = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		click(me, R.id.ll_modepwd);
		// Each row is old password, new password, repeat and expected toast; null marks the valid
		// form, for which no toast is checked, and the new password then has to sign in.
		String[][] forms = {{"123456", "654321", "", str(R.string.reg_pwd_null_tip)}, {"123456", "654321", "654322", str(R.string.reg_re_pwd_not_same)},
				{"111111", "654321", "654321", str(R.string.old_pwd_error)}, {"123456", "654321", "654321", null}};
		for (String[] f : forms) {
			type(me, R.id.old_pwd, f[0]);
			type(me, R.id.new_pwd, f[1]);
			type(me, R.id.re_new_pwd, f[2]);
			click(me, R.id.commitPwdButton);
			if (f[3] != null) assertEquals(f[3], toast());
		}
		AppHost.settle(1000);
		signInOn(AppHost.next(), "13900000117", "654321"); // signed out onto the login screen
	}

	/**
	 * A trailing space after the old password must not block the change, since the new password
	 * has to sign in afterward.
	 */
	@Test
	public void job17_changeMyPasswordWithASpaceAfterTheOldOne() {
		AppHost.signIn("13900000217", "123456");
		PersonalSettingActivity me = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		click(me, R.id.ll_modepwd);
		type(me, R.id.old_pwd, "123456 ");
		type(me, R.id.new_pwd, "654321");
		type(me, R.id.re_new_pwd, "654321");
		click(me, R.id.commitPwdButton);
		AppHost.settle(1000);
		signInOn(AppHost.next(), "13900000217", "654321");
	}

	/**
	 * Binding WeChat shows has_bind, and a second tap gives isbinding; QQ binds the same way, and
	 * signing in with the bound openid must return the same device id.
	 */
	@Test
	public void job18_bindWeChatAndQQ() throws Exception {
		AppHost.signIn("13900000118", "123456");
		int did = ToroApplication.userContext.getSelfId();
		PersonalSettingActivity me = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		WXAPIFactory.setAuthResp(wx("wx-openid-118"));
		click(me, R.id.ll_wechat);
		back(me, launch(me));
		assertTrue(AppHost.until(3000, () -> str(R.string.has_bind).equals(text(me, R.id.tv_webchat))));
		click(me, R.id.ll_wechat);
		assertEquals(str(R.string.isbinding), toast());
		Tencent.setLoginResult(new JSONObject().put("openid", "qq-openid-118").put("access_token", "qq-token"));
		click(me, R.id.ll_qq);
		assertTrue(AppHost.until(3000, () -> str(R.string.has_bind).equals(text(me, R.id.tv_qq))));
		wxSignIn("wx-openid-118"); // the bound WeChat signs in to this account
		assertEquals(did, ToroApplication.userContext.getSelfId());
	}

	/**
	 * With rememberpwd set, the quit dialog's negative button finishes the profile screen and
	 * opens LoginActivity; isloginout stays false and the account is kept, yet the next start
	 * still lands on LoginActivity.
	 */
	@Test
	public void job19_logOut() {
		grant();
		AppHost.signIn("13900000119", "123456");
		AppPreferences prefs = new AppPreferences(app());
		prefs.setRememberPwd("rememberpwd", true);
		PersonalSettingActivity me = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		click(me, R.id.bt_quit);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(me.isFinishing());
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertEquals(false, prefs.isLoginOut("isloginout"));
		assertEquals("13900000119", prefs.getAccount("account"));
		assertTrue(AppHost.follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 1500) instanceof LoginActivity);
	}

	@Test
	public void job20_readTheTermsOfService() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_clause);
		Activity web = AppHost.next();
		assertTrue(AppHost.texts(web).contains(str(R.string.fwtk)));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("http://clause.example/m/clause?lang="));
	}

	// --- helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	private static String toast() {
		// Text of the latest toast, or null when none was shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Fills the open editor of the profile screen and confirms it; answers the toast it showed, if any. */
	private static String edit(PersonalSettingActivity me, String value) {
		// Reset first so that a toast from an earlier edit is not returned for this one.
		ShadowToast.reset();
		ViewFlipper flipper = me.findViewById(R.id.settingViewFlipper);
		View editor = flipper.getCurrentView();
		((EditText) editor.findViewById(R.id.editview)).setText(value);
		editor.findViewById(R.id.setOK).performClick();
		// Waits up to 3000 ms for a toast or for the flipper to return to child 0; the result is
		// ignored, so a value that gives neither returns null.
		AppHost.until(3000, () -> toast() != null || flipper.getDisplayedChild() == 0);
		return toast();
	}

	/**
	 * Sets the text directly; no key events or IME input are simulated.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppHost.settle(100);
	}

	/** The latest dialog with buttons (not the app's loading view). */
	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so it has to be filtered out here.
		return d instanceof ProgressDialog ? null : d;
	}

	private static void answer(int button) {
		// Needs a dialog with buttons; with none, dialog() is null and this throws.
		dialog().getButton(button).performClick();
		AppHost.settle(100);
	}

	/**
	 * Called by the tests that start LoadingActivity, before they start it.
	 */
	private static void grant() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
	}

	/** Signs in on a login screen and expects the home screen. */
	private static void signInOn(Activity login, String account, String pwd) {
		type(login, R.id.et_username, account);
		type(login, R.id.et_pwd, pwd);
		click(login, R.id.bt_login);
		Activity home = AppHost.follow(login, 2000);
		// The message names the screen reached when it is not the home screen.
		assertTrue("ended on " + home.getClass().getSimpleName(), home instanceof MainMenusActivity);
	}

	private static SendAuth.Resp wx(String openId) {
		SendAuth.Resp resp = new SendAuth.Resp();
		// errCode 0 is the success value of WeChat replies; the code field is fixed.
		resp.errCode = 0;
		resp.openId = openId;
		resp.code = "wx-code";
		return resp;
	}

	private static void wxSignIn(String openId) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WXAPIFactory.setAuthResp(wx(openId));
		click(login, R.id.iv_wechat);
		back(login, launch(login));
		assertTrue(AppHost.follow(login, 2000) instanceof MainMenusActivity);
	}

	/**
	 * Shared by launch and back: back answers the request of the latest launch, so each launch
	 * must be followed by its back before the next launch.
	 */
	private static Intent request;

	/** Launches the screen that the given one started for a result. */
	private static Activity launch(Activity from) {
		// Consumes the next started intent; if none was started, this throws on getComponent.
		request = shadowOf(from).getNextStartedActivity();
		try {
			// The same intent is passed so that the launched screen sees its extras.
			Activity started = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
			AppHost.settle(200);
			return started;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands the result of a launched screen back to the screen that started it. */
	private static void back(Activity to, Activity started) {
		// The launched screen must have finished, and its result code and data come from that
		// finish.
		assertTrue(started.isFinishing());
		// receiveResult matches the original intent to the request code the starter used.
		shadowOf(to).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		AppHost.settle(100);
	}

	/** Asks for a code on a RegistActivity and answers the code the server sent. */
	private static String requestCode(Activity reg, String mobile) {
		// The previous code is remembered so that a code left from an earlier request is not
		// taken; with none before, any code counts.
		String before = AppHost.server().lastCode(mobile);
		type(reg, R.id.et_phone, mobile);
		click(reg, R.id.bt_reget_code);
		assertTrue(AppHost.until(3000, () -> AppHost.server().lastCode(mobile) != null && !AppHost.server().lastCode(mobile).equals(before)));
		return AppHost.server().lastCode(mobile);
	}

	/** Submits a code on a RegistActivity (an empty one first) and returns the screen it opens, if any. */
	private static Activity submitCode(Activity reg, String code) {
		// The first press comes with et_code still empty, so user_tip must read code_isempty; each
		// press brings a dialog that is answered with its negative button.
		click(reg, R.id.bt_next_step);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(str(R.string.code_isempty), ((TextView) reg.findViewById(R.id.user_tip)).getText().toString());
		type(reg, R.id.et_code, code);
		click(reg, R.id.bt_next_step);
		answer(AlertDialog.BUTTON_NEGATIVE);
		AppHost.settle(1500);
		// null when no new screen was started, as after a mobile change.
		return AppHost.next();
	}
}
