/*
 * Requests a profile for a device, with an optional friend id, through the profile method at api
 * version 4, with ProfileResponse as the reply.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ProfileResponse;

public class ProfileRequest extends BaseRequest<ProfileResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;

	/**
	 * Public and mutable; getMethod returns its current value.
	 */
	public String methodName = "profile";

	public ProfileRequest()
	{
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<ProfileResponse> getResponseClass() {
		return ProfileResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only the device id is required; friendId can be left null.
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
	}
}
