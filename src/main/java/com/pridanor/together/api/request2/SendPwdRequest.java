/*
 * Describes a "sendPwd" call, set to version "4" and answered by SendPwdResponse, with a device id
 * and a friend id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.SendPwdResponse;

public class SendPwdRequest extends BaseRequest<SendPwdResponse> {
	@ApiField(name = "did")
	private Integer deviceId;

	/**
	 * The friend id is optional, and validate never looks at it.
	 */
	@ApiField(name = "fid")
	private Integer friendId;

	public SendPwdRequest() {
		super.setVersion("4");
	}

	public String method = "sendPwd";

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

	@Override
	public Class<SendPwdResponse> getResponseClass() {
		return SendPwdResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The device id is required and is labelled "deviceId", even though its key is "did".
		ParamValidator.checkNotEmpty(this.deviceId, "deviceId");
	}
}
