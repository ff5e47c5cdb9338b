/*
 * Describes a "wifiCheckins" call, set to version "4" and answered by WiFiCheckinsResponse, with
 * device and friend ids, a time and a sign value.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.WiFiCheckinsResponse;

public class WiFiCheckinsRequest extends BaseRequest<WiFiCheckinsResponse> {
	@ApiField(name = "did")
	private Integer deviceId;

	@ApiField(name = "fid")
	private Integer friendId;

	/**
	 * Time and sign are a primitive long and int, so both are 0 until set.
	 */
	@ApiField(name = "tm")
	private long time;

	@ApiField(name = "sign")
	private int sign;

	public WiFiCheckinsRequest() {
		super.setVersion("4");
	}

	public String method = "wifiCheckins";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<WiFiCheckinsResponse> getResponseClass() {
		return WiFiCheckinsResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only the device id is checked, unlike ShareRequest, which has the same fields but checks
		// all four.
		ParamValidator.checkNotEmpty(this.deviceId, "deviceId");
	}
}
