/*
 * Sends a locDevice call at api version 4 with a device id and a friend id, answered by
 * LocDevieResponse; the friend id is optional.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LocDevieResponse;

public class LocDeviceRequest extends BaseRequest<LocDevieResponse> {
	@ApiField(name = "did")
	private Integer       deviceId;
	@ApiField(name = "fid")
	private Integer 	  friendId;

	public String methodName = "locDevice";

	public LocDeviceRequest() {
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
	public Class<LocDevieResponse> getResponseClass() {
		return LocDevieResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only the device id is required; friendId may be left null and still pass validation.
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
	}

}
