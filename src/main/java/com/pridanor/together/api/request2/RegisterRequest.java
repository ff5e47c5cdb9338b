/*
 * Builds a "reg" call, set to version "4", from a Device rather than from annotated fields.
 * getParams copies the device's values into a TogetherHashMap and adds an app-wide pid, a
 * timestamp and a hash over that timestamp. Any exception raised while doing so, including one
 * from a null device, leaves as an ApiException.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.RegisterResponse;
import com.pridanor.together.utils.HashUtils;

import java.util.Map;

public class RegisterRequest extends BaseRequest<RegisterResponse> {
	public String method = "reg";

	private Device device;

	private RegisterRequest() {
		super.setVersion("4");
	}

	public RegisterRequest(Device device) {
		this.setVersion("4");
		this.device = device;
	}

	@Override
	public String getMethod() {
		return this.method;
	}

	@Override
	public Map<String, String> getParams() {
		TogetherHashMap params = new TogetherHashMap();
		try {
			// A null device throws here, and a missing application user context throws at the hash
			// line; both are caught below.
			params.putParam("cr", device.getCr());
			params.putParam("code", device.getCode());
			params.putParam("email", device.getEmail());
			params.putParam("password", device.getPassword());
			params.putParam("nick_name", device.getNickName());
			params.putParam("mobile", device.getMobile());
			params.putParam("imsi", device.getImsi());
			params.putParam("imei", device.getImei());
			params.putParam("sys_version", device.getSysVersion());
			params.putParam("model", device.getModel());
			params.putParam("mac", device.getMac());
			params.putParam("lang", device.getLang());
			params.putParam("pid", com.pridanor.together.application.ToroApplication.maxCount);
			params.putParam("tlb", device.getTlBuild());
			// One timestamp string serves as both the hash input and the "t" parameter, so the two
			// always match. For example, lang "en" and t "123" make the hashed text begin "en123".
			String t = System.currentTimeMillis() + "";
			params.putParam("hash_code", HashUtils.getInstance().hash(device.getLang() + t + com.pridanor.together.application.ToroApplication.channel + com.pridanor.together.application.ToroApplication.userContext.getSelf().getDeviceId() + device.getTlBuild()).toLowerCase());
			params.putParam("t", t);
		} catch (Exception e) {
			// Wraps the cause in ApiException and throws it unchecked, since getParams declares no
			// checked exception.
			throw sneakyThrow(new ApiException(e));
		}
		return params;
	}

	@Override
	public Class<RegisterResponse> getResponseClass() {
		return RegisterResponse.class;
	}

	@Override
	public void validate() {

	}

	// Throws a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception passes the compiler. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...); this method
		// never returns.
		throw (T) thrown;
	}
}
