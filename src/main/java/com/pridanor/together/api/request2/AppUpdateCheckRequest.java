/*
 * Builds the appUpdateCheck call with version "4". It sends the device id as did and an optional
 * user type as user_type.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AppUpdateCheckResponse;

public class AppUpdateCheckRequest extends BaseRequest<AppUpdateCheckResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	/**
	 * Not checked in validate, so user_type is sent only when a caller sets it.
	 */
	@ApiField(name = "user_type")
	private Integer userType;

	public AppUpdateCheckRequest() {
		super.setVersion("4");
	}

	public String method = "appUpdateCheck";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Override
	public Class<AppUpdateCheckResponse> getResponseClass() {
		return AppUpdateCheckResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
	}
}
