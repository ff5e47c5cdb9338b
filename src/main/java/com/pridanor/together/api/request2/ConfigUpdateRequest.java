/*
 * Builds the configUpdate call with version "4". It sends the device id as did and an optional
 * Long under cfg_id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ConfigUpdateResponse;

public class ConfigUpdateRequest extends BaseRequest<ConfigUpdateResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	/**
	 * Sent under the wire name cfg_id. It is optional, because validate does not check it.
	 */
	@ApiField(name = "cfg_id")
	private Long lastUpdateTime;

	public ConfigUpdateRequest() {
		super.setVersion("4");
	}

	public String method = "configUpdate";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setLastUpdateTime(Long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public Class<ConfigUpdateResponse> getResponseClass() {
		return ConfigUpdateResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
	}
}
