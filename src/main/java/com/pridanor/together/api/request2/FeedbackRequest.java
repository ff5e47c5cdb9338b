/*
 * Describes a "feedback" call answered by UserFeedbackResponse. It carries a device id, free
 * remark text, a system version string and a device model. Callers must set all four through the
 * setters, since validate checks each one. No version is set here, so whatever BaseRequest holds
 * stays.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.UserFeedbackResponse;

public class FeedbackRequest extends BaseRequest<UserFeedbackResponse> {
	@ApiField(name = "did")
	private Integer deviceId;

	@ApiField(name = "remark")
	private String remark;

	@ApiField(name = "sys_version")
	private String sysVersion;

	@ApiField(name = "model")
	private String model;

	public String method = "feedback";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public Class<UserFeedbackResponse> getResponseClass() {
		return UserFeedbackResponse.class;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The labels here are the Java field names, not the ApiField keys such as "did" or
		// "sys_version".
		ParamValidator.checkNotEmpty(this.deviceId, "deviceId");
		ParamValidator.checkNotEmpty(this.remark, "remark");
		ParamValidator.checkNotEmpty(this.sysVersion, "sysVersion");
		ParamValidator.checkNotEmpty(this.model, "model");
	}

}
