/*
 * Builds the deviceLocation call with version "4". It sends device and friend ids with a location
 * string, and validate requires all three.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.DeviceLocationResponse;

public class DeviceLocationRequest extends BaseRequest<DeviceLocationResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	@ApiField(name = "location")
	private String location;

	public DeviceLocationRequest() {
		super.setVersion("4");
	}

	public String method = "deviceLocation";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public Class<DeviceLocationResponse> getResponseClass() {
		return DeviceLocationResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		ParamValidator.checkNotEmpty(this.friendId, "fid");
		ParamValidator.checkNotEmpty(this.location, "location");
	}
}
