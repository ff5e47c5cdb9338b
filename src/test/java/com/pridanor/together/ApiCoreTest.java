package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.request.ResponseParser;
import com.pridanor.together.api.response.FenceMakeResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.security.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiCoreTest {
	/**
	 * Device info comes from the Robolectric application and only the hashed password is set on
	 * it. The two zero arguments are passed to RequestFactory.login as they stand.
	 */
	private static LoginResponse login(String account, String password) {
		Device device = DeviceHelper.newDeviceInfo(RuntimeEnvironment.getApplication());
		device.setPassword(PasswordHasher.hash(password));
		return RequestFactory.login(account, device, 0, 0);
	}

	@Test
	public void loginAndWrongPassword() {
		Context app = RuntimeEnvironment.getApplication();
		AppHost.register("13900003001", "123456");
		LoginResponse ok = login("13900003001", "123456");
		assertTrue(ok.isSuccess());
		// A successful login must carry a positive device id and a non-empty security key.
		assertTrue(ok.getDeviceId() > 0 && !ok.getSecurityKey().isEmpty());
		LoginResponse wrong = login("13900003001", "654321");
		assertFalse(wrong.isSuccess());
		// The response's error text must equal CommonUtils.formatErrorCode for its own code, and
		// for a wrong password it must begin with the code106 string resource.
		assertEquals(CommonUtils.formatErrorCode(wrong.getCode(), app), wrong.getErrorMessage(app));
		assertTrue(wrong.getErrorMessage(app).startsWith(app.getString(R.string.code106)));
	}

	@Test
	public void fenceWithoutNameIsNotSent() {
		AppHost.signIn("13900003002", "123456");
		Device self = ToroApplication.userContext.getSelf();
		// Every field this test fills is set except the fence's name, which is left unset.
		FenceBean fence = new FenceBean();
		AlarmBean alarm = new AlarmBean();
		alarm.setAlarmType(1);
		alarm.setRate(10);
		alarm.setLimit(3);
		alarm.setBySms("13900003002");
		fence.setAlarm(alarm);
		CircleBean circle = new CircleBean();
		circle.setLon(116.4);
		circle.setLat(39.9);
		circle.setRadius(300);
		fence.setCircle(circle);
		fence.setFenceType(1);
		fence.setStatus(1);
		FenceMakeResponse refused = RequestFactory.fenceMake(self, self.getDeviceId(), fence);
		assertFalse(refused.isSuccess());
		// The refusal must come back with code 1001, and the follow-up query with -1 must list no
		// fences, so nothing was stored for this device.
		assertEquals(1001, (int) refused.getCode());
		assertTrue(RequestFactory.achieveFence(self, self.getDeviceId(), -1).getFences().isEmpty());
	}

	@Test
	public void deviceListSplitsByDeviceType() {
		// The rows use two shapes: a device_type field, given as a number or as the string "7", or
		// a "device" string of the form "id,type". The test expects types 7 and 12 to become
		// Locators; for example, "710002,12" gives a Locator with id 710002. Rows of type 6 and 4
		// must stay plain devices.
		List<Map<String, Object>> data = Arrays.asList(
				Map.of("did", 100901, "device_type", 6, "nick_name", "Mum"),
				Map.of("did", 710001, "device_type", "7", "sn", "SN710001"),
				Map.of("did", 100902, "device", "100902,4"),
				Map.of("did", 710002, "device", "710002,12"));
		List<Device> devices = ResponseParser.parseDevices(data);
		assertEquals(4, devices.size());
		assertFalse(devices.get(0) instanceof Locator);
		assertTrue(devices.get(1) instanceof Locator);
		assertFalse(devices.get(2) instanceof Locator);
		assertTrue(devices.get(3) instanceof Locator);
		assertEquals(100901, devices.get(0).getDeviceId());
		assertEquals("Mum", devices.get(0).getNickName());
		assertEquals(710002, devices.get(3).getDeviceId());
	}
}
