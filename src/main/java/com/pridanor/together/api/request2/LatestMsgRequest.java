/*
 * Fetches the latest messages for one device through msgLatest at api version 4 and parses the
 * reply as NewMsgGet15Response; the device id is required.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.NewMsgGet15Response;

public class LatestMsgRequest extends BaseRequest<NewMsgGet15Response> {
	@ApiField(name = "did")
	private Integer       deviceId;

	public String methodName = "msgLatest";

	public LatestMsgRequest() {
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public Class<NewMsgGet15Response> getResponseClass() {
		return NewMsgGet15Response.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The device id is the only parameter, so this single check covers the whole request.
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
	}

}
